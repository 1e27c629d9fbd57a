package app.core;

import neat.codec.ResourceStream;

/**
 * An element told about the registration key and the end of its scene.
 */
public interface SceneCallback {
	/**
	 * Passes the registration key under a name; the boolean reports the outcome.
	 */
	public boolean setCustomRange(ResourceStream name, ResourceStream key);

	public boolean isRangeValid();

	public void onReset();

	public void onFinish(int status);
}
