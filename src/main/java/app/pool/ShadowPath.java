/*
 * Pooled node owning three resource streams and a closed flag. reuse runs the base reset and
 * clears closed, while recycle deletes and nulls each stream still set before the base teardown.
 * Instances come from and return to one class-wide ObjectPool.
 */
package app.pool;

import neat.codec.ResourceStream;
import neat.dump.Node;
import neat.system.ObjectPool;

public class ShadowPath extends Node {
	private static ObjectPool pool;
	public ResourceStream startLink = null;
	public ResourceStream endLink = null;
	/**
	 * A plain flag: reuse sets it to false and recycle leaves it alone.
	 */
	public boolean closed;
	public ResourceStream cornerLink = null;

	/**
	 * Returns this instance to the shared pool.
	 */
	public void release() {
		pool.release(this);
	}

	public static Node newShadow() {
		return (Node) pool.obtain();
	}

	public static ShadowPath obtain() {
		return (ShadowPath) pool.obtain();
	}

	@Override
	public void reuse() {
		super.reuse();
		closed = false;
	}

	@Override
	public void recycle() {
		// Streams are released in the order start, end, corner, each only if set, and nulled so a
		// repeated recycle skips them.
		if (startLink != null) {
			startLink.delete();
			startLink = null;
		}
		if (endLink != null) {
			endLink.delete();
			endLink = null;
		}
		if (cornerLink != null) {
			cornerLink.delete();
			cornerLink = null;
		}
		super.recycle();
	}

	/**
	 * Missing classes become an unchecked NoClassDefFoundError.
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
			// Example: index 8 gives 8 % 5 = 3, so that char is XORed with 116.
			switch (index % 5) {
				case 0:
					key = 96;
					break;
				case 1:
					key = 109;
					break;
				case 2:
					key = 118;
					break;
				case 3:
					key = 116;
					break;
				default:
					key = 62;
					break;
			}
			data[index] = (char) (data[index] ^ key);
			index++;
		}
		poolClassName = new String(data).intern();
		pool = new ObjectPool(ShadowPath.class);
	}
}
