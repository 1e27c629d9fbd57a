package app.pool;

import neat.dump.Node;
import neat.system.ObjectPool;

/**
 * The size of a pager's board: its number of rows.
 */
public class BoardInfo extends Node {
	private static ObjectPool pool = new ObjectPool(BoardInfo.class);

	public int columns;

	public static Node newShadow() {
		return (Node) pool.obtain();
	}

	/**
	 * obtain() and newShadow() draw from the same pool.
	 */
	public static BoardInfo obtain() {
		return (BoardInfo) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	/**
	 * A reused instance always starts with columns set to 1.
	 */
	public void reuse() {
		super.reuse();
		columns = 1;
	}
}
