package neat.codec;

/**
 * The codec state a cell's art is read in; this build keeps none.
 */
public class Codec {
	/**
	 * The mode argument is ignored; calling init has no effect.
	 */
	public static void init(int mode) {
	}
}
