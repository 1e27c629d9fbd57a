package app.pool;

import engine.scene.base.RecyclableBase;
import neat.codec.ResourceStream;
import neat.dump.IndexedNode;
import neat.dump.Node;
import neat.system.ObjectPool;

/**
 * The help bubbles of an ActionWidget: the font sheet, the help scripts
 * (nodeMap), the bubble layouts (gridMap, ShadowGrid), the hot ranges
 * (rangeMap, ShadowRange) and those shown when idle (rangeList), the
 * events fired on open and close, and the long press and idle delays.
 */
public class ActionConfig extends RecyclableBase {
	private static ObjectPool pool = new ObjectPool(ActionConfig.class);

	public ResourceStream sheetName = null;
	public ResourceStream releaseFrame = null;
	public IndexedNode nodeMap = null;
	public IndexedNode gridMap = null;
	public IndexedNode rangeMap = null;
	public IndexedNode rangeList = null;
	public ResourceStream openEvent = null;
	public ResourceStream closeEvent = null;
	public int longPressDelay;
	public int idleDelay;

	/**
	 * Hands out a pooled ActionConfig, typed as Node; return it with release().
	 */
	public static Node newShadow() {
		return (Node) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	/**
	 * Deletes every owned map and text, then clears all references and both delays before the base
	 * recycle, so a pooled config comes back empty.
	 */
	public void recycle() {
		// A config may fill only some of these maps; null entries are skipped.
		Node[] nodes = { nodeMap, gridMap, rangeMap, rangeList };
		for (int i = 0; i < nodes.length; i++)
			if (nodes[i] != null)
				nodes[i].delete();
		ResourceStream[] texts = { sheetName, releaseFrame, openEvent, closeEvent };
		for (int i = 0; i < texts.length; i++)
			if (texts[i] != null)
				texts[i].delete();
		// The arrays only held copies of the references, so the fields must still be nulled here.
		sheetName = releaseFrame = openEvent = closeEvent = null;
		nodeMap = gridMap = rangeMap = rangeList = null;
		longPressDelay = idleDelay = 0;
		super.recycle();
	}
}
