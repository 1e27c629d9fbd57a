/*
 * Pooled node holding a set of integer layout values, a visibility flag and five scene handles,
 * drawn from and returned to one class-wide ObjectPool. The two lifecycle hooks split the cleanup:
 * reuse runs the base reset and then sets every integer field to 0 and visible to false, while
 * recycle deletes and nulls each handle that is still set before the base teardown. Neither hook
 * touches the other's fields, so handles survive reuse and numbers survive recycle.
 */
package app.pool;

import neat.dump.Node;
import neat.dump.SceneNode;
import neat.system.ObjectPool;

public class ShadowGrid extends Node {
	private static ObjectPool pool;
	public int rowStart;
	public int columnStart;
	public SceneNode headerHandle = null;
	public int rowSpan;
	public int columnSpan;
	public SceneNode cellHandle = null;
	public int gapStart;
	public int gapEnd;
	public SceneNode gapHandle = null;
	public int padStart;
	public int padEnd;
	public SceneNode marginHandle = null;
	public int marginStart;
	public int marginEnd;
	public int insetStart;
	public int insetEnd;
	public int offsetStart;
	public int offsetEnd;
	public SceneNode footerHandle = null;
	public int widthHint;
	public int heightHint;
	public boolean visible;

	/**
	 * Returns this instance to the shared pool.
	 */
	public void release() {
		pool.release(this);
	}

	public static Node newShadow() {
		return (Node) pool.obtain();
	}

	public static ShadowGrid obtain() {
		return (ShadowGrid) pool.obtain();
	}

	@Override
	public void reuse() {
		super.reuse();
		// Handle fields are left alone here; only recycle deletes and clears them.
		rowStart = 0;
		columnStart = 0;
		rowSpan = 0;
		columnSpan = 0;
		gapStart = 0;
		gapEnd = 0;
		padStart = 0;
		padEnd = 0;
		marginStart = 0;
		marginEnd = 0;
		insetStart = 0;
		insetEnd = 0;
		offsetStart = 0;
		offsetEnd = 0;
		widthHint = 0;
		heightHint = 0;
		visible = false;
	}

	@Override
	public void recycle() {
		// Handles are torn down in field order, each only if set, and nulled so a second recycle
		// skips them.
		if (headerHandle != null) {
			headerHandle.delete();
			headerHandle = null;
		}
		if (cellHandle != null) {
			cellHandle.delete();
			cellHandle = null;
		}
		if (gapHandle != null) {
			gapHandle.delete();
			gapHandle = null;
		}
		if (marginHandle != null) {
			marginHandle.delete();
			marginHandle = null;
		}
		if (footerHandle != null) {
			footerHandle.delete();
			footerHandle = null;
		}
		// Base teardown runs after all five handles are gone.
		super.recycle();
	}

	/**
	 * Turns a missing class into an unchecked NoClassDefFoundError carrying the original message.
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
			// Example: index 3 gives 3 % 5 = 3, so that char is XORed with 127; index 5 starts the
			// cycle again with 123.
			switch (index % 5) {
				case 0:
					key = 123;
					break;
				case 1:
					key = 63;
					break;
				case 2:
					key = 126;
					break;
				case 3:
					key = 127;
					break;
				default:
					key = 103;
					break;
			}
			data[index] = (char) (data[index] ^ key);
			index++;
		}
		poolClassName = new String(data).intern();
		// The pool exists once class initialization completes.
		pool = new ObjectPool(ShadowGrid.class);
	}
}
