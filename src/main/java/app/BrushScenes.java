/*
 * Hands out whatever Scene.newScene returns, on each call to create.
 */
package app;

import app.core.Scene;

public class BrushScenes {
	public static Scene create() {
		return Scene.newScene();
	}
}
