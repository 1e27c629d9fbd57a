/*
 * Keeps a reusable Node that owns three SceneNode slots and five int counters, with every instance
 * coming from and going back to one static ObjectPool. obtain hands out an instance and release
 * returns it. reuse runs the base reset first and then zeroes the counters, while recycle deletes
 * and nulls each filled slot before the base recycle.
 */
package app.pool2;

import neat.dump.Node;
import neat.dump.SceneNode;
import neat.system.ObjectPool;

public class PooledBatch extends Node {

	private static String poolClassName;
	private static Class poolClass;
	private static ObjectPool pool;

	public SceneNode slotA = null;

	public int countA;
	public int countB;
	public int countC;

	public SceneNode slotB = null;

	public int countD;
	public int countE;

	public SceneNode slotC = null;



	public static Node newShadow() {
		return (Node)pool.obtain();
	}

	public static PooledBatch obtain() {
		return (PooledBatch)pool.obtain();
	}

	public void release() {
		pool.free(this);
	}

	public void reuse() {

		super.reuse();

		 countA = 0;
		 countB = 0;
		 countC = 0;
		 countD = 0;
		 countE = 0;
	}

	public void recycle() {

		if(slotA != null) {
			// Nulling right after delete makes a repeated recycle skip this slot instead of
			// deleting it twice.
			slotA.delete();
			slotA = null;
		}
		if(slotB != null) {
			slotB.delete();
			slotB = null;
		}
		if(slotC != null) {
			slotC.delete();
			slotC = null;
		}
		super.recycle();
	}

	//
	//  Class Loading
	//

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	//
	//  Static Initializer Block
	//

	// Decodes the pooled class name, then creates the pool for that class
	static {
		poolClassName = new String(
			decode(new char[] {}, 47, 61, 83, 26, 103)
			).intern();
		// The pool is built from the class literal, so it does not depend on the decoded
		// poolClassName.
		pool = new ObjectPool(PooledBatch.class);
	}

	//
	//  Decoder
	//

	static char[] decode(char[] enc, int key0, int key1, int key2, int key3, int key4) {
		// Each char is XORed with one of five keys, cycling by position
		for (int i = 0; i < enc.length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = key0; break;
				case 1: key = key1; break;
				case 2: key = key2; break;
				case 3: key = key3; break;
				default: key = key4; break;
			}
			enc[i] = (char)(enc[i] ^ key);
		}
		return enc;
	}
}
