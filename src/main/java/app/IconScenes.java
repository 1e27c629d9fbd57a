/*
 * Hands out whatever Scene.newScene returns, on each createScene call.
 */
package app;

import app.core.Scene;

public class IconScenes {
	public static Scene createScene() {
		return Scene.newScene();
	}
}
