/*
 * Pooled map from number to renderer, kept in a SlotArray that reuse creates and recycle deletes.
 */
package neat.codec;

import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * A pooled set of renderers by number.
 */
public class RendererSet
implements Poolable {
	private static ObjectPool pool = new ObjectPool(RendererSet.class);

	private SlotArray slots;

	public static RendererSet create()
	{ return (RendererSet) pool.obtain(); }

	public void put(int index, Object renderer) {
		// Grows the slots to index plus one first, so a put past the end leaves empty slots in the
		// gap.
		if ( index >= slots.size() )
			slots.resize(index + 1);
		slots.set(index, renderer);
	}

	public Object get(int index)
	{ return slots.get(index); }

	/**
	 * Yields only the filled slots, in index order.
	 */
	public Cursor cursor()
	{ return slots.iterator(); }

	public void delete()
	{ pool.release(this); }

	public void reuse()
	{ slots = SlotArray.create(); }

	public void recycle() {
		slots.delete();
		slots = null;
	}
}
