package app.config;

import neat.codec.ResourceStream;

/**
 * The program's build settings.
 */
public class Settings {
	/** Whether the signed buffers are kept and checked. */
	public static boolean buffersEnabled = true;

	/** The key mixed into the buffers' digest. */
	public static ResourceStream emptyKey = ResourceStream.empty();
}
