/*
 * Holds an image name and a color for a sprite in a pooled node. reuse sets the color to 0, and
 * recycle deletes the image name and clears the field.
 */
package app.ui.text.model;

import neat.codec.ResourceStream;
import neat.dump.Node;
import neat.system.ObjectPool;

public class SpriteNode extends Node {
	private static ObjectPool pool = new ObjectPool(SpriteNode.class);

	public ResourceStream image = null;
	public int color;

	public static Node newShadow() {
		return (Node) pool.obtain();
	}

	public static SpriteNode obtain() {
		return (SpriteNode) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void reuse() {
		super.reuse();
		color = 0;
	}

	public void recycle() {
		if (image != null) {
			image.delete();
			image = null;
		}
		super.recycle();
	}
}
