/*
 * Pooled data for a scripted sequence. SceneHandler starts a ScriptRunner with it, and the ordered
 * item list is deleted with it on recycle.
 */
package app.scene.data;

import neat.dump.IndexedNode;
import neat.dump.Node;
import neat.system.ObjectPool;

/**
 * A scripted sequence: its items in order.
 */
public class Sequence extends WidgetData {
	private static ObjectPool pool = new ObjectPool(Sequence.class);

	public IndexedNode items = null;

	public static Node newShadow() {
		return (Node) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		if (items != null) {
			items.delete();
			items = null;
		}
		super.recycle();
	}
}
