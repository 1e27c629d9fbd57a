/*
 * Pooled recyclable object owning eleven resource streams, with its scene built by
 * StyleScenes.createScene. reuse only forwards to the base, and recycle deletes and nulls each
 * stream still set before calling the base recycle. One class-wide ObjectPool, created in the
 * static initializer, hands out instances through obtain and newShadow and takes them back through
 * release.
 */
package app.pool;

import app.StyleScenes;
import app.core.Scene;
import engine.scene.base.RecyclableBase;
import neat.codec.ResourceStream;
import neat.dump.Node;
import neat.system.ObjectPool;

public class ShadowStyle extends RecyclableBase {
	private static ObjectPool pool;
	public ResourceStream fontLink = null;
	public ResourceStream colorLink = null;
	public ResourceStream borderLink = null;
	public ResourceStream paddingLink = null;
	public ResourceStream marginLink = null;
	public ResourceStream backgroundLink = null;
	public ResourceStream shadowLink = null;
	public ResourceStream iconLink = null;
	public ResourceStream textLink = null;
	public ResourceStream lineLink = null;
	public ResourceStream effectLink = null;

	/**
	 * Builds a scene through StyleScenes.createScene without keeping a reference to it.
	 */
	public Scene createHandle() {
		return StyleScenes.createScene();
	}

	/**
	 * Returns this instance to the shared pool.
	 */
	public void release() {
		pool.release(this);
	}

	public static Node newShadow() {
		return (Node) pool.obtain();
	}

	public static ShadowStyle obtain() {
		return (ShadowStyle) pool.obtain();
	}

	@Override
	public void reuse() {
		super.reuse();
	}

	@Override
	public void recycle() {
		// Deletion order differs from field order: iconLink and textLink are released before
		// backgroundLink and shadowLink. Each field is null-checked, so unset ones are skipped,
		// and nulled, so a repeated recycle deletes nothing twice.
		if (fontLink != null) {
			fontLink.delete();
			fontLink = null;
		}
		if (colorLink != null) {
			colorLink.delete();
			colorLink = null;
		}
		if (borderLink != null) {
			borderLink.delete();
			borderLink = null;
		}
		if (paddingLink != null) {
			paddingLink.delete();
			paddingLink = null;
		}
		if (marginLink != null) {
			marginLink.delete();
			marginLink = null;
		}
		if (iconLink != null) {
			iconLink.delete();
			iconLink = null;
		}
		if (textLink != null) {
			textLink.delete();
			textLink = null;
		}
		if (backgroundLink != null) {
			backgroundLink.delete();
			backgroundLink = null;
		}
		if (shadowLink != null) {
			shadowLink.delete();
			shadowLink = null;
		}
		if (lineLink != null) {
			lineLink.delete();
			lineLink = null;
		}
		if (effectLink != null) {
			effectLink.delete();
			effectLink = null;
		}
		// Base teardown runs only after all eleven streams are released.
		super.recycle();
	}

	/**
	 * Missing classes surface as an unchecked NoClassDefFoundError carrying the original message.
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
			// Example: index 9 gives 9 % 5 = 4, so that char takes the default key 40.
			switch (index % 5) {
				case 0:
					key = 57;
					break;
				case 1:
					key = 96;
					break;
				case 2:
					key = 85;
					break;
				case 3:
					key = 76;
					break;
				default:
					key = 40;
					break;
			}
			data[index] = (char) (data[index] ^ key);
			index++;
		}
		poolClassName = new String(data).intern();
		// The pool exists once class initialization completes.
		pool = new ObjectPool(ShadowStyle.class);
	}
}
