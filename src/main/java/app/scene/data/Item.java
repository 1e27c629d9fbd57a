package app.scene.data;

import neat.codec.ResourceStream;
import neat.dump.IndexedNode;
import neat.dump.Node;
import neat.system.ObjectPool;

/**
 * A step of a sequence: a text to play, a node list applied speed nodes a tick (one every -speed ticks when negative), and a text with its triggers; listFirst puts the list before the triggers.
 */
public class Item extends Node {
	private static ObjectPool pool = new ObjectPool(Item.class);

	public ResourceStream text = null;
	public boolean listFirst;
	public IndexedNode nodes = null;
	public int speed;
	public ResourceStream altText = null;
	public IndexedNode altNodes = null;

	public static Node newShadow() {
		return (Node) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void reuse() {
		super.reuse();
		listFirst = false;
		// A fresh item applies one node a tick until its data sets speed; a speed of -3 would mean
		// one node every 3 ticks.
		speed = 1;
	}

	/**
	 * Deletes both texts and both node lists it owns.
	 */
	public void recycle() {
		if (text != null) {
			text.delete();
			text = null;
		}
		if (altText != null) {
			altText.delete();
			altText = null;
		}
		if (nodes != null) {
			nodes.delete();
			nodes = null;
		}
		if (altNodes != null) {
			altNodes.delete();
			altNodes = null;
		}
		super.recycle();
	}
}
