package neat.dump;

import neat.codec.ResourceStream;
import neat.system.ObjectPool;

/**
 * A reference to a loaded node by its name.
 */
public class SceneNode extends Node {
	private static ObjectPool pool = new ObjectPool(SceneNode.class);

	/** The name of the node referred to. */
	public ResourceStream target = null;

	public int index;

	/** Returns a copy of the node that target names, or null. */
	public Node resolve() {
		// Each call returns a new copy owned by the caller; changing it leaves the loaded node as
		// it is.
		Node node = target == null ? null : NodeLoader.find(target);
		return node == null ? null : NodeLoader.copy(node);
	}

	public Node getNode()
	{ return resolve(); }

	public Node getRoot()
	{ return resolve(); }

	public Node getContent()
	{ return resolve(); }

	public static Node newShadow()
	{ return (Node) pool.obtain(); }

	public static SceneNode obtain()
	{ return (SceneNode) pool.obtain(); }

	public void release()
	{ pool.release(this); }

	public void reuse() {
		super.reuse();
		// target needs no reset here because recycle() already nulled it.
		index = 0;
	}

	public void recycle() {
		if ( target != null ) {
			// The node owns target and deletes it here.
			target.delete();
			target = null;
		}
		super.recycle();
	}

	public String toString()
	{ return String.valueOf(target); }
}
