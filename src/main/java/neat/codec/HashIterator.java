package neat.codec;

import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * A pooled cursor over the references of a {@link ReferenceTracker}: the
 * keys of a {@link PooledHashtable}, or a plain list when there is no table.
 * remove() takes the current key out of the table as well.
 */
public class HashIterator
implements Cursor, Poolable {
	private static ObjectPool pool = new ObjectPool(HashIterator.class);

	private PooledHashtable table;
	private ReferenceTracker references;
	/**
	 * position is the current element while current is true, otherwise the next one to return.
	 */
	private int position;
	private boolean current;

	public static HashIterator create(PooledHashtable table, ReferenceTracker references) {
		HashIterator iter = (HashIterator) pool.obtain();
		iter.table = table;
		iter.references = references;
		return iter;
	}

	/** Called by the tracker when the element at index was removed. */
	void removed(int index) {
		// Removal before the cursor shifts it back one; removing the current element leaves
		// position on its successor, with no current.
		if ( index < position )
			position--;
		else if ( index == position )
			current = false;
	}

	public boolean hasNext() {
		int next = current ? position + 1 : position;
		return next < references.size();
	}

	/**
	 * Example: after next() returned item 2 and item 2 is removed, position stays 2 and next()
	 * returns the old item 3.
	 */
	public Object next() {
		if ( !hasNext() )
			throw new java.util.NoSuchElementException();
		if ( current )
			position++;
		current = true;
		return references.get(position);
	}

	public boolean hasCurrent()
	{ return current; }

	public Object current() {
		if ( !current )
			throw new java.util.NoSuchElementException();
		return references.get(position);
	}

	public int index()
	{ return position; }

	public boolean canRemove()
	{ return current; }

	public void remove() {
		Object key = current();
		// A cursor over a table removes the key from both the table and the list.
		if ( table != null )
			table.removeEntry(key);
		references.remove(key);
	}

	public void delete() {
		// Unregisters first, so later removals no longer adjust this cursor.
		references.untrack(this);
		pool.release(this);
	}

	public void reuse() {
		position = 0;
		current = false;
	}

	public void recycle() {
		table = null;
		references = null;
	}
}
