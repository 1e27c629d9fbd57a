package engine.component;

/**
 * A component told when the input is idle.
 */
public interface IdleListener {
	/**
	 * onIdle takes no arguments; the component is only told that input is idle.
	 */
	public void onIdle();
}
