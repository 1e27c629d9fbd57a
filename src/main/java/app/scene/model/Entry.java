/*
 * Holds one settings value and its two keys as streams, taken from a shared pool by create or
 * newShadow. recycle deletes whichever of the three streams is set and nulls it, so a second
 * recycle deletes nothing twice.
 */
package app.scene.model;

import neat.codec.ResourceStream;
import neat.dump.Node;
import neat.system.ObjectPool;

/**
 * A value of the settings kept under two keys.
 */
public class Entry extends Node {
	private static ObjectPool pool = new ObjectPool(Entry.class);

	public ResourceStream firstKey = null;
	public ResourceStream secondKey = null;
	public ResourceStream value = null;

	public static Node newShadow() {
		return (Node) pool.obtain();
	}

	public static Entry create() {
		return (Entry) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		if (firstKey != null) {
			firstKey.delete();
			firstKey = null;
		}
		if (secondKey != null) {
			secondKey.delete();
			secondKey = null;
		}
		if (value != null) {
			value.delete();
			value = null;
		}		super.recycle();
	}
}
