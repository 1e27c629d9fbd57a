/*
 * Pooled data node describing a dialog frame with eleven sprite nodes and a content rectangle.
 * recycle deletes every non-null sprite, then nulls all eleven references and zeroes the rectangle
 * before the base cleanup runs. The instance goes back to the pool owning nothing.
 */
package app.pool;

import neat.dump.Node;
import neat.dump.SceneNode;
import neat.system.ObjectPool;

/**
 * A dialog frame: its background, frame, border and corner sprites and the
 * content rectangle.
 */
public class FrameConfig extends Node {
	private static ObjectPool pool = new ObjectPool(FrameConfig.class);

	public SceneNode background = null;
	public SceneNode backgroundSettings = null;
	public SceneNode frame = null;
	public SceneNode leftBorder = null;
	public SceneNode rightBorder = null;
	public SceneNode topBorder = null;
	public SceneNode bottomBorder = null;
	public SceneNode cornerTopLeft = null;
	public SceneNode cornerTopRight = null;
	public SceneNode cornerBottomLeft = null;
	public SceneNode cornerBottomRight = null;
	public int contentX;
	public int contentY;
	public int contentWidth;
	public int contentHeight;

	public static Node newShadow() {
		return (Node) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		// The array exists only so one loop can delete them all; a new sprite field must be added
		// here and to the nulling lines below.
		SceneNode[] nodes = { background, backgroundSettings, frame, leftBorder, rightBorder, topBorder, bottomBorder,
				cornerTopLeft, cornerTopRight, cornerBottomLeft, cornerBottomRight };
		for (int i = 0; i < nodes.length; i++)
			if (nodes[i] != null)
				nodes[i].delete();
		// Clearing after deletion keeps a reused instance from pointing at nodes that were already
		// deleted.
		background = backgroundSettings = frame = leftBorder = rightBorder = topBorder = bottomBorder = null;
		cornerTopLeft = cornerTopRight = cornerBottomLeft = cornerBottomRight = null;
		contentX = contentY = contentWidth = contentHeight = 0;
		super.recycle();
	}
}
