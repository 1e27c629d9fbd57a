package app.commandline;

import neat.codec.ResourceStream;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * The state of one pager cell: its label, the names its sprites are bound
 * under in the dialog and its slot.
 */
public class CellState implements Poolable {
	private static ObjectPool pool = new ObjectPool(CellState.class);

	public ResourceStream text;
	public ResourceStream spriteKey;
	public ResourceStream overlayKey;
	public boolean focusOnly;
	public boolean resolved;
	public int slot;

	public static CellState obtain() {
		return (CellState) pool.obtain();
	}

	public void delete() {
		pool.release(this);
	}

	/**
	 * The streams are left as they are here; recycle deletes them.
	 */
	public void reuse() {
		focusOnly = false;
		resolved = false;
		slot = 0;
	}

	public void recycle() {
		// All three streams are owned by this state and deleted here; null ones are skipped.
		ResourceStream[] names = { text, spriteKey, overlayKey };
		for (int i = 0; i < names.length; i++) {
			if (names[i] != null)
				names[i].delete();
		}
		text = spriteKey = overlayKey = null;
	}
}
