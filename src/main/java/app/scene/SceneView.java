/*
 * Holds the configuration a scene was opened with. configure deletes any earlier configuration and
 * keeps its own copy of the argument, so the caller still owns what it passes in. recycle deletes
 * the configuration before the base scene recycles.
 */
package app.scene;

import app.core.Scene;
import app.scene.model.SceneConfig;
import neat.dump.NodeLoader;
import neat.system.ObjectPool;

/**
 * A scene opened from a scene info, which keeps the configuration it was
 * opened with.
 */
public class SceneView extends Scene implements ConfigurableScene {
	private static ObjectPool pool = new ObjectPool(SceneView.class);

	private SceneConfig config = null;

	public static SceneView obtain() {
		return (SceneView) pool.obtain();
	}

	public void configure(SceneConfig config) {
		if (this.config != null) {
			this.config.delete();
		}
		this.config = (SceneConfig) NodeLoader.copy(config);
	}

	public SceneConfig getConfig() {
		return config;
	}

	public void delete() {
		pool.release(this);
	}

	public void recycle() {
		if (config != null) {
			config.delete();
			config = null;
		}
		super.recycle();
	}
}
