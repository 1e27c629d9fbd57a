/*
 * Holds an image object's settings: the same fields a canvas node has, plus a position, a size and
 * two trackers of layer names. The trackers are not created by reuse and stay null until something
 * sets them.
 */
package app.ui.text.model;

import neat.codec.ReferenceTracker;
import neat.codec.ResourceStream;
import neat.dump.Node;
import neat.system.ObjectPool;

public class ObjectNode extends Node {
	private static ObjectPool pool = new ObjectPool(ObjectNode.class);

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
	public int x;
	public int y;
	public int width;
	public int height;
	public ReferenceTracker layerNames = null;
	public ReferenceTracker excludedLayers = null;

	public static Node newShadow() {
		return (Node) pool.obtain();
	}

	public static ObjectNode obtain() {
		return (ObjectNode) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void reuse() {
		super.reuse();
		imageFlags = -1;
		imageMode = 0;
		clipX = clipY = 0;
		clipWidth = clipHeight = -1;
		color = 0;
		viewX = viewY = 0;
		viewWidth = viewHeight = -1;
		scaleX = scaleY = -1f;
		visible = true;
		// Position starts at -1000 on both axes and size at -1, alongside the same defaults a
		// canvas node uses.
		x = y = -1000;
		width = height = -1;
	}

	public void recycle() {
		if (image != null) {
			image.delete();
			image = null;
		}
		if (layerNames != null) {
			// The names inside each tracker are deleted before the tracker itself, because the
			// node owns both.
			layerNames.deleteAll();
			layerNames.delete();
			layerNames = null;
		}
		if (excludedLayers != null) {
			excludedLayers.deleteAll();
			excludedLayers.delete();
			excludedLayers = null;
		}
		super.recycle();
	}
}
