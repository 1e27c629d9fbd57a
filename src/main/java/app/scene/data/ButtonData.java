/*
 * Pooled data for a button widget: its sprite reference, frame mode, visibility and hover flags,
 * press and blink timing, hit rectangle offsets and size, and the names to act on for press and
 * release. reuse zeroes every number and flag. recycle deletes the sprite reference and both
 * names, so a node taken from the pool carries no earlier button's settings.
 */
package app.scene.data;

import neat.codec.ResourceStream;
import neat.dump.Node;
import neat.dump.SceneNode;
import neat.system.ObjectPool;

/**
 * The data of a button: its sprite, hit area, frames and press timing.
 */
public class ButtonData extends WidgetData {
	private static ObjectPool pool = new ObjectPool(ButtonData.class);

	public SceneNode sprite = null;
	public int frameMode;
	public boolean invertVisibility;
	public boolean hoverable;
	public int pressDuration;
	public int blinkInterval;
	public int hitOffsetX;
	public int hitOffsetY;
	public int hitWidth;
	public int hitHeight;
	public ResourceStream pressTarget = null;
	public ResourceStream releaseTarget = null;

	public static Node newShadow() {
		return (Node) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void reuse() {
		super.reuse();
		frameMode = pressDuration = blinkInterval = 0;
		hitOffsetX = hitOffsetY = hitWidth = hitHeight = 0;
		invertVisibility = hoverable = false;
	}

	public void recycle() {
		if (sprite != null) {
			sprite.delete();
			sprite = null;
		}
		if (pressTarget != null) {
			pressTarget.delete();
			pressTarget = null;
		}
		if (releaseTarget != null) {
			releaseTarget.delete();
			releaseTarget = null;
		}
		super.recycle();
	}
}
