/*
 * Pooled node list type: newShadow and create both take an instance from the one shared pool, and
 * release gives this instance back to it.
 */
package app.widget.config;

import neat.dump.IndexedNode;
import neat.dump.Node;
import neat.system.ObjectPool;

/**
 * Score tables, in order.
 */
public class TableList extends IndexedNode {
	private static ObjectPool pool = new ObjectPool(TableList.class);

	public static Node newShadow() {
		return (Node) pool.obtain();
	}

	public static TableList create() {
		return (TableList) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}
}
