/*
 * A single tap callback that takes a mouse event and returns a boolean.
 */
package app.widget;

import neat.system.audio.PooledMouseEventC;

public interface TapHandler {
	public boolean handleTap(PooledMouseEventC event);
}
