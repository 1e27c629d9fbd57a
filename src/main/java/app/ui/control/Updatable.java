/*
 * A single call that advances the object by an int duration.
 */
package app.ui.control;

public interface Updatable {
	void tick(int duration);
}
