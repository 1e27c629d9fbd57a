/*
 * A single key callback that takes an input event and returns a boolean.
 */
package app.widget;

import neat.system.audio.PooledInputEvent;

public interface KeyHandler {
	public boolean handleKey(PooledInputEvent event);
}
