/*
 * Key press and release callbacks, each taking its own event type.
 */
package app.ui.control;

import neat.system.audio.PooledDxKeyEvent;
import neat.system.audio.PooledKeyEvent;

public interface KeyHandler {
	boolean keyPressed(PooledKeyEvent event);

	boolean keyReleased(PooledDxKeyEvent event);
}
