/*
 * A pooled frame signal: obtain takes an instance from the pool, and delete puts it back.
 */
package neat.system.timer;

import neat.system.ObjectPool;
import neat.system.pool.PoolableEvent;

/**
 * Time to paint a frame.
 */
public class FrameEvent extends PoolableEvent {
	private static ObjectPool pool = new ObjectPool(FrameEvent.class);

	public static FrameEvent obtain()
	{ return (FrameEvent) pool.obtain(); }

	public void delete()
	{ pool.release(this); }
}
