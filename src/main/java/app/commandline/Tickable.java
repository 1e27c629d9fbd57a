package app.commandline;

/**
 * Moved on by the elapsed time.
 */
public interface Tickable {
	/**
	 * Gets the milliseconds elapsed since the last call, not an absolute time.
	 */
	public void advance(int millis);
}
