package app.scene.model;

import neat.codec.ResourceStream;
import neat.dump.SceneNode;
import neat.dump.Node;
import neat.system.ObjectPool;

/**
 * A request for the scene that target names, with the reference lists and the configuration it is opened with.
 */
public class SceneRequest extends SceneNode {
	private static ObjectPool pool = new ObjectPool(SceneRequest.class);

	public boolean closeOthers;
	public ResourceStream referencePath = null;
	public ResourceStream extraReferencePath = null;
	public SceneNode config = null;

	public static Node newShadow() {
		return (Node) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	/**
	 * closeOthers is reset on reuse, so a pooled request never carries over the last one's choice.
	 */
	public void reuse() {
		super.reuse();
		closeOthers = false;
	}

	/**
	 * Deletes both reference paths and the config it owns.
	 */
	public void recycle() {
		if (referencePath != null) {
			referencePath.delete();
			referencePath = null;
		}
		if (extraReferencePath != null) {
			extraReferencePath.delete();
			extraReferencePath = null;
		}
		if (config != null) {
			config.delete();
			config = null;
		}		super.recycle();
	}
}
