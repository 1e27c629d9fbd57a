package base.core;

/**
 * Begins and finishes playing.
 */
public interface Playable {
	/**
	 * Both calls take no arguments and return nothing.
	 */
	public void begin();

	public void finish();
}
