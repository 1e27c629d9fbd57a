package app.commandline;

import app.pool.BoardInfo;
import app.pool2.BingoPanel;
import neat.dump.IndexedNode;
import neat.dump.Node;
import neat.dump.NodeLoader;
import neat.system.ObjectPool;

/**
 * The board a pager pages through: its BingoPanel cells, row after row.
 */
public class Board extends Node {
	private static ObjectPool pool = new ObjectPool(Board.class);

	public IndexedNode cells = null;
	public BoardInfo info = null;
	public int number;

	/**
	 * Same pool as obtain, only typed as Node.
	 */
	public static Node newShadow() {
		return (Node) pool.obtain();
	}

	public static Board obtain() {
		return (Board) pool.obtain();
	}

	public BoardInfo getInfo() {
		return info;
	}

	/** A copy of the cell at index, which the caller deletes; null past the last cell. */
	public BingoPanel cellAt(int index) {
		if (cells == null || index < 0 || index >= cells.size())
			return null;
		return (BingoPanel) NodeLoader.copy((Node) cells.get(index));
	}

	public int getNumber() {
		return number;
	}

	/**
	 * Returns the board to the pool. Recycling deletes cells and info, so the board owns both.
	 */
	public void release() {
		pool.release(this);
	}

	public void recycle() {
		if (cells != null) {
			cells.delete();
			cells = null;
		}
		if (info != null) {
			info.delete();
			info = null;
		}
		super.recycle();
	}

	public void reuse() {
		super.reuse();
		number = 0;
	}
}
