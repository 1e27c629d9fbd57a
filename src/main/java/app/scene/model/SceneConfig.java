/*
 * Pooled scene configuration that adds no fields of its own, only the pool hooks used by newShadow
 * and release.
 */
package app.scene.model;

import engine.scene.base.RecyclableBase;
import neat.dump.Node;
import neat.system.ObjectPool;

/**
 * The configuration a scene is opened with.
 */
public class SceneConfig extends RecyclableBase {
	private static ObjectPool pool = new ObjectPool(SceneConfig.class);

	public static Node newShadow() {
		return (Node) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}
}
