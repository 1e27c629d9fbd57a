package app.core;

import engine.scene.base.RecyclableBase;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * Base of the runtime widgets and effects that are built from data nodes.
 */
public class Scene implements Poolable {
	private static ObjectPool pool = new ObjectPool(Scene.class);

	/** The data node this scene was made from. */
	protected RecyclableBase model;

	public static Scene newScene() {
		return (Scene) pool.obtain();
	}

	public void delete() {
		pool.release(this);
	}

	/**
	 * Stores the node itself, so getData, getModel and getAttributes all return this same node.
	 */
	protected void readAttributes(RecyclableBase attributes) {
		model = attributes;
	}

	public RecyclableBase getData()
	{ return model; }

	public RecyclableBase getModel()
	{ return model; }

	public RecyclableBase getAttributes()
	{ return model; }

	protected void onStart() {
	}

	public void reuse() {
	}

	/**
	 * Drops the data node on return to the pool, so a reused scene never points at stale data.
	 */
	public void recycle() {
		model = null;
	}
}
