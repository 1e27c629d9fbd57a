package app.scene.model;

import neat.codec.ResourceStream;
import neat.dump.NodeLoader;
import neat.dump.Node;
import neat.system.ObjectPool;

/**
 * The player's settings file: its path under the settings directory, where it is read from once storage has loaded the directory.
 */
public class SettingsFile extends Node {
	private static ObjectPool pool = new ObjectPool(SettingsFile.class);

	public ResourceStream path = null;

	public static Node newShadow() {
		return (Node) pool.obtain();
	}

	/** Returns a copy of the settings read from the file, or null. */
	public Node resolve() {
		// A null path or a node not found gives null; a found node is copied, so the caller never
		// holds the loaded one.
		Node node = path == null ? null : NodeLoader.find(path);
		return node == null ? null : NodeLoader.copy(node);
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		if (path != null) {
			path.delete();
			path = null;
		}		super.recycle();
	}
}
