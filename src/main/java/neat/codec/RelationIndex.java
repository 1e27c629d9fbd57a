/*
 * Keeps two independent one-to-one relations between ResourceStream values, each stored as a
 * forward and a reverse PooledHashtable, plus two ResourceStream copies set through setFirst and
 * setSecond. isFreeFirst and isFreeSecond both test and register a pair: they fail when either
 * side is already mapped, otherwise they record copies in both directions. Instances come from an
 * ObjectPool; reuse obtains the four tables and recycle deletes the stored copies and releases
 * every table before it goes back to its pool.
 */
package neat.codec;

import neat.system.ObjectPool;
import neat.system.Poolable;

public class RelationIndex
implements Poolable {
	private static ObjectPool pool;

	private ResourceStream first;
	private ResourceStream second;

	private PooledHashtable forwardFirst;
	private PooledHashtable reverseFirst;
	private PooledHashtable forwardSecond;
	private PooledHashtable reverseSecond;

	public RelationIndex() {
		first = null;
		second = null;
		forwardFirst = null;
		reverseFirst = null;
		forwardSecond = null;
		reverseSecond = null;
	}

	/**
	 * Deletes the previous copy before storing a copy of the argument, so the caller keeps its own
	 * object; passing null just clears the field.
	 */
	public void setFirst(ResourceStream first) {
		if ( this.first != null ) {
			this.first.delete();
			this.first = null;
		}

		if ( first != null )
			this.first = first.copy();
	}

	public ResourceStream getFirst()
	{ return first; }

	public void setSecond(ResourceStream second) {
		if ( this.second != null ) {
			this.second.delete();
			this.second = null;
		}

		if ( second != null )
			this.second = second.copy();
	}

	public ResourceStream getSecond()
	{ return second; }

	/**
	 * Returns true only when from has no forward mapping and to has no reverse mapping, storing
	 * fresh copies in both directions in that case; after that pre-check both puts insert new keys
	 * and return null.
	 */
	public boolean isFreeFirst(ResourceStream from, ResourceStream to) {
		if ( forwardFirst.get(from) != null || reverseFirst.get(to) != null )
			return false;

		if ( forwardFirst.put(from.copy(), to.copy()) != null )
			return false;

		if ( reverseFirst.put(to.copy(), from.copy()) != null )
			return false;

		return true;
	}

	/**
	 * Falls back to the key itself when it is unmapped, whereas lookupFirst returns null.
	 */
	public ResourceStream resolveFirst(ResourceStream key) {
		ResourceStream resolved = (ResourceStream) forwardFirst.get(key);
		if ( resolved == null )
			return key;

		return resolved;
	}

	public ResourceStream lookupFirst(ResourceStream key)
	{ return (ResourceStream) forwardFirst.get(key); }

	public boolean isFreeSecond(ResourceStream from, ResourceStream to) {
		if ( forwardSecond.get(from) != null || reverseSecond.get(to) != null )
			return false;

		if ( forwardSecond.put(from.copy(), to.copy()) != null )
			return false;

		if ( reverseSecond.put(to.copy(), from.copy()) != null )
			return false;

		return true;
	}

	/**
	 * Same fallback as resolveFirst, applied to the second relation.
	 */
	public ResourceStream resolveSecond(ResourceStream key) {
		ResourceStream resolved = (ResourceStream) forwardSecond.get(key);
		if ( resolved == null )
			return key;

		return resolved;
	}

	public ResourceStream lookupSecond(ResourceStream key)
	{ return (ResourceStream) forwardSecond.get(key); }


	public static RelationIndex obtain()
	{ return (RelationIndex) pool.acquire(); }

	public void delete()
	{ pool.release(this); }

	/**
	 * The tables are created here rather than in the constructor, which leaves them null, so each
	 * pooled use gets fresh tables.
	 */
	public void reuse() {
		forwardFirst = PooledHashtable.obtain();
		reverseFirst = PooledHashtable.obtain();
		forwardSecond = PooledHashtable.obtain();
		reverseSecond = PooledHashtable.obtain();		
	}

	public void recycle() {
		if ( first != null ) {
			first.delete();
			first = null;
		}

		if ( second != null ) {
			second.delete();
			second = null;
		}

		// releaseAll deletes any Deletable keys and values before each table is returned to its
		// pool.
		forwardFirst.releaseAll();
		forwardFirst.delete();
		forwardFirst = null;

		reverseFirst.releaseAll();
		reverseFirst.delete();
		reverseFirst = null;

		forwardSecond.releaseAll();
		forwardSecond.delete();
		forwardSecond = null;

		reverseSecond.releaseAll();
		reverseSecond.delete();
		reverseSecond = null;
	}

	private static String className = decode("").intern();

	static {
		pool = new ObjectPool(RelationIndex.class);
	}

	// Reverses the XOR masking of the stored string.
	private static String decode(String text)
	{
		char[] chars = text.toCharArray();
		for ( int i = 0; i < chars.length; i++ ) {
			int mask;
			switch ( i % 5 ) {
			case 0: mask = 124; break;
			case 1: mask = 46; break;
			case 2: mask = 75; break;
			case 3: mask = 77; break;
			default: mask = 35; break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars);
	}

	/**
	 * Turns a missing class into NoClassDefFoundError, an unchecked error.
	 */
	static Class loadClass(String name)
	{
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
