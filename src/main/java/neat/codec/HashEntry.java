/*
 * Pooled hash table entry: create takes an instance from the pool and fills in its hash, key,
 * value and link to the next entry.
 */
package neat.codec;

import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * A pooled bucket entry of a {@link PooledHashtable}.
 */
public class HashEntry
implements Poolable {
	private static ObjectPool pool = new ObjectPool(HashEntry.class);

	int hash;
	Object key;
	Object value;
	HashEntry next;

	public static HashEntry create(int hash, Object key, Object value, HashEntry next) {
		HashEntry e = (HashEntry) pool.obtain();
		e.hash = hash;
		e.key = key;
		e.value = value;
		e.next = next;
		return e;
	}

	public void delete()
	{ pool.release(this); }

	public void reuse() {
	}

	/**
	 * Drops the key, value and link so that a pooled entry keeps no objects reachable.
	 */
	public void recycle() {
		key = null;
		value = null;
		next = null;
	}
}
