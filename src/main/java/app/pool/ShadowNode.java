/*
 * Pooled recyclable object that owns a data node, a resource stream, a scene handle, an anchor and
 * an overlay, with its scene built by NodeScenes.createScene. In recycle the base recycle runs
 * first, then each owned object is deleted if set and its field nulled, the reverse order from the
 * other pooled types in this package. reuse only forwards to the base, and one static ObjectPool
 * supplies and takes back every instance.
 */
package app.pool;

import app.NodeScenes;
import app.core.Scene;
import engine.scene.base.RecyclableBase;
import neat.codec.ResourceStream;
import neat.codec.dump.DataNode;
import neat.dump.Node;
import neat.dump.SceneNode;
import neat.system.ObjectPool;

public class ShadowNode extends RecyclableBase {
	private static ObjectPool pool;
	public DataNode body = null;
	public ResourceStream primaryLink = null;
	public SceneNode handle = null;
	/**
	 * ShadowAnchor and ShadowOverlay resolve without imports, so they live in this package;
	 * recycle calls delete on them like on the other owned fields.
	 */
	public ShadowAnchor anchor = null;
	public ShadowOverlay overlay = null;

	/**
	 * Builds a scene through NodeScenes.createScene; the result is not stored on this object.
	 */
	public Scene createHandle() {
		return NodeScenes.createScene();
	}

	public void release() {
		pool.release(this);
	}

	public static Node newShadow() {
		return (Node) pool.obtain();
	}

	public static ShadowNode obtain() {
		return (ShadowNode) pool.obtain();
	}

	@Override
	public void reuse() {
		super.reuse();
	}

	@Override
	public void recycle() {
		// The base recycle runs before the owned objects are released.
		super.recycle();
		// Each field is deleted only when set and then nulled, so a second recycle deletes nothing
		// again.
		if (body != null) {
			body.delete();
			body = null;
		}
		if (primaryLink != null) {
			primaryLink.delete();
			primaryLink = null;
		}
		if (handle != null) {
			handle.delete();
			handle = null;
		}
		if (anchor != null) {
			anchor.delete();
			anchor = null;
		}
		if (overlay != null) {
			overlay.delete();
			overlay = null;
		}
	}

	/**
	 * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError with the same message.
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
			// Example: index 2 gives 2 % 5 = 2, so that char is XORed with 82.
			switch (index % 5) {
				case 0:
					key = 97;
					break;
				case 1:
					key = 125;
					break;
				case 2:
					key = 82;
					break;
				case 3:
					key = 94;
					break;
				default:
					key = 21;
					break;
			}
			data[index] = (char) (data[index] ^ key);
			index++;
		}
		poolClassName = new String(data).intern();
		pool = new ObjectPool(ShadowNode.class);
	}
}
