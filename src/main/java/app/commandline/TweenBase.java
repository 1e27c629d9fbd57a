/*
 * Drives a time-based transition from a saved start TweenState toward the node set by attach,
 * tracking the elapsed time and a dirty flag. setState installs the start state and elapsed time,
 * and advance moves elapsed toward the node's duration. flush and advance re-run apply only when
 * dirty; apply calls the subclass prepare hook and then pushes an interpolated frame to the owner.
 * The tween deletes its start state whenever it is replaced or the tween is recycled.
 */
package app.commandline;

import app.commandline.model.TweenState;
import base.core.Playable;
import neat.system.Poolable;
import neat.dump.Node;

public abstract class TweenBase extends Behavior 
	implements Playable, Tickable, Poolable
{
	/** saved state */
	protected TweenState startState = null;

	/** elapsed time of tween */
	private int elapsed;
	
	/** dirty flag */
	private boolean dirty;
	
	protected void apply()
	{
		prepare();
		dirty = false;
		
		// pass the frame, interpolated from the saved state, to the owner
		int frame = ((TweenState) getNode()).frame;
		if (startState != null) {
			frame = interpolate(frame, startState.frame);
		}
		// Only a non-negative frame reaches the owner, so a negative frame leaves the owner's
		// frame unchanged.
		if (frame >= 0) {
			getOwner().setFrame(frame);
		}
	}

	protected void prepare() {
		// nothing by default
	}

	/** state prior to transition and elapsed time */
	public void setState(TweenState previous, int newElapsed) 
	{
		// The old start state is deleted before it is replaced; passing null just clears it.
		if (startState != null) {
			startState.delete();
			startState = null;
		}
		if (previous != null) {
			startState = previous;
		}
		elapsed = newElapsed;
		dirty = true;
	}

	protected int getElapsed()
	{
		return elapsed;
	}

	/** interpolate, returns value if no state to transition from */
	protected int interpolate(int value, int previous)
	{
		// Linear blend previous + (value - previous) * elapsed / duration, e.g. previous 0, value
		// 100, elapsed 250, duration 1000 gives 25. With no start state, or a duration of zero or
		// less, the target value is returned and the division never runs.
		if (startState == null || ((TweenState) getNode()).duration <= 0) {
			return value;
		}
		else {
			TweenState state = (TweenState) getNode();
			return previous + (value - previous) * elapsed / state.duration;
		}
	}

	/** interpolate, returns value if no state to transition from */
	protected float interpolate(float value, float previous)
	{
		if (startState == null || ((TweenState) getNode()).duration <= 0) {
			return value;
		}
		else {
			TweenState state = (TweenState) getNode();
			// The same formula in float arithmetic, so fractional steps are kept instead of being
			// truncated.
			return previous + (value - previous) * elapsed / state.duration;
		}
	}

	protected void attach(Node src)
	{
		super.attach(src);
		// Only TweenState nodes are accepted; any other node throws a RuntimeException whose
		// message is msgPrefix followed by the node, after super.attach has already run.
		if (src instanceof TweenState) {
			dirty = true;
		}
		else throw new RuntimeException(msgPrefix+src);
	}

	public void flush()
	{
		if (dirty) {
			apply();
		}
	}

	public void advance(int millis)
	{
		// Time advances only while a start state exists and the end has not been reached, clamped
		// to duration, e.g. 900 + 200 with duration 1000 gives 1000.
		if (startState != null && elapsed < ((TweenState) getNode()).duration) {
			elapsed = Math.min(elapsed + millis, ((TweenState) getNode()).duration);
			dirty = true;
		}
		if (dirty) {
			apply();
		}
	}

	public void begin()
	{
	}

	public void finish()
	{
	}
		
	public void reuse()
	{
		super.reuse();
		// Marks the tween dirty and resets elapsed, so the next flush or advance applies it again
		// from the start.
		dirty = true;
		elapsed = 0;
	}
	
	public void recycle()
	{
		// prepare runs before the start state is deleted and before super.recycle.
		prepare();
		if (startState != null) {
			startState.delete();
			startState = null;
		}
		super.recycle();
	}
	
	public abstract void delete();
	
	private static String msgPrefix = decode("");

	/** xor-decodes an embedded string */
	private static String decode(String s)
	{
		// Uses the same five-position XOR cycle as PooledTween.decode but with its own keys.
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int k;
			switch (i % 5) {
			case 0:
				k = 90;
				break;
			case 1:
				k = 38;
				break;
			case 2:
				k = 16;
				break;
			case 3:
				k = 41;
				break;
			default:
				k = 110;
				break;
			}
			chars[i] = (char) (chars[i] ^ k);
		}
		return new String(chars).intern();
	}
}
