/*
 * Pooled data node holding one flag; newShadow and obtain both draw from the same pool, and
 * release returns an instance to it.
 */
package app.pool;

import neat.dump.Node;
import neat.system.ObjectPool;

/**
 * The display settings the player can change.
 */
public class DisplaySettings extends Node {
	private static ObjectPool pool = new ObjectPool(DisplaySettings.class);

	public boolean fullScreen;

	public static Node newShadow() {
		return (Node) pool.obtain();
	}

	public static DisplaySettings obtain() {
		return (DisplaySettings) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	/**
	 * The base reset runs first, then fullScreen goes back to false so a pooled instance drops its
	 * previous value.
	 */
	public void reuse() {
		super.reuse();
		fullScreen = false;
	}
}
