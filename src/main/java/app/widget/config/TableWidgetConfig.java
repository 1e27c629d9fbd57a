/*
 * Pooled widget data type: newShadow takes an instance from the class's shared pool, and release
 * returns this one to it.
 */
package app.widget.config;

import app.scene.data.WidgetData;
import neat.dump.Node;
import neat.system.ObjectPool;

/**
 * The data of a score table widget.
 */
public class TableWidgetConfig extends WidgetData {
	private static ObjectPool pool = new ObjectPool(TableWidgetConfig.class);

	public static Node newShadow() {
		return (Node) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}
}
