package neat.codec;

/**
 * Makes text builders.
 */
public class TextFactory {
	/**
	 * The builder comes from the pool; give it back with delete() or buildAndDelete().
	 */
	public static TextBuilder newBuilder()
	{ return TextBuilder.obtain(); }
}
