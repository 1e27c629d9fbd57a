/*
 * Counts down a trigger's duration for a sequence. activate restarts the countdown from the
 * trigger's duration, and update takes the elapsed time off it on each tick. Once the countdown
 * reaches zero or less, the performer turns inactive and finished. Instances come from a shared
 * pool, and recycle deletes the trigger the performer owns.
 */
package app.scene;

import app.scene.data.Trigger;
import engine.scene.base.RecyclableBase;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * Runs a trigger of a sequence: once activated it stays active for the
 * trigger's duration, and is finished after that.
 */
public class Performer implements Poolable {
	private static ObjectPool pool = new ObjectPool(Performer.class);

	private Trigger definition = null;
	private boolean active;
	private boolean finished;
	private int remaining;

	public static Performer obtain(Trigger definition) {
		Performer performer = (Performer) pool.obtain();
		performer.definition = definition;
		return performer;
	}

	public RecyclableBase getDefinition() {
		return definition;
	}

	public void activate(boolean reverse) {
		active = true;
		finished = false;
		remaining = definition.duration;
	}

	public void update(int elapsed) {
		// The countdown runs only while active, so updates after it finishes change nothing.
		// Example: a duration of 100 and updates of 60 then 40 leave 0, which finishes it on the
		// second update.
		if (active && (remaining -= elapsed) <= 0) {
			active = false;
			finished = true;
		}
	}

	public boolean isActive() {
		return active;
	}

	public boolean isFinished() {
		return finished;
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		active = finished = false;
	}

	public void recycle() {
		if (definition != null) {
			definition.delete();
			definition = null;
		}
	}
}
