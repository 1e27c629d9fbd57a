package neat.system.input;

import neat.system.audio.PooledDxKeyEvent;
import neat.system.audio.PooledInputEvent;
import neat.system.audio.PooledKeyEvent;
import neat.system.audio.PooledMouseEvent;
import neat.system.audio.PooledMouseEventB;
import neat.system.audio.PooledMouseEventC;

/**
 * A task that takes the input events: PooledInputEvent for a mouse press,
 * PooledMouseEventC for a release, PooledMouseEventB for a move,
 * PooledMouseEvent for a drag, PooledKeyEvent for a key press and
 * PooledDxKeyEvent for a key release.
 */
public interface InputListener {
	/**
	 * WindowHost calls these only for a task that implements this interface; the event returns to
	 * its pool after the call, so it must not be kept.
	 */
	public void receiveEvent(PooledMouseEventC event);

	public void receiveEvent(PooledInputEvent event);

	public void receiveEvent(PooledMouseEvent event);

	public void receiveEvent(PooledMouseEventB event);

	public void receiveEvent(PooledKeyEvent event);

	public void receiveEvent(PooledDxKeyEvent event);
}
