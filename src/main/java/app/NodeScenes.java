/*
 * Hands out whatever Scene.newScene returns, on each createScene call.
 */
package app;

import app.core.Scene;

public class NodeScenes {
	public static Scene createScene() {
		return Scene.newScene();
	}
}
