/*
 * Single callback that receives a count of ticks.
 */
package engine.core;

public interface TickTarget {
	public void onTick(int ticks);
}
