package app.scene;

/**
 * Told when a button is pressed, released or removed.
 */
public interface ButtonListener {
	/**
	 * SceneHandler listens to each button it makes from widget data.
	 */
	public void onPressed(Button button);

	public void onReleased(Button button);

	public void onRemoved(Button button);
}
