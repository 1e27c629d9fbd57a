/*
 * Implements a chained hash table that is itself drawn from an ObjectPool, whose chain entries are
 * pooled HashEntry objects, and whose live keys and open cursors are registered with a
 * ReferenceTracker. An instance needs one of the obtain factories, which acquire it from the pool
 * and size its bucket array, while reuse supplies a fresh tracker and recycle empties the buckets
 * and gives the tracker back. Public put and remove wrap the package-level putEntry and
 * removeEntry and add the tracker bookkeeping. The release methods also call delete on keys and
 * values that are Deletable. Custom serialization writes the pairs and rebuilds the bucket array
 * when read.
 */
package neat.codec;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import neat.system.Deletable;
import neat.system.ObjectPool;

/**
 * A pooled hash table whose entries are pooled as well and
 * whose keys and iterators are tracked by a reference tracker.
 */
public class PooledHashtable
extends PoolableObject {
	/**
	 * Shared by every instance, created in the static block; the obtain factories acquire from it
	 * and delete releases back to it.
	 */
	private static ObjectPool pool;

	/**
	 * Bucket array of collision chains; transient because readObject rebuilds it from the
	 * serialized pairs, and kept across pool recycling so initialize can reuse it when it is
	 * already large enough.
	 */
	private transient HashEntry[] table = null;
	private transient int count;
	/**
	 * Entry count at which the next new key triggers rehash, always derived as the array length
	 * times loadFactor, truncated.
	 */
	private int threshold;
	private float loadFactor;

	/**
	 * Records each key present in the table and each cursor handed out by iterator; obtained in
	 * reuse, emptied by clearTable and deleted in recycle.
	 */
	private ReferenceTracker references;

	/**
	 * The cursor is registered with the tracker before it is returned, so callers call delete on
	 * it when done, as releaseAll, clearEntries and hashCode do.
	 */
	public Cursor iterator() {
		HashIterator iter = HashIterator.create(this, references);
		references.track(iter);
		return iter;
	}

	public Object put(Object key, Object value)
	{
		// putEntry rejects null values, so it returns null only when it inserted a new key; the
		// key is tracked once, and replacing a value keeps the already tracked key.
		Object old = putEntry(key, value);
		if ( old == null )
			references.track(key);

		return old;
	}

	public Object remove(Object key)
	{
		Object value = removeEntry(key);
		if ( value != null )
			references.untrack(key);

		return value;
	}

	public Object removeAndRelease(Object key)
	{
		// Fetches the stored key instance equal to the argument, so the object deleted below is
		// the one the table held, not the caller's lookup key.
		Object realKey = findKey(key);
		if ( realKey == null )
			return null;

		Object value = removeEntry(realKey);
		if ( value != null ) {
			references.untrack(realKey);

			// Only the key is deleted here; the returned value stays with the caller.
			if ( realKey instanceof Deletable )
				((Deletable) realKey).delete();
		}

		return value;
	}

	/**
	 * Deletes both the stored value and the stored key when they are Deletable, and reports
	 * whether a pair was actually removed.
	 */
	public boolean removePair(Object key) {
		boolean success = false;

		Object realKey = findKey(key);
		if ( realKey != null  ) {
			Object value = removeEntry(realKey);
			if ( value != null ) {
				success = true;
				references.untrack(realKey);

				if ( value instanceof Deletable )
					((Deletable) value).delete();
				
				if ( realKey instanceof Deletable )
					((Deletable) realKey).delete();
			}
		}

		return success;		
	}

	/**
	 * The value is fetched before the cursor removes the entry, because removal returns the
	 * HashEntry to its pool; clearTable at the end also drops any entries the cursor did not
	 * remove and resets the tracker.
	 */
	public void releaseAll() {
		Cursor i = iterator();
		for ( ; i.hasNext(); ) {
			Object key = i.next();
			Object value = get(key);

			if ( value instanceof Deletable ) 
				((Deletable) value).delete();

			if ( i.canRemove() )
				i.remove();

			if ( key instanceof Deletable )
				((Deletable) key).delete();
		}
		
		i.delete();
		
		clearTable();
	}

	public Cursor keys()
	{ return iterator(); }

	public void clear()
	{ clearEntries(); }

	public Object keyOf(Object value)
	{ return getKeyByValue(value); }

	public void deleteAll()
	{ releaseAll(); }

	public static PooledHashtable create()
	{ return obtain(); }

	/**
	 * Like releaseAll but only keys are deleted, values are left to their owners, and remove is
	 * called without checking canRemove.
	 */
	public void clearEntries() {
		Cursor i = iterator();
		for ( ; i.hasNext(); ) {
			Object key = i.next();
			i.remove();

			if ( key instanceof Deletable )
				((Deletable) key).delete();
		}
		
		i.delete();
		
		clearTable();
	}

	/**
	 * Acquires from the pool and asks for 101 buckets, which gives a threshold of (int)(101 *
	 * 0.75) = 75.
	 */
	public static PooledHashtable obtain() {
		PooledHashtable tbl = (PooledHashtable) pool.acquire();
		tbl.initializeDefault();
		return tbl;
	}

	public static PooledHashtable obtainWithCapacity(int capacity)
	{
		PooledHashtable tbl = (PooledHashtable) pool.acquire();
		tbl.initialize(capacity, 0.75f);
		return tbl;
	}
	
	public static PooledHashtable obtainWithLoad(int capacity, float loadFactor)
	{
		PooledHashtable tbl = (PooledHashtable) pool.acquire();
		tbl.initialize(capacity, loadFactor);
		return tbl;
	}

	public void delete()
	{ pool.release(this); }

	/**
	 * Called when the pool hands an instance out again; each use gets a new ReferenceTracker.
	 */
	public void reuse() {
		super.reuse();
		references = ReferenceTracker.obtain();
	}

	public void recycle() {
		super.recycle();

		// clearTable calls references.clear, so it must run before the tracker is deleted and
		// nulled below.
		clearTable();

		references.delete();
		references = null;
	}
	
	/**
	 * Rejects a negative capacity or non-positive load factor, with messages prefixed from
	 * _strings, and turns a capacity of 0 into 1. An array left from an earlier use is kept when
	 * it is already long enough, and the threshold follows the array actually used: asking for 101
	 * with a kept array of 203 gives (int)(203 * 0.75) = 152.
	 */
	private void initialize(int initialCapacity, float loadFactor) {
		if ( initialCapacity < 0 )
			throw new IllegalArgumentException(_strings[1] + initialCapacity);
		if ( loadFactor <= 0 )
			throw new IllegalArgumentException(_strings[0] + loadFactor);
		if ( initialCapacity == 0 )
			initialCapacity = 1;

		this.loadFactor = loadFactor;

		if ( table == null ) 
			table = new HashEntry[initialCapacity];
		else if ( table.length < initialCapacity )
			table = new HashEntry[initialCapacity];
		else
			initialCapacity = table.length;
		
		threshold = (int) (initialCapacity * loadFactor);
	}

	private void initializeWithCapacity(int capacity)
	{
		initialize(capacity, 0.75f);
	}
	
	private void initializeDefault()
	{
		initialize(101, 0.75f);
	}
	
	// wrappers for the collection api.

	public int size()
	{ return count; }

	public boolean isEmpty()
	{ return count == 0; }

	/**
	 * Linear scan of every bucket from the last index down, returning the key of the first entry
	 * whose value equals the argument, or null when none matches or the argument is null.
	 */
	public Object getKeyByValue(Object value) {

		if ( value == null )
			return null;

		HashEntry tab[] = this.table;

		for ( int i = tab.length ; i-- > 0 ; ) {
			for ( HashEntry e = tab[i] ; e != null ; e = e.next )
				if ( e.value.equals(value) )
					return e.key;
		}

		return null;
	}

	/**
	 * Same scan as getKeyByValue, but a null argument throws NullPointerException instead of
	 * returning a result.
	 */
	public boolean containsValue(Object value) {
		if ( value == null )
			throw new NullPointerException();

		HashEntry tab[] = this.table;

		for ( int i = tab.length ; i-- > 0 ; ) {
			for ( HashEntry e = tab[i] ; e != null ; e = e.next )
				if ( e.value.equals(value) )
					return true;
		}

		return false;
	}

	public boolean contains(Object value)
	{ return containsValue(value); }

	public boolean containsKey(Object key)
	{ return findEntry(key) != null; }

	public Object get(Object key) {
		HashEntry entry = findEntry(key);
		if ( entry != null )
			return entry.value;

		return null;
	}

	/**
	 * Grows to 2n+1 buckets and relinks the existing HashEntry objects without allocating new
	 * ones: 101 buckets become 203 with threshold 152. Entries are pushed onto the head of their
	 * new bucket, so entries that share a bucket end up in reverse order.
	 */
	protected void rehash() {
		int oldCapacity = table.length;
		HashEntry[] oldTable = table;

		int newCapacity = oldCapacity * 2 + 1;

		HashEntry[] newTable = new HashEntry[newCapacity];

		threshold = (int) (newCapacity * loadFactor);
		table = newTable;

		for ( int i = oldCapacity; i-- > 0; ) {
			for ( HashEntry old = oldTable[i]; old != null; ) {
				HashEntry e = old;
				old = old.next;

				// Clearing the sign bit keeps the index non-negative when a hash code is negative.
				int index = (e.hash & 0x7FFFFFFF) % newCapacity;
				e.next = newTable[index];
				newTable[index] = e;
			}
		}
	}

	/**
	 * Compares the cached hash first, then identity, then equals; a null key throws
	 * NullPointerException from hashCode.
	 */
	private HashEntry findEntry(Object key) {

		HashEntry[] tbl = table;
		int hash = key.hashCode();

		int index = (hash & 0x7FFFFFFF) % tbl.length;
		for ( HashEntry entry = tbl[index]; entry != null; entry = entry.next ) {
			if ( (entry.hash == hash) ) {
				if ( (entry.key == key) )
					return entry;
				if ( entry.key.equals(key) )
					return entry;
			}
		}

		return null;
	}

	private Object findKey(Object key) {
		HashEntry entry = findEntry(key);
		if ( entry == null )
			return null;

		return entry.key;
	}

	Object putEntry(Object key, Object value) {

		// Makes sure the value is not null
		if ( value == null )
			throw new NullPointerException();

		// Makes sure the key is not already in the hashtable.
		HashEntry tbl[] = table;
		int hash = key.hashCode();
		int index = (hash & 0x7FFFFFFF) % tbl.length;
		HashEntry entry = tbl[index];
		for ( ; entry != null ; entry = entry.next ) {
			if ( (entry.hash == hash) && (entry.key == key || entry.key.equals(key)) ) {
				Object old = entry.value;
				entry.value = value;
				return old;
			}
		}

		// The growth check runs only after the search, so replacing a value never rehashes; with
		// threshold 75 the 76th new key rehashes first, and the bucket index is recomputed for the
		// new length.
		if ( count >= threshold ) {
			// Rehash the table if the threshold is reached
			rehash();
			tbl = table;
			index = (hash & 0x7FFFFFFF) % tbl.length;
		}

		// Creates the new entry.
		tbl[index] = HashEntry.create(hash, key, value, tbl[index]);
		count++;
		return null;
	}

	Object removeEntry(Object key) {
		HashEntry tbl[] = table;
		int hash = key.hashCode();
		int index = (hash & 0x7FFFFFFF) % tbl.length;
		HashEntry e = tbl[index];
		HashEntry prev = null;

		while ( e != null ) {
			if ( (e.hash == hash) && (e.key == key || e.key.equals(key)) ) {
				if ( prev != null )
					prev.next = e.next;
				else
					tbl[index] = e.next;

				count--;
				// The value is read before e.delete() hands the entry back to its pool.
				Object oldvalue = e.value;
				e.delete();
				return oldvalue;
			}

			prev = e;
			e = e.next;
		}

		return null;
	}

	/**
	 * Deletes every chain entry back to its pool but keeps the array itself, so a later initialize
	 * can reuse it; count and the tracker are reset as well.
	 */
	public void clearTable() {
		HashEntry tbl[] = table;

		for ( int index = tbl.length ; --index >= 0 ; ) {
			HashEntry entry = tbl[index];
			while ( entry != null ) {
				HashEntry next = entry.next;
				entry.delete();
				entry = next;
			}

			tbl[index] = null;
		}

		count = 0;
		references.clear();
	}

	public String toString() {

		final int max = size() - 1;
		StringBuffer buf = new StringBuffer();

		return buf.toString();
	}

	public boolean equals(Object o) {
		if ( o == this )
			return true;

		return false;
	}

	/**
	 * Sums the hash codes of the keys only, through a tracked cursor that is deleted afterwards.
	 */
	public int hashCode() {
		int hashval = 0;

		Cursor i = iterator();
		for ( ; i.hasNext(); )
			hashval += i.next().hashCode();

		i.delete();
		return hashval;
	}
	
    /**
     * The stream order here, default fields, then array length, then count, then key/value pairs
     * from the last bucket down, must match what readObject reads.
     */
    private void writeObject(ObjectOutputStream s)
    throws IOException {
        // Write out the threshold, load factor and reference tracker
        s.defaultWriteObject();

        // Write out the length and count of elements
        s.writeInt(table.length);
        s.writeInt(count);

        // Write out element keys and values
        for ( int index = table.length-1; index >= 0; index-- ) {
            HashEntry entry = table[index];

            while ( entry != null ) {
                s.writeObject(entry.key);
                s.writeObject(entry.value);
                entry = entry.next;
            }
        }
    }
    

    private void readObject(ObjectInputStream s)
    throws IOException, ClassNotFoundException
    {
        // Read in the threshold, load factor and reference tracker
        s.defaultReadObject();

        // Read the original length of the array and number of elements
        int origlength = s.readInt();
        int elements = s.readInt();

        // Compute new size with a bit of room 5% to grow but
        // no larger than the original size. Make the length
        // odd if it's large enough, this helps distribute the
        // entries.  Guard against the length ending up zero, that's
        // not valid.
        int length = (int)(elements * loadFactor) + (elements / 20) + 3;
        if ( length > elements && (length&1) == 0 )
            length--;
        
        if ( origlength > 0 && length > origlength )
            length = origlength;

        table = new HashEntry[length];
        count = 0;

        // Read all the key/value objects
        for ( ; elements > 0; elements-- ) {
            Object key = s.readObject();
            Object value = s.readObject();

            // Reinserts through put, which also tracks each key in the tracker restored above and
            // rehashes whenever the computed length proves too small.
            put(key, value);
        }
    }
    
	private static String[] _strings;
	static {
		// _strings[0] and _strings[1] prefix the exception messages in initialize; the pool is
		// created after the array is stored.
		String[] arr = new String[3];
		arr[0] = decode("").intern();
		arr[1] = decode("").intern();
		arr[2] = decode("").intern();

		_strings = arr;
		
		pool = new ObjectPool(PooledHashtable.class);
	}

	// Reverses the XOR masking of the stored strings.
	private static String decode(String text)
	{
		char[] chars = text.toCharArray();
		for ( int i = 0; i < chars.length; i++ ) {
			int mask;
			// Each character is XORed with a mask chosen by its position modulo 5, so applying
			// decode twice returns the input.
			switch ( i % 5 ) {
			case 0: mask = 73; break;
			case 1: mask = 99; break;
			case 2: mask = 74; break;
			case 3: mask = 40; break;
			default: mask = 35; break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars);
	}

	/**
	 * Turns a missing class into NoClassDefFoundError, an unchecked error, so callers need no
	 * checked-exception handling.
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
