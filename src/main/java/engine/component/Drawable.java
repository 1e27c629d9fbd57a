package engine.component;

/**
 * A component that is drawn each frame.
 */
public interface Drawable {
	/**
	 * draw takes no arguments, so any state it needs lives in the component.
	 */
	public void draw();
}
