/*
 * Pooled node owning one sprite, which recycle deletes and clears before the base cleanup.
 */
package app.pool2;

import neat.dump.Node;
import neat.dump.SceneNode;
import neat.system.ObjectPool;

public class MarkerSpec extends Node {

	private static ObjectPool pool = new ObjectPool(MarkerSpec.class);

	public SceneNode image = null;

	public static Node newShadow() {
		return (Node)pool.obtain();
	}

	public void release() {
		pool.free(this);
	}

	public void recycle() {
		if (image != null) {
			image.delete();
			image = null;
		}
		super.recycle();
	}
}
