/*
 * Holds a player's label and list of score tables as pooled parts. recycle deletes each one that
 * is set and nulls it before the superclass recycle runs.
 */
package app.widget.config;

import neat.codec.ResourceStream;
import neat.dump.Node;
import neat.system.ObjectPool;

/**
 * A player: the label of its scores and its score tables.
 */
public class Player extends Node {
	private static ObjectPool pool = new ObjectPool(Player.class);

	public ResourceStream label = null;
	public TableList tables = null;

	public static Node newShadow() {
		return (Node) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		if (label != null) {
			label.delete();
			label = null;
		}
		if (tables != null) {
			tables.delete();
			tables = null;
		}		super.recycle();
	}
}
