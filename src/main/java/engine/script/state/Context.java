package engine.script.state;

import neat.codec.PooledHashtable;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * The variables of running scripts; scripts bound to one context share them.
 */
public class Context implements Poolable {
	private static ObjectPool pool = new ObjectPool(Context.class);

	public PooledHashtable variables = null;

	public static Context obtain() {
		return (Context) pool.obtain();
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		variables = PooledHashtable.obtain();
	}

	public void recycle() {
		// Deletes every key and value in the table, so the entries put here must be owned copies.
		variables.deleteAll();
		variables.delete();
		variables = null;
	}
}
