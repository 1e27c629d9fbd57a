/*
 * Widget data that names one sound, taken from a pool. recycle deletes the sound name and clears
 * the field before the widget data's own recycle.
 */
package app.widget.config;

import app.scene.data.WidgetData;
import neat.codec.ResourceStream;
import neat.dump.Node;
import neat.system.ObjectPool;

/**
 * The data of a sound widget: the sound it loops.
 */
public class SoundWidgetConfig extends WidgetData {
	private static ObjectPool pool = new ObjectPool(SoundWidgetConfig.class);

	public ResourceStream sound = null;

	public static Node newShadow() {
		return (Node) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		if (sound != null) {
			sound.delete();
			sound = null;
		}		super.recycle();
	}
}
