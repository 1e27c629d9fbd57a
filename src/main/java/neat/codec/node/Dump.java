package neat.codec.node;

import neat.codec.Cursor;
import neat.dump.IndexedNode;
import neat.dump.Node;
import neat.system.ObjectPool;

/**
 * A list of references to the nodes that a scene host shows.
 */
public class Dump extends IndexedNode {
	private static ObjectPool pool = new ObjectPool(Dump.class);

	public Cursor nodes()
	{ return cursor(); }

	/**
	 * Declared here so the loader, which looks newShadow up on the exact class only, takes Dump
	 * nodes from this pool.
	 */
	public static Node newShadow()
	{ return (Node) pool.obtain(); }

	public void release()
	{ pool.release(this); }
}
