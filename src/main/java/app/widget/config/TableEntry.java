/*
 * Holds one score table in a pooled node: an id, a title, two criteria and a row list as owned
 * objects, plus the order and the row limit as ints.
 */
package app.widget.config;

import neat.codec.ResourceStream;
import neat.dump.Node;
import neat.system.ObjectPool;

/**
 * A score table: its id, title and criteria, its rows, order (0 descending, 1 ascending) and row limit.
 */
public class TableEntry extends Node {
	private static ObjectPool pool = new ObjectPool(TableEntry.class);

	public ResourceStream id = null;
	public ResourceStream title = null;
	public ResourceStream firstCriterion = null;
	public ResourceStream secondCriterion = null;
	public RowList rows = null;
	public int order;
	public int maxRows;

	public static Node newShadow() {
		return (Node) pool.obtain();
	}

	public static TableEntry create() {
		return (TableEntry) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void reuse() {
		super.reuse();
		// Both ints start at 0, so a fresh table begins with order 0 and a row limit of 0.
		order = maxRows = 0;
	}

	public void recycle() {
		// recycle deletes the five owned objects, rows included, and leaves the ints for the next
		// reuse to reset.
		if (id != null) {
			id.delete();
			id = null;
		}
		if (title != null) {
			title.delete();
			title = null;
		}
		if (firstCriterion != null) {
			firstCriterion.delete();
			firstCriterion = null;
		}
		if (secondCriterion != null) {
			secondCriterion.delete();
			secondCriterion = null;
		}
		if (rows != null) {
			rows.delete();
			rows = null;
		}		super.recycle();
	}
}
