package neat.system.timer;

import neat.system.ObjectPool;
import neat.system.pool.PoolableEvent;

/**
 * A timer tick; id is the number of milliseconds since the previous one.
 */
public class TickEvent extends PoolableEvent {
	private static ObjectPool pool = new ObjectPool(TickEvent.class);

	/**
	 * Milliseconds since the previous tick; WindowHost adds later ticks into a waiting one, e.g.
	 * 10 + 10 = 20.
	 */
	public long id;

	public static TickEvent obtain(long id) {
		TickEvent event = (TickEvent) pool.obtain();
		// Set on every obtain, since a pooled event keeps its last value.
		event.id = id;
		return event;
	}

	public void delete()
	{ pool.release(this); }
}
