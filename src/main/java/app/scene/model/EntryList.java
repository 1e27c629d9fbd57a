/*
 * Keeps settings entries as an indexed node taken from a shared pool. put passes each entry and
 * its name straight to the inherited add, and create returns the pooled instance already typed as
 * the list.
 */
package app.scene.model;

import neat.codec.ResourceStream;
import neat.dump.IndexedNode;
import neat.dump.Node;
import neat.system.ObjectPool;

/**
 * The entries of the settings, in order.
 */
public class EntryList extends IndexedNode {
	private static ObjectPool pool = new ObjectPool(EntryList.class);

	public static Node newShadow() {
		return (Node) pool.obtain();
	}

	public static EntryList create() {
		return (EntryList) pool.obtain();
	}

	public void put(ResourceStream name, Entry entry) {
		add(name, entry);
	}

	public void release() {
		pool.release(this);
	}
}
