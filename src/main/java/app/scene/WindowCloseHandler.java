/*
 * When the window is closing, puts the game scene into low power while holding its lock, then
 * calls invokeParentStop outside that lock.
 */
package app.scene;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseHandler extends WindowAdapter {

	private final GameScene view;

	public void windowClosing(WindowEvent windowEvent) {
		synchronized (view.lock) {
			view.setLowPower(true, 0L);
		}
		view.invokeParentStop();
	}

	WindowCloseHandler(GameScene gameScene) {
		view = gameScene;
	}
}
