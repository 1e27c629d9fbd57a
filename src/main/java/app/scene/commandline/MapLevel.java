/*
 * A pooled node holding the reference to a level's map tree, which it deletes on recycle. toString
 * shows the node's name, or "null" when it has none.
 */
package app.scene.commandline;

import neat.dump.Node;
import neat.dump.SceneNode;
import neat.system.ObjectPool;

/**
 * A level: the reference to its map tree.
 */
public class MapLevel extends Node {
	private static ObjectPool pool = new ObjectPool(MapLevel.class);

	public SceneNode tree = null;

	public static Node newShadow() {
		return (Node) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		if (tree != null) {
			tree.delete();
			tree = null;
		}
		super.recycle();
	}

	public String toString() {
		return String.valueOf(name());
	}
}
