/*
 * Pooled list of slots that may be empty: resize grows it with empty slots or drops slots from the
 * end, and get checks bounds. Cursors work over a snapshot of the filled slots in slot order, so
 * later changes to the slots do not reach a cursor that already exists.
 */
package neat.codec;

import java.util.ArrayList;

import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * A pooled array of references with a size; its cursor skips empty slots.
 */
public class SlotArray
implements Poolable {
	private static ObjectPool pool = new ObjectPool(SlotArray.class);

	private final ArrayList slots = new ArrayList();

	public static SlotArray create()
	{ return (SlotArray) pool.obtain(); }

	/** Sets the number of slots; new slots are empty. */
	public void resize(int size) {
		while ( slots.size() < size )
			slots.add(null);
		while ( slots.size() > size )
			slots.remove(slots.size() - 1);
	}

	public int size()
	{ return slots.size(); }

	public int length()
	{ return size(); }

	public int count() {
		int n = 0;
		for ( int i = 0; i < slots.size(); i++ )
			if ( slots.get(i) != null )
				n++;
		return n;
	}

	/**
	 * Returns null both for an empty slot and for an index out of range.
	 */
	public Object get(int index)
	{ return index >= 0 && index < slots.size() ? slots.get(index) : null; }

	/**
	 * Only indexes below size are valid, because ArrayList.set throws otherwise; call resize
	 * first.
	 */
	public void set(int index, Object o)
	{ slots.set(index, o); }

	/** Empties every slot; the size stays. */
	public void clear() {
		for ( int i = 0; i < slots.size(); i++ )
			slots.set(i, null);
	}

	/** Removes the empty slots. */
	public void compact() {
		// Walks from the end so that a removal never shifts a slot not yet checked.
		for ( int i = slots.size() - 1; i >= 0; i-- )
			if ( slots.get(i) == null )
				slots.remove(i);
	}

	/** A cursor over the filled slots. */
	public Cursor iterator() {
		// For slots [a, empty, b] the cursor yields a then b; its index counts filled slots, so b
		// reports 1, not 2.
		ReferenceTracker full = ReferenceTracker.create();
		for ( int i = 0; i < slots.size(); i++ )
			if ( slots.get(i) != null )
				full.add(slots.get(i));
		return new SlotCursor(full);
	}

	public Cursor cursor()
	{ return iterator(); }

	public void delete()
	{ pool.release(this); }

	public void reuse() {
	}

	public void recycle()
	{ slots.clear(); }

	private static class SlotCursor implements Cursor {
		private final ReferenceTracker items;
		private final Cursor cursor;

		SlotCursor(ReferenceTracker items) {
			this.items = items;
			cursor = items.cursor();
		}

		public boolean hasNext()
		{ return cursor.hasNext(); }

		public Object next()
		{ return cursor.next(); }

		public boolean hasCurrent()
		{ return cursor.hasCurrent(); }

		public Object current()
		{ return cursor.current(); }

		public boolean canRemove()
		{ return false; }

		public int index()
		{ return cursor.index(); }

		public void remove()
		{ throw new UnsupportedOperationException(); }

		/**
		 * Deletes the inner cursor, which untracks it, before giving the snapshot tracker back to
		 * its pool.
		 */
		public void delete() {
			cursor.delete();
			items.delete();
		}
	}
}
