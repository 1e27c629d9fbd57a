package app.scene.commandline;

import neat.dump.IndexedNode;
import neat.dump.Node;
import neat.system.ObjectPool;

/**
 * The root of a level's map: the layers it shows, in order.
 */
public class MapRenderer extends IndexedNode {
	private static ObjectPool pool = new ObjectPool(MapRenderer.class);

	/**
	 * Hands out a pooled root; its layers are the indexed children, with no fields of its own.
	 */
	public static Node newShadow() {
		return (Node) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}
}
