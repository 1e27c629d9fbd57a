/*
 * A Scene kept in its own ObjectPool: getScene takes one instance and delete releases it.
 */
package app.commandline;

import app.core.Scene;
import neat.system.ObjectPool;

public class Game extends Scene {
	private static ObjectPool pool = new ObjectPool(Game.class);

	public static Game getScene() {
		return (Game) pool.obtain();
	}

	public void delete() {
		pool.release(this);
	}
}
