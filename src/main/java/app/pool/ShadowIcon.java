/*
 * Pooled recyclable object that owns one scene handle and builds its scene through
 * IconScenes.createScene. Instances come from and return to one class-wide ObjectPool, and recycle
 * deletes the handle if set, nulls it, then runs the base teardown.
 */
package app.pool;

import app.IconScenes;
import app.core.Scene;
import engine.scene.base.RecyclableBase;
import neat.dump.Node;
import neat.dump.SceneNode;
import neat.system.ObjectPool;

public class ShadowIcon extends RecyclableBase {
	private static ObjectPool pool;
	public SceneNode glyphHandle = null;

	/**
	 * Returns whatever IconScenes.createScene gives; the result is not stored in glyphHandle.
	 */
	public Scene createHandle() {
		return IconScenes.createScene();
	}

	public void release() {
		pool.release(this);
	}

	public static Node newShadow() {
		return (Node) pool.obtain();
	}

	public static ShadowIcon obtain() {
		return (ShadowIcon) pool.obtain();
	}

	@Override
	public void reuse() {
		super.reuse();
	}

	@Override
	public void recycle() {
		// Guarded so an unset handle is skipped, and nulled so a second recycle deletes nothing.
		if (glyphHandle != null) {
			glyphHandle.delete();
			glyphHandle = null;
		}
		super.recycle();
	}

	/**
	 * Converts the checked ClassNotFoundException into an unchecked Error with the same message.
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
			// Example: index 4 falls to the default branch, so that char is XORed with 71.
			switch (index % 5) {
				case 0:
					key = 9;
					break;
				case 1:
					key = 19;
					break;
				case 2:
					key = 97;
					break;
				case 3:
					key = 36;
					break;
				default:
					key = 71;
					break;
			}
			data[index] = (char) (data[index] ^ key);
			index++;
		}
		poolClassName = new String(data).intern();
		pool = new ObjectPool(ShadowIcon.class);
	}
}
