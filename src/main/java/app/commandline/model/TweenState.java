package app.commandline.model;

import engine.scene.base.RecyclableBase;

/**
 * A keyframe: the owner's frame (-1 keeps it) and the time of the transition to it.
 */
public class TweenState extends RecyclableBase {
	public int frame;
	public int duration;

	/**
	 * A reused keyframe starts with no frame change (-1) and a zero duration.
	 */
	public void reuse() {
		super.reuse();
		frame = -1;
		duration = 0;
	}
}
