/*
 * Indexed, pool-backed list of score table rows. create and newShadow both take an instance from
 * the same pool, and create returns it typed as the list.
 */
package app.widget.config;

import neat.dump.IndexedNode;
import neat.dump.Node;
import neat.system.ObjectPool;

/**
 * The rows of a score table, in order.
 */
public class RowList extends IndexedNode {
	private static ObjectPool pool = new ObjectPool(RowList.class);

	public static Node newShadow() {
		return (Node) pool.obtain();
	}

	public static RowList create() {
		return (RowList) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}
}
