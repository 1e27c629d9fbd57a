package app.commandline.pool;

import neat.codec.ResourceStream;
import neat.dump.Node;
import neat.dump.SceneNode;
import neat.system.ObjectPool;

/**
 * One timed effect: its offsets, layer, label, shadow, durations (-1 takes
 * the effect sprite's defaults; an active duration below 0 lasts until
 * dismissed) and sound with its fade times.
 */
public class EffectInfo extends Node {
	private static ObjectPool pool = new ObjectPool(EffectInfo.class);

	public int offsetX;
	public int offsetY;
	public int layer;
	public ResourceStream text = null;
	public int textOffsetX;
	public int textOffsetY;
	public SceneNode shadow = null;
	public int shadowOffsetX;
	public int shadowOffsetY;
	public int fadeInDuration;
	public int activeDuration;
	public int minActiveTime;
	public int fadeOutDuration;
	public boolean alwaysVisible;
	public boolean fadeOutOnComplete;
	public ResourceStream sound = null;
	public int soundFadeIn;
	public int soundFadeOut;

	/**
	 * Hands out a pooled EffectInfo, typed as Node; return it with release().
	 */
	public static Node newShadow() {
		return (Node) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	/**
	 * Layer and durations restart at -1, so any duration the data leaves unset falls back to the
	 * effect sprite's defaults.
	 */
	public void reuse() {
		super.reuse();
		layer = -1;
		fadeInDuration = -1;
		activeDuration = -1;
		minActiveTime = -1;
		fadeOutDuration = -1;
	}

	/**
	 * The text, shadow and sound belong to this effect; they are deleted and nulled before the
	 * base recycle, so a reused instance never holds them.
	 */
	public void recycle() {
		if (text != null) {
			text.delete();
			text = null;
		}
		if (shadow != null) {
			shadow.delete();
			shadow = null;
		}
		if (sound != null) {
			sound.delete();
			sound = null;
		}
		super.recycle();
	}
}
