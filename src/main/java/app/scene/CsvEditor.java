package app.scene;

import app.core.Scene;
import app.scene.model.DataSource;
import neat.system.ObjectPool;

/**
 * The editor of a data source that a profile binds: it keeps the source.
 */
public class CsvEditor extends Scene {
	private static ObjectPool pool = new ObjectPool(CsvEditor.class);

	public DataSource source = null;

	public static CsvEditor obtain() {
		return (CsvEditor) pool.obtain();
	}

	public void delete() {
		pool.release(this);
	}

	/**
	 * The editor owns its source: recycling deletes it, so a source given to addSource is freed
	 * here.
	 */
	public void recycle() {
		if (source != null) {
			source.delete();
			source = null;
		}
		super.recycle();
	}
}
