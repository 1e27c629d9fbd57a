/*
 * Keeps a reusable Node holding only plain int and float state, with instances drawn from and
 * returned to one static ObjectPool. obtain and newShadow take from the pool, and release gives
 * the instance back. reuse restores fixed start values after the base reset, and recycle has no
 * slots of its own to free, so it only passes on to the base recycle.
 */
package app.pool2;

import neat.dump.Node;
import neat.system.ObjectPool;

public class PooledTransform extends Node {

	private static String poolClassName;
	private static Class poolClass;
	private static ObjectPool pool;

	public int count;

	public float ratioA;
	public float ratioB;

	public float ratioC;
	public float ratioD;
	public float ratioE;
	public float ratioF;


	public int countA;
	public int countB;


	public static Node newShadow() {
		return (Node)pool.obtain();
	}

	public static PooledTransform obtain() {
		return (PooledTransform)pool.obtain();
	}

	public void release() {
		pool.free(this);
	}

	public void reuse() {

		super.reuse();

		 // Start values are not all zero: count becomes 1000 and ratioA, ratioB and ratioF become
		 // 1, while ratioC, ratioD, ratioE and both counters become 0.
		 count = 1000;
		 ratioA = 1;
		 ratioB = 1;
		 ratioC = 0.0f;
		 ratioD = 0.0f;
		 ratioE = 0.0f;
		 ratioF = 1;
		 countA = 0;
		 countB = 0;
	}

	public void recycle() {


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
			decode(new char[] {}, 20, 28, 2, 35, 42)
			).intern();
		pool = new ObjectPool(PooledTransform.class);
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
