/*
 * Pooled node holding one scene handle and five integer positions. reuse resets the three index
 * fields to -1 and both offsets to 0, while recycle deletes the handle if set, nulls it, then runs
 * the base teardown. Instances pass through one class-wide ObjectPool.
 */
package app.pool;

import neat.dump.Node;
import neat.dump.SceneNode;
import neat.system.ObjectPool;

public class ShadowRange extends Node {
	private static ObjectPool pool;
	public SceneNode rangeHandle = null;
	public int startIndex;
	public int endIndex;
	public int startOffset;
	public int endOffset;
	public int anchorIndex;

	/**
	 * Returns this instance to the shared pool.
	 */
	public void release() {
		pool.release(this);
	}

	public static Node newShadow() {
		return (Node) pool.obtain();
	}

	public static ShadowRange obtain() {
		return (ShadowRange) pool.obtain();
	}

	@Override
	public void reuse() {
		super.reuse();
		// Indices reset to -1 rather than 0, so after reuse a reset range differs from one whose
		// startIndex is 0.
		startIndex = -1;
		endIndex = -1;
		startOffset = 0;
		endOffset = 0;
		anchorIndex = -1;
	}

	@Override
	public void recycle() {
		// Guarded delete plus nulling lets recycle run twice without deleting the handle again.
		if (rangeHandle != null) {
			rangeHandle.delete();
			rangeHandle = null;
		}
		super.recycle();
	}

	/**
	 * Converts a missing class into NoClassDefFoundError with the same message.
	 */
	static Class loadClass(String classPath) {
		try {
			return Class.forName(classPath);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	private static Class poolClass;
	private static String poolClassName;

	static {
		char[] data = "".toCharArray();
		int length = data.length;
		int index = 0;
		// XOR-decode the class name with a key that cycles through five values
		while (index < length) {
			int key;
			// Example: index 0 gives 0 % 5 = 0, so that char is XORed with 54.
			switch (index % 5) {
				case 0:
					key = 54;
					break;
				case 1:
					key = 121;
					break;
				case 2:
					key = 53;
					break;
				case 3:
					key = 28;
					break;
				default:
					key = 95;
					break;
			}
			data[index] = (char) (data[index] ^ key);
			index++;
		}
		poolClassName = new String(data).intern();
		pool = new ObjectPool(ShadowRange.class);
	}
}
