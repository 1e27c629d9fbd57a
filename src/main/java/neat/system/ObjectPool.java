package neat.system;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

/**
 * A pool of reusable instances of one class. Objects are made through the
 * class's no-argument constructor when the pool is empty; a Poolable gets
 * reuse() when handed out and recycle() when given back.
 */
public class ObjectPool {
	/**
	 * Shared by all pools, so it is guarded by the class lock rather than by a pool's own lock.
	 */
	private static int usage;

	private final Constructor constructor;
	private final ArrayList free = new ArrayList();

	public ObjectPool(Class type) {
		try {
			// Private constructors work too. A class without a no-argument constructor fails when
			// its pool is made.
			constructor = type.getDeclaredConstructor(new Class[0]);
			constructor.setAccessible(true);
		} catch (NoSuchMethodException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	public Object obtain() {
		Object o;
		synchronized (this) {
			int n = free.size();
			// Hands out the most recently released object first.
			o = n > 0 ? free.remove(n - 1) : null;
		}
		if ( o == null ) {
			try {
				o = constructor.newInstance(new Object[0]);
			} catch (Exception e) {
				throw new RuntimeException(e.toString());
			}
		}
		synchronized (ObjectPool.class) {
			usage++;
		}
		// Runs on every handout, new or reused, so a Poolable sets up its state here.
		if ( o instanceof Poolable )
			((Poolable) o).reuse();
		return o;
	}

	public void release(Object o) {
		// Recycled before joining the free list, so no other obtain() gets it half cleared.
		if ( o instanceof Poolable )
			((Poolable) o).recycle();
		synchronized (ObjectPool.class) {
			usage--;
		}
		synchronized (this) {
			free.add(o);
		}
	}

	public Object get()
	{ return obtain(); }

	public Object allocate()
	{ return obtain(); }

	public Object acquire()
	{ return obtain(); }

	public Object take()
	{ return obtain(); }

	public void put(Object o)
	{ release(o); }

	public void free(Object o)
	{ release(o); }

	public void give(Object o)
	{ release(o); }

	/** Returns the number of pooled objects handed out and not given back. */
	public static int getUsage() {
		synchronized (ObjectPool.class) {
			return usage;
		}
	}
}
