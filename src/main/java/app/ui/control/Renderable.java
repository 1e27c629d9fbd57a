/*
 * A single call that draws the object, with no arguments.
 */
package app.ui.control;

public interface Renderable {
	void render();
}
