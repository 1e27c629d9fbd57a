/*
 * Single callback that reloads the implementer.
 */
package engine.core;

public interface Resettable {
	public void reload();
}
