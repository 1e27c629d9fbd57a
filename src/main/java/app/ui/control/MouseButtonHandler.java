/*
 * Mouse press and release callbacks, each taking its own event type.
 */
package app.ui.control;

import neat.system.audio.PooledInputEvent;
import neat.system.audio.PooledMouseEventC;

public interface MouseButtonHandler {
	boolean mouseReleased(PooledMouseEventC event);

	boolean mousePressed(PooledInputEvent event);
}
