package neat.system.audio;

import neat.system.Host;

/**
 * The service that input comes from.
 */
public interface InputSource extends Host {
	/**
	 * A Class key never equals the Integer ids WindowHost stores systems under.
	 */
	public static final Object KEY = InputSource.class;
}
