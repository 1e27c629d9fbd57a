package app.scene;

/**
 * An element that a button presses.
 */
public interface PressTarget {
	public void press();
}
