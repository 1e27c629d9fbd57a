package app.commandline;

import app.core.Scene;
import neat.system.ObjectPool;

public class Theme extends Scene {
	private static ObjectPool pool = new ObjectPool(Theme.class);

	public static Theme getScene() {
		return (Theme) pool.obtain();
	}

	public void delete() {
		pool.release(this);
	}
}
