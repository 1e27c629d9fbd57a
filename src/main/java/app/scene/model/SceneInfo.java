package app.scene.model;

import neat.dump.IndexedNode;
import neat.dump.Node;
import neat.system.ObjectPool;

/**
 * A scene: the data of its widgets, in order.
 */
public class SceneInfo extends IndexedNode {
	private static ObjectPool pool = new ObjectPool(SceneInfo.class);

	/**
	 * The widget data are its indexed children; it adds no fields.
	 */
	public static Node newShadow() {
		return (Node) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}
}
