/*
 * Pair of callbacks, one to load and one to unload.
 */
package engine.core;

public interface Loadable {
	public void load();

	public void unload();
}
