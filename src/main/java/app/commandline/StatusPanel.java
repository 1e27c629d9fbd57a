package app.commandline;

import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * The game's status panel: it is suspended while a dialog that the panel
 * opened is shown, and set to a mode again when the dialog closes.
 */
public class StatusPanel implements Poolable {
	private static ObjectPool pool = new ObjectPool(StatusPanel.class);

	private int mode;
	private boolean suspended;

	public static StatusPanel obtain() {
		return (StatusPanel) pool.obtain();
	}

	/**
	 * Setting a mode also lifts any suspension, so this is the call that brings the panel back
	 * once its dialog has closed.
	 */
	public void setMode(int mode) {
		this.mode = mode;
		suspended = false;
	}

	public void refresh() {
	}

	public boolean isActive() {
		return !suspended;
	}

	public void suspend() {
		suspended = true;
	}

	public void delete() {
		pool.release(this);
	}

	/**
	 * A panel taken from the pool always starts unsuspended in mode 1, whatever it held before.
	 */
	public void reuse() {
		mode = 1;
		suspended = false;
	}

	public void recycle() {
	}
}
