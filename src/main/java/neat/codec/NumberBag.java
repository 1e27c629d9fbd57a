/*
 * Pooled ordered bag of ints stored in an IntList that reuse obtains and recycle deletes, so every
 * other method needs reuse to have run first.
 */
package neat.codec;

import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * A pooled, ordered bag of ints.
 */
public class NumberBag
implements Poolable {
	private static ObjectPool pool = new ObjectPool(NumberBag.class);

	private IntList values;

	public static NumberBag create()
	{ return (NumberBag) pool.obtain(); }

	public void add(int value)
	{ insert(values.size(), value); }

	/** Inserts value at index, moving the later values up. */
	public void insert(int index, int value) {
		// Grows by one, then shifts from the end down to index: [5,7] with insert(1,6) becomes
		// [5,7,0], then [5,7,7], then [5,6,7].
		int size = values.size();
		values.setSize(size + 1);
		for ( int i = size; i > index; i-- )
			values.set(i, values.get(i - 1));
		values.set(index, value);
	}

	/** Removes count values from index on. */
	public void setAt(int index, int count) {
		// Shifts the values after the removed run down by count, then shrinks: [1,2,3,4,5] with
		// setAt(1,2) becomes [1,4,5].
		int size = values.size();
		for ( int i = index; i + count < size; i++ )
			values.set(i, values.get(i + count));
		values.setSize(size - count);
	}

	public int size()
	{ return values.size(); }

	public int get(int index)
	{ return values.get(index); }

	public void set(int index, int value)
	{ values.set(index, value); }

	public boolean contains(int value) {
		for ( int i = 0; i < values.size(); i++ )
			if ( values.get(i) == value )
				return true;
		return false;
	}

	public void delete()
	{ pool.release(this); }

	public void reuse()
	{ values = IntList.obtain(); }

	public void recycle() {
		values.delete();
		values = null;
	}
}
