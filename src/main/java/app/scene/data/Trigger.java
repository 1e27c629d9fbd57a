package app.scene.data;

import engine.scene.base.RecyclableBase;
import neat.dump.Node;
import neat.system.ObjectPool;

/**
 * A trigger of a sequence: its performer stays active for duration milliseconds.
 */
public class Trigger extends RecyclableBase {
	private static ObjectPool pool = new ObjectPool(Trigger.class);

	public int duration;

	public static Node newShadow() {
		return (Node) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	/**
	 * A reused trigger starts with a zero duration until its data sets one.
	 */
	public void reuse() {
		super.reuse();
		duration = 0;
	}
}
