package neat.system.media;

/**
 * The media service, looked up among the components under KEY.
 */
public class MediaService {
	/**
	 * A Class key cannot equal an Integer id in WindowHost's table.
	 */
	public static final Object KEY = MediaService.class;
}
