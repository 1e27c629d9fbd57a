/*
 * Pooled, immutable handle wrapping a String: each factory method and copy variant takes a fresh
 * handle from the shared pool, and delete gives it back. Derived texts from trim, substring and
 * tail are new handles that the caller deletes. Equality and hashing go by the text, so handles
 * with equal text act as one key.
 */
package neat.codec;

import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * A pooled, immutable piece of text. Every handle obtained from a factory
 * or a copy is given back with delete().
 */
public class ResourceStream
implements Poolable {
	private static ObjectPool pool = new ObjectPool(ResourceStream.class);

	private String text;

	public static ResourceStream fromString(String text) {
		ResourceStream rs = (ResourceStream) pool.obtain();
		rs.text = text;
		return rs;
	}

	public static ResourceStream of(String text)
	{ return fromString(text); }

	public static ResourceStream create(String text)
	{ return fromString(text); }

	public static ResourceStream valueOf(String text)
	{ return fromString(text); }

	public static ResourceStream obtain(String text)
	{ return fromString(text); }

	public static ResourceStream empty()
	{ return fromString(""); }

	/**
	 * The new handle shares the same immutable String, so no chars are copied.
	 */
	public ResourceStream copy()
	{ return fromString(text); }

	/**
	 * Returns this very handle, not a new one, so there is no separate handle to delete.
	 */
	public ResourceStream asStream()
	{ return this; }

	public ResourceStream duplicate()
	{ return copy(); }

	public ResourceStream createView()
	{ return copy(); }

	public ResourceStream open()
	{ return copy(); }

	public int length()
	{ return text.length(); }

	/**
	 * Counts two bytes per char, the size of a Java char.
	 */
	public int memorySize()
	{ return text.length() * 2; }

	public char charAt(int index)
	{ return text.charAt(index); }

	/**
	 * Copies the chars from srcBegin to srcEnd, as 8-bit bytes, into dst
	 * from dstBegin on, and returns the index after the last byte written.
	 */
	public int getBytes(int srcBegin, int srcEnd, byte[] dst, int dstBegin) {
		// Each char is cast to byte, which keeps its low 8 bits; copying chars 2 to 5 into dst
		// from 10 writes dst[10..12] and returns 13.
		for ( int i = srcBegin; i < srcEnd; i++ )
			dst[dstBegin++] = (byte) text.charAt(i);
		return dstBegin;
	}

	public boolean contains(ResourceStream text)
	{ return this.text.indexOf(text.text) >= 0; }

	public int indexOf(ResourceStream text)
	{ return this.text.indexOf(text.text); }

	public int indexOfFrom(ResourceStream text, int from)
	{ return this.text.indexOf(text.text, from); }

	public int indexOf(char c, int from)
	{ return text.indexOf(c, from); }

	public ResourceStream trim()
	{ return fromString(text.trim()); }

	public int lastIndexOf(char c)
	{ return text.lastIndexOf(c); }

	public ResourceStream substring(int begin, int end)
	{ return fromString(text.substring(begin, end)); }

	/** Returns the text from index on. */
	public ResourceStream tail(int index)
	{ return fromString(text.substring(index)); }

	public ResourceStream substringFrom(int index)
	{ return tail(index); }

	/**
	 * Compares the wrapped text, so different handles are equal when their text matches; anything
	 * that is not a ResourceStream is unequal.
	 */
	public boolean equals(Object o) {
		if ( o == this )
			return true;
		if ( !(o instanceof ResourceStream) )
			return false;
		return text.equals(((ResourceStream) o).text);
	}

	public int hashCode()
	{ return text.hashCode(); }

	public String toString()
	{ return text; }

	public void delete()
	{ pool.release(this); }

	public void reuse() {
	}

	/**
	 * Clears the text so a pooled handle keeps no string reachable.
	 */
	public void recycle()
	{ text = null; }
}
