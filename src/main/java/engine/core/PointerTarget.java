/*
 * Callbacks for pointer down and pointer up events, each returning a boolean.
 */
package engine.core;

import neat.system.audio.PooledInputEvent;
import neat.system.audio.PooledMouseEventC;

public interface PointerTarget {
	public boolean onPointerDown(PooledInputEvent event);

	public boolean onPointerUp(PooledMouseEventC event);
}
