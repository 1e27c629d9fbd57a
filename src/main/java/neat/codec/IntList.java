/*
 * Pooled list of ints kept in an array that grows on demand; size counts the elements in use.
 */
package neat.codec;

import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * A pooled, growable list of ints.
 */
public class IntList
implements Poolable {
	private static ObjectPool pool = new ObjectPool(IntList.class);

	private int[] values = new int[16];
	private int size;

	public static IntList obtain()
	{ return (IntList) pool.obtain(); }

	/** Sets the size; new elements are 0. */
	public void setSize(int size) {
		// Grows to at least double the old capacity: from 16 slots, setSize(20) makes 32 and
		// copies only the elements in use.
		if ( size > values.length ) {
			int[] grown = new int[Math.max(size, values.length * 2)];
			System.arraycopy(values, 0, grown, 0, this.size);
			values = grown;
		}
		// Zeroes the slots between the old size and the new one, so shrinking and then growing
		// never exposes stale values.
		for ( int i = this.size; i < size; i++ )
			values[i] = 0;
		this.size = size;
	}

	public void clear()
	{ size = 0; }

	public void set(int index, int value)
	{ values[index] = value; }

	public int get(int index)
	{ return values[index]; }

	public int size()
	{ return size; }

	public void delete()
	{ pool.release(this); }

	public void reuse() {
	}

	public void recycle()
	{ size = 0; }
}
