/*
 * Holds the settings of one canvas drawn from an image: flags, mode, clip and view rectangles,
 * color, scale and visibility, in a pooled node.
 */
package app.ui.text.model;

import neat.codec.ResourceStream;
import neat.dump.Node;
import neat.system.ObjectPool;

public class CanvasNode extends Node {
	private static ObjectPool pool = new ObjectPool(CanvasNode.class);

	public ResourceStream image = null;
	public int imageFlags;
	public int imageMode;
	public int clipX;
	public int clipY;
	public int clipWidth;
	public int clipHeight;
	public int color;
	public int viewX;
	public int viewY;
	public int viewWidth;
	public int viewHeight;
	public float scaleX;
	public float scaleY;
	public boolean visible;

	public static Node newShadow() {
		return (Node) pool.obtain();
	}

	public static CanvasNode obtain() {
		return (CanvasNode) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void reuse() {
		super.reuse();
		// reuse sets every starting value: imageFlags, the clip and view sizes and both scales are
		// -1, origins, mode and color are 0, and visible is true.
		imageFlags = -1;
		imageMode = 0;
		clipX = clipY = 0;
		clipWidth = clipHeight = -1;
		color = 0;
		viewX = viewY = 0;
		viewWidth = viewHeight = -1;
		scaleX = scaleY = -1f;
		visible = true;
	}

	public void recycle() {
		// recycle deletes only the image, so the numbers keep their old values until the next
		// reuse resets them.
		if (image != null) {
			image.delete();
			image = null;
		}
		super.recycle();
	}
}
