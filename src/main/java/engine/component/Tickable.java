package engine.component;

/**
 * A component that the elapsed time moves on.
 */
public interface Tickable {
	/**
	 * The tick value is passed in by the caller; the interface sets no unit.
	 */
	public void update(int tick);
}
