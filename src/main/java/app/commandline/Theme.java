/*
 * A Scene kept in its own pool: getScene hands out an instance and delete returns it to that same
 * pool, so each getScene pairs with one delete.
 */
package app.commandline;

import app.core.Scene;
import neat.system.ObjectPool;

public class Theme extends Scene {
	private static ObjectPool pool = new ObjectPool(Theme.class);

	public static Theme getScene() {
		return (Theme) pool.obtain();
	}

	public void setFocus(int focus) {
	}

	public void setPosition(int x, int y) {
	}

	public void configure(int mode, boolean a, boolean b, boolean c) {
	}

	public void play() {
	}

	public void delete() {
		pool.release(this);
	}
}
