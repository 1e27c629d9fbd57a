/*
 * Pooled holder of a volume and a playing flag. play and stop only flip that flag.
 */
package app.scene;

import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * A sound player: it plays one sound at a volume from 0 to 1.
 */
public class Cursor implements Poolable {
	private static ObjectPool pool = new ObjectPool(Cursor.class);

	private float volume;
	private boolean playing;

	public static Cursor obtain() {
		return (Cursor) pool.obtain();
	}

	public void setVolume(float volume) {
		this.volume = volume;
	}

	public float getVolume() {
		return volume;
	}

	public void play() {
		playing = true;
	}

	public void stop() {
		playing = false;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void delete() {
		pool.release(this);
	}

	/**
	 * A reused instance always starts at volume 1.0 and stopped, whatever its previous holder
	 * left.
	 */
	public void reuse() {
		volume = 1.0f;
		playing = false;
	}

	public void recycle() {
	}
}
