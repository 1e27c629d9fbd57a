package app.scene;

import app.scene.model.SceneConfig;

/**
 * A scene that takes a configuration when it is opened.
 */
public interface ConfigurableScene {
	/**
	 * SceneView keeps its own copy, so the caller still owns config.
	 */
	public void configure(SceneConfig config);
}
