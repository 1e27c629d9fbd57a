/*
 * A single no-argument call that starts the object.
 */
package app.ui.control;

public interface Startable {
	void start();
}
