/*
 * Receiver of pointer events with one onTouch overload for each pooled event type, each returning
 * a boolean.
 */
package engine.component;

import neat.system.audio.PooledInputEvent;
import neat.system.audio.PooledMouseEvent;
import neat.system.audio.PooledMouseEventB;
import neat.system.audio.PooledMouseEventC;

/**
 * A component that the pointer events reach.
 */
public interface TouchReceiver {
	public boolean onTouch(PooledInputEvent touch);

	public boolean onTouch(PooledMouseEventC touch);

	public boolean onTouch(PooledMouseEventB touch);

	public boolean onTouch(PooledMouseEvent touch);
}
