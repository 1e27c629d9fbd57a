package app.pool;

import neat.dump.IndexedNode;
import neat.dump.Node;
import neat.system.ObjectPool;

/**
 * The timers of a tween by source name.
 */
public class CursorNode extends IndexedNode {
	private static ObjectPool pool = new ObjectPool(CursorNode.class);

	public static Node newShadow()
	{ return (Node) pool.obtain(); }

	/**
	 * Returns this node to the pool that newShadow() draws from.
	 */
	public void release()
	{ pool.release(this); }
}
