/*
 * Callbacks for pointer drag and cancel events, each returning a boolean.
 */
package engine.core;

import neat.system.audio.PooledMouseEvent;
import neat.system.audio.PooledMouseEventB;

public interface HoverTarget {
	public boolean onPointerDrag(PooledMouseEvent event);

	public boolean onPointerCancel(PooledMouseEventB event);
}
