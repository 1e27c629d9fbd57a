package neat.system.input;

import neat.system.pool.PoolableEvent;

/**
 * A mouse event read by the scene's buttons: position and primary button.
 */
public class MouseReleaseEvent extends PoolableEvent {
	/**
	 * The inherited reuse() does not reset these public fields.
	 */
	public boolean primary;
	public int x;
	public int y;
}
