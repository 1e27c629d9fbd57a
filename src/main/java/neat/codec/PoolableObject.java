package neat.codec;

import neat.system.Poolable;

/**
 * Base of pooled codec objects.
 */
public abstract class PoolableObject
implements Poolable {
	/**
	 * Empty hooks, so subclasses override only the pool steps they need.
	 */
	public void reuse() {
	}

	public void recycle() {
	}
}
