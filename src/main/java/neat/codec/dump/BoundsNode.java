/*
 * An IndexedNode with its own pool: newShadow() hands out a pooled instance and release() gives it
 * back there.
 */
package neat.codec.dump;

import neat.dump.IndexedNode;
import neat.dump.Node;
import neat.system.ObjectPool;

public class BoundsNode extends IndexedNode {
	private static ObjectPool pool = new ObjectPool(BoundsNode.class);

	public static Node newShadow()
	{ return (Node) pool.obtain(); }

	public void release()
	{ pool.release(this); }
}
