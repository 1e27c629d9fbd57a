/*
 * Two no-argument calls, reset and clear, that the implementing class defines.
 */
package app.widget;

public interface Resettable {
	public void reset();

	public void clear();
}
