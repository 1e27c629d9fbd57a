/*
 * Mouse move and drag callbacks, each taking its own event type.
 */
package app.ui.control;

import neat.system.audio.PooledMouseEvent;
import neat.system.audio.PooledMouseEventB;

public interface MouseMotionHandler {
	boolean mouseMoved(PooledMouseEventB event);

	boolean mouseDragged(PooledMouseEvent event);
}
