/*
 * Hands out whatever Scene.newScene returns, on each styleScene call.
 */
package app;

import app.core.Scene;

public class SceneTable {
	public static Scene styleScene() {
		return Scene.newScene();
	}
}
