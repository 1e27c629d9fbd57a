package app.scene;

import java.awt.Window;

/**
 * The game scene the program runs: it plays its level with a
 * {@link SceneHandler}, and closing its window stops it.
 */
public class LevelScene extends GameScene {

	private final Window window;

	public LevelScene(Window window) {
		this.window = window;
	}

	protected SceneHandler createHandler() {
		return SceneHandler.obtain();
	}

	/**
	 * The close handler is registered before the base start runs; a null window skips it.
	 */
	protected void onStart() {
		if (window != null) {
			window.addWindowListener(new WindowCloseHandler(this));
		}
		super.onStart();
	}
}
