/*
 * Pooled profile node that holds one player, which getPlayer returns. recycle deletes that player
 * and nulls the field, so the profile owns it.
 */
package app.widget;

import app.widget.config.Player;
import neat.dump.Node;
import neat.system.ObjectPool;

/**
 * The player's profile that the score tables belong to.
 */
public class Profile extends Node {
	private static ObjectPool pool = new ObjectPool(Profile.class);

	public Player player = null;

	public static Node newShadow() {
		return (Node) pool.obtain();
	}

	public Player getPlayer() {
		return player;
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		if (player != null) {
			player.delete();
			player = null;
		}		super.recycle();
	}
}
