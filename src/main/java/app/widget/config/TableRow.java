/*
 * Pooled table row node holding two text handles and a weight; instances come from one shared pool
 * and go back to it.
 */
package app.widget.config;

import neat.codec.ResourceStream;
import neat.dump.Node;
import neat.system.ObjectPool;

/**
 * A row of a score table: its value, detail and weight.
 */
public class TableRow extends Node {
	private static ObjectPool pool = new ObjectPool(TableRow.class);

	public ResourceStream value = null;
	public ResourceStream detail = null;
	public int weight;

	public static Node newShadow() {
		return (Node) pool.obtain();
	}

	public static TableRow create() {
		return (TableRow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	/**
	 * Deletes each text handle the row still holds before nulling it, zeroes the weight, then runs
	 * the node's own recycle.
	 */
	public void recycle() {
		if (value != null) {
			value.delete();
			value = null;
		}
		if (detail != null) {
			detail.delete();
			detail = null;
		}		weight = 0;
		super.recycle();
	}
}
