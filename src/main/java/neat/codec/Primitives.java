package neat.codec;

import neat.system.audio.PageSource;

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

	/** Returns the current time in milliseconds as text. */
	public static ResourceStream timestamp()
	{ return ResourceStream.fromString(String.valueOf(System.currentTimeMillis())); }

	/** Returns an error with its stack trace as text. */
	public static ResourceStream describeError(Throwable e) {
		java.io.StringWriter text = new java.io.StringWriter();
		e.printStackTrace(new java.io.PrintWriter(text));
		return ResourceStream.fromString(text.toString());
	}

	/** Encodes the first len bytes as hexadecimal text. */
	public static ResourceStream encodeBytes(byte[] data, int len) {
		StringBuffer text = new StringBuffer(len * 2);
		for ( int i = 0; i < len; i++ ) {
			// Two lowercase digits a byte, high nibble first; masking drops sign extension, so
			// byte -1 gives "ff".
			text.append(Character.forDigit((data[i] >> 4) & 15, 16));
			text.append(Character.forDigit(data[i] & 15, 16));
		}
		return ResourceStream.fromString(text.toString());
	}

	/** Encodes a member name as a number. */
	public static int encodeName(ResourceStream name)
	{ return name.hashCode(); }

	/** Joins two texts; a null second text adds nothing. */
	public static ResourceStream concat(ResourceStream first, ResourceStream second)
	{ return ResourceStream.fromString(second == null ? first.toString() : first.toString() + second); }

	/**
	 * Throws NumberFormatException on text that is no number; no trimming here, unlike toInt with
	 * a default.
	 */
	public static long parseLong(ResourceStream text)
	{ return Long.parseLong(text.toString()); }

	public static int parseInt(ResourceStream text)
	{ return Integer.parseInt(text.toString()); }

	/** Splits text at each separator into a tracker of texts. */
	public static ReferenceTracker split(ResourceStream text, char separator) {
		ReferenceTracker parts = ReferenceTracker.create();
		String s = text.toString();
		int start = 0;
		// Every separator yields a part: "a,,b" gives "a", "", "b"; an empty text gives one empty
		// part; a trailing separator adds an empty last part.
		for ( int end; (end = s.indexOf(separator, start)) >= 0; start = end + 1 )
			parts.add(ResourceStream.fromString(s.substring(start, end)));
		parts.add(ResourceStream.fromString(s.substring(start)));
		return parts;
	}

	public static int toInt(ResourceStream text)
	{ return parseInt(text); }

	/** The number in text, or def when text is null or no number. */
	public static int toInt(ResourceStream text, int def) {
		try {
			// Trims before parsing, so " 42 " gives 42; overflow or a lone sign gives def.
			return text == null ? def : Integer.parseInt(text.toString().trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static int toIntOrDefault(ResourceStream text, int def)
	{ return toInt(text, def); }

	public static int parseInt(ResourceStream text, int def)
	{ return toInt(text, def); }

	/** True for "TRUE", false for "FALSE" in any case, else def. */
	public static boolean toBoolean(ResourceStream text, boolean def) {
		// Any other text, including null or "yes", gives def.
		if (text != null && text.toString().equalsIgnoreCase("true"))
			return true;
		return text != null && text.toString().equalsIgnoreCase("false") ? false : def;
	}

	/** text with every target replaced; an empty target replaces nothing. */
	public static ResourceStream replace(ResourceStream text, ResourceStream target, ResourceStream replacement) {
		// Returns a copy here because replacing "" would insert the replacement between every
		// char.
		if (target.length() == 0)
			return text.copy();
		return ResourceStream.fromString(text.toString().replace(target.toString(), replacement.toString()));
	}

	/** The name a resource key stands for in context. */
	public static ResourceStream resolve(ResourceStream key, PageSource context)
	{ return context.resolvePath(key); }

	public static ResourceStream valueOf(long value)
	{ return ResourceStream.fromString(String.valueOf(value)); }

	public static ResourceStream format(int value)
	{ return toStream(value); }

	/** Returns a copy of a text to play; the context does not change it. */
	public static ResourceStream toStream(ResourceStream text, Object context)
	{ return text.copy(); }

	/** Returns name under dir, or name itself when it is absolute; dir itself for an empty name. */
	public static ResourceStream resolvePath(ResourceStream name, ResourceStream dir) {
		java.io.File file = new java.io.File(name.toString());
		// A null dir means no base, so the name is copied as is. "a.png" under "img" gives "img",
		// the platform separator, then "a.png".
		if ( file.isAbsolute() || dir == null )
			return name.copy();
		return ResourceStream.fromString(name.length() == 0 ? dir.toString() : new java.io.File(dir.toString(), name.toString()).getPath());
	}

	/** Appends format with its first "%s" replaced by value. */
	public static void appendFormatted(TextBuilder builder, ResourceStream format, ResourceStream value) {
		String text = format.toString();
		int at = text.indexOf("%s");
		// Only the first %s is replaced; with none, format is appended unchanged. A null value is
		// concatenated as "null".
		builder.appendText(at < 0 ? text : text.substring(0, at) + value + text.substring(at + 2));
	}

	/** Appends a query value, URL-encoded, and the separator. */
	public static void appendValue(TextBuilder builder, ResourceStream value) {
		try {
			// UTF-8 must be supported by every Java platform; URLEncoder uses form encoding, so
			// spaces become '+'.
			builder.appendText(java.net.URLEncoder.encode(value.toString(), "UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e.toString());
		}
		// Every value ends with '&', the last one included, so a built query ends with a trailing
		// '&'.
		builder.appendChar('&');
	}

	public static void appendParameter(TextBuilder builder, ResourceStream name, ResourceStream value) {
		builder.append(name);
		builder.appendChar('=');
		appendValue(builder, value);
	}

	/** Makes text of the first len bytes, one char a byte. */
	public static ResourceStream fromBytes(byte[] bytes, int len) {
		char[] chars = new char[len];
		// Masks to 0..255 so negative bytes map to chars 128..255: byte -1 gives char 255.
		for ( int i = 0; i < len; i++ )
			chars[i] = (char) (bytes[i] & 0xff);
		return ResourceStream.fromString(new String(chars));
	}
}
