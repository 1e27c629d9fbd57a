/*
 * Collects text, numbers and characters in one StringBuffer and turns the result into a
 * ResourceStream; most appenders hand on to appendText, appendInt or appendChar. Builders come
 * from a shared pool: build() leaves the buffer as it is for more appending, buildAndDelete()
 * builds and then releases, and recycle() clears the buffer so a reused builder starts empty.
 */
package neat.codec;

import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * A pooled text buffer that builds {@link ResourceStream}s.
 */
public class TextBuilder
implements Poolable {
	private static ObjectPool pool = new ObjectPool(TextBuilder.class);

	private final StringBuffer buffer = new StringBuffer();

	public static TextBuilder obtain()
	{ return (TextBuilder) pool.obtain(); }

	public static TextBuilder create()
	{ return obtain(); }

	public void append(ResourceStream text)
	{ buffer.append(text.toString()); }

	public void appendText(String text)
	{ buffer.append(text); }

	public void appendStream(ResourceStream text)
	{ append(text); }

	public void appendLong(long value)
	{ buffer.append(value); }

	public void appendString(String text)
	{ appendText(text); }

	public void append(int value)
	{ appendInt(value); }

	public int length()
	{ return buffer.length(); }

	public char charAt(int index)
	{ return buffer.charAt(index); }

	public void appendInt(int value)
	{ buffer.append(value); }

	public void appendNumber(int value)
	{ appendInt(value); }

	public void appendChar(char c)
	{ buffer.append(c); }

	public void append(char c)
	{ appendChar(c); }

	/**
	 * A length below length() drops the tail; a larger one pads with null characters.
	 */
	public void setLength(int length)
	{ buffer.setLength(length); }

	public ResourceStream build()
	{ return ResourceStream.fromString(buffer.toString()); }

	public ResourceStream toStream()
	{ return build(); }

	/** Builds the text and gives this builder back to its pool. */
	public ResourceStream buildAndDelete() {
		// Building has to come before delete(), since recycle() empties the buffer that build()
		// reads.
		ResourceStream text = build();
		delete();
		return text;
	}

	public void delete()
	{ pool.release(this); }

	public void reuse() {
	}

	public void recycle()
	{ buffer.setLength(0); }
}
