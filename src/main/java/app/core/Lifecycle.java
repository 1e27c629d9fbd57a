package app.core;

/**
 * An element that is activated once and then updated each tick.
 */
public interface Lifecycle {
	/**
	 * Called once, before the first update.
	 */
	public void activate();

	/**
	 * Called every tick after activate(), with the time elapsed.
	 */
	public void update(int elapsed);
}
