package neat.codec;

/**
 * Conversions between primitive values and text.
 */
public class Primitives {
	public static ResourceStream toStream(boolean value)
	{ return ResourceStream.fromString(String.valueOf(value)); }

	public static ResourceStream toStream(char value)
	{ return ResourceStream.fromString(String.valueOf(value)); }

	public static ResourceStream toStream(byte value)
	{ return ResourceStream.fromString(String.valueOf(value)); }

	public static ResourceStream toStream(short value)
	{ return ResourceStream.fromString(String.valueOf(value)); }

	public static ResourceStream toStream(int value)
	{ return ResourceStream.fromString(String.valueOf(value)); }

	public static ResourceStream toStream(long value)
	{ return ResourceStream.fromString(String.valueOf(value)); }

	public static ResourceStream toStream(float value)
	{ return ResourceStream.fromString(String.valueOf(value)); }

	public static ResourceStream toStream(double value)
	{ return ResourceStream.fromString(String.valueOf(value)); }

	/** Encodes a member name as a number. */
	public static int encodeName(ResourceStream name)
	{ return name.hashCode(); }
}
