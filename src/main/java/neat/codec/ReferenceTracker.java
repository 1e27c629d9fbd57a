package neat.codec;

import java.util.ArrayList;

import neat.system.Deletable;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * A pooled, ordered list of references. Cursors over it that are tracked
 * stay on their element when elements before them are removed.
 */
public class ReferenceTracker
implements Poolable {
	private static ObjectPool pool = new ObjectPool(ReferenceTracker.class);

	private final ArrayList items = new ArrayList();
	/**
	 * items are the references; cursors are the iterators told of removals so they keep their
	 * place.
	 */
	private final ArrayList cursors = new ArrayList();

	public static ReferenceTracker obtain()
	{ return (ReferenceTracker) pool.obtain(); }

	public static ReferenceTracker create()
	{ return obtain(); }

	public void add(Object o)
	{ items.add(o); }

	public boolean remove(Object o) {
		// Removes only the first equal reference, then tells every tracked cursor its index.
		int index = items.indexOf(o);
		if ( index < 0 )
			return false;

		items.remove(index);
		for ( int i = 0; i < cursors.size(); i++ )
			((HashIterator) cursors.get(i)).removed(index);
		return true;
	}

	public boolean contains(Object o)
	{ return items.contains(o); }

	/** Returns the reference at index, or null out of range. */
	public Object get(int index)
	{ return index >= 0 && index < items.size() ? items.get(index) : null; }

	public void set(int index, Object o)
	{ items.set(index, o); }

	public int indexOf(Object o)
	{ return items.indexOf(o); }

	public void setCapacity(int capacity)
	{ items.ensureCapacity(capacity); }

	public int size()
	{ return items.size(); }

	public boolean isEmpty()
	{ return items.isEmpty(); }

	/** Deletes the references and removes them. */
	public void deleteAll() {
		// Every reference must be Deletable. Tracked cursors are not told, since clear bypasses
		// remove.
		for ( int i = 0; i < items.size(); i++ )
			((Deletable) items.get(i)).delete();
		clear();
	}

	public void clear()
	{ items.clear(); }

	/** Adds a reference. */
	public void track(Object o)
	{ add(o); }

	/** Registers a cursor over this tracker. */
	public void track(Cursor cursor)
	{ cursors.add(cursor); }

	/** Removes a registered cursor, or else a reference. */
	public void untrack(Object o) {
		// Cursors are checked first, so an object in both lists leaves the reference in place.
		if ( !cursors.remove(o) )
			remove(o);
	}

	public Cursor cursor() {
		// The cursor has no table, so its remove changes only this list. track(iter) picks the
		// Cursor overload by static type.
		HashIterator iter = HashIterator.create(null, this);
		track(iter);
		return iter;
	}

	public Cursor iterator()
	{ return cursor(); }

	/** Removes and returns the first reference, or null. */
	public Object poll()
	{ return items.isEmpty() ? null : removeFirst(); }

	public Object first()
	{ return get(0); }

	public Cursor elements()
	{ return cursor(); }

	/** Removes and returns the first reference, or null when empty. */
	public Object removeFirst() {
		Object o = get(0);
		// An empty list and a null first reference both give null; isEmpty tells them apart.
		if ( !isEmpty() )
			remove(o);
		return o;
	}

	public void clearAll()
	{ deleteAll(); }

	public void delete()
	{ pool.release(this); }

	public void reuse() {
	}

	public void recycle() {
		// Drops references and cursors without deleting them; deleteAll must come first for owned
		// references.
		items.clear();
		cursors.clear();
	}
}
