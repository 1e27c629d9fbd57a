package neat.system.audio;

import neat.system.Host;

/**
 * The sound surface that sound handles play on, a service under KEY.
 */
public interface SurfaceKey extends Host {
	/**
	 * A Class key never clashes with WindowHost's Integer system ids.
	 */
	public static final Object KEY = SurfaceKey.class;
}
