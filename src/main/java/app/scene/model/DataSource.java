package app.scene.model;

import neat.dump.Node;
import neat.system.ObjectPool;

/**
 * A data source that a profile binds an editor to.
 */
public class DataSource extends Node {
	private static ObjectPool pool = new ObjectPool(DataSource.class);

	/**
	 * Hands out a pooled instance; release() returns it to the same pool.
	 */
	public static Node newShadow() {
		return (Node) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}
}
