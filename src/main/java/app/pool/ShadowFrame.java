/*
 * Pooled node that owns two scene handles and two resource streams, taking instances from one
 * static ObjectPool shared by the class and returning them to it through release. recycle deletes
 * each owned object that is still set and nulls its field before the base Node teardown, while
 * reuse adds nothing to the base reset. The static initializer creates the pool, so it must finish
 * before obtain, newShadow or release can work.
 */
package app.pool;

import neat.codec.ResourceStream;
import neat.dump.Node;
import neat.dump.SceneNode;
import neat.system.ObjectPool;

public class ShadowFrame extends Node {
	private static ObjectPool pool;
	public SceneNode topHandle = null;
	public SceneNode bottomHandle = null;
	public ResourceStream leftLink = null;
	public ResourceStream rightLink = null;

	/**
	 * Hands this instance back to the class-wide pool rather than discarding it.
	 */
	public void release() {
		pool.release(this);
	}

	/**
	 * Draws from the same pool as obtain and only differs in returning the base Node type.
	 */
	public static Node newShadow() {
		return (Node) pool.obtain();
	}

	public static ShadowFrame obtain() {
		return (ShadowFrame) pool.obtain();
	}

	@Override
	public void reuse() {
		super.reuse();
	}

	@Override
	public void recycle() {
		// Nulling each field after delete means a repeated recycle finds nothing left and never
		// deletes the same object twice.
		if (topHandle != null) {
			topHandle.delete();
			topHandle = null;
		}
		if (bottomHandle != null) {
			bottomHandle.delete();
			bottomHandle = null;
		}
		if (leftLink != null) {
			leftLink.delete();
			leftLink = null;
		}
		if (rightLink != null) {
			rightLink.delete();
			rightLink = null;
		}
		super.recycle();
	}

	/**
	 * Wraps the checked ClassNotFoundException in NoClassDefFoundError, an unchecked Error,
	 * keeping only the message.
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
			switch (index % 5) {
				case 0:
					key = 70;
					break;
				case 1:
					key = 61;
					break;
				case 2:
					key = 82;
					break;
				case 3:
					key = 16;
					break;
				default:
					key = 27;
					break;
			}
			// The key comes from the index modulo 5: index 7 gives 7 % 5 = 2, so that char is
			// XORed with 82, and the cycle restarts every five chars.
			data[index] = (char) (data[index] ^ key);
			index++;
		}
		poolClassName = new String(data).intern();
		// The pool is created only after the name is built.
		pool = new ObjectPool(ShadowFrame.class);
	}
}
