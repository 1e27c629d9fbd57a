package neat.system.pool;

import neat.system.Poolable;

/**
 * Base of the event records. Pooled events override delete() to go back
 * to their pool.
 */
public class PoolableEvent implements Poolable {
	public void reuse() {
	}

	public void recycle() {
	}

	/**
	 * Does nothing here; an unpooled event is left to garbage collection.
	 */
	public void delete() {
	}
}
