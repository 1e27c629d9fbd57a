/*
 * Hands out whatever Scene.newScene returns, on each createScene call.
 */
package app;

import app.core.Scene;

public class StyleScenes {
	public static Scene createScene() {
		return Scene.newScene();
	}
}
