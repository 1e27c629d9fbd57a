/*
 * Pooled node holding five row images, a frame number, one more sprite node and a sound. recycle
 * deletes each non-null member before the base cleanup runs.
 */
package app.pool2;

import neat.codec.ResourceStream;
import neat.dump.Node;
import neat.dump.SceneNode;
import neat.system.ObjectPool;

public class IndexSpec extends Node {

	private static ObjectPool pool = new ObjectPool(IndexSpec.class);

	public SceneNode rowImage0 = null;
	public SceneNode rowImage1 = null;
	public SceneNode rowImage2 = null;
	public SceneNode rowImage3 = null;
	public SceneNode rowImage4 = null;

	public int frame;

	public SceneNode node = null;
	public ResourceStream sound = null;

	public static Node newShadow() {
		return (Node)pool.obtain();
	}

	public void release() {
		pool.free(this);
	}

	public void reuse() {
		super.reuse();
		// frame restarts at 0, and recycle never resets it.
		frame = 0;
	}

	public void recycle() {
		SceneNode[] nodes = { rowImage0, rowImage1, rowImage2, rowImage3, rowImage4, node };
		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i] != null) {
				nodes[i].delete();
			}
		}
		// References are cleared after deletion so a reused instance keeps none of the deleted
		// nodes.
		rowImage0 = rowImage1 = rowImage2 = rowImage3 = rowImage4 = node = null;
		if (sound != null) {
			sound.delete();
			sound = null;
		}
		super.recycle();
	}
}
