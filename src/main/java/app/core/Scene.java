package app.core;

import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * Base of the runtime widgets and effects that are built from data nodes.
 */
public class Scene implements Poolable {
	private static ObjectPool pool = new ObjectPool(Scene.class);

	public static Scene obtain() {
		return (Scene) pool.obtain();
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
	}

	public void recycle() {
	}
}
