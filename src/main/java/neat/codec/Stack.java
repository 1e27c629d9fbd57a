/*
 * Pooled last-in, first-out store: the list's end is the top, and recycle() empties it when
 * delete() returns the stack to the pool.
 */
package neat.codec;

import java.util.ArrayList;

import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * A pooled last-in, first-out stack.
 */
public class Stack
implements Poolable {
	private static ObjectPool pool = new ObjectPool(Stack.class);

	private final ArrayList items = new ArrayList();

	public static Stack create()
	{ return (Stack) pool.obtain(); }

	public void push(Object o)
	{ items.add(o); }

	/**
	 * On an empty stack remove(-1) throws IndexOutOfBoundsException, so check isEmpty() first.
	 */
	public Object pop()
	{ return items.remove(items.size() - 1); }

	public boolean isEmpty()
	{ return items.isEmpty(); }

	public void delete()
	{ pool.release(this); }

	public void reuse() {
	}

	public void recycle()
	{ items.clear(); }
}
