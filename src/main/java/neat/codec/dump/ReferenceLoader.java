package neat.codec.dump;

import neat.codec.Primitives;
import neat.codec.ReferenceTracker;
import neat.codec.ResourceStream;
import neat.dump.NodeLoader;
import neat.system.ObjectPool;
import neat.system.Poolable;
import neat.system.audio.StorageService;

/**
 * Reads a reference list: the node text file at a path under a directory.
 */
public class ReferenceLoader implements Poolable {
	private static ObjectPool pool = new ObjectPool(ReferenceLoader.class);

	public static ReferenceLoader obtain() {
		return (ReferenceLoader) pool.obtain();
	}

	/** Returns the node of the file in a new tracker; empty when the file cannot be read. */
	public ReferenceTracker load(StorageService storage, ResourceStream dir, ResourceStream path) {
		ReferenceTracker nodes = ReferenceTracker.obtain();
		ResourceStream file = Primitives.resolvePath(path, dir);
		ResourceStream text = storage.read(file);
		// An unreadable file yields an empty tracker rather than null.
		if (text != null) {
			NodeLoader loader = NodeLoader.obtain();
			try {
				nodes.add(loader.load(null, text, file));
			} catch (RuntimeException e) {
				nodes.delete();
				file.delete();
				throw e;
			} finally {
				loader.delete();
				text.delete();
			}
		}
		// Reached only after a successful read or an unreadable file.
		file.delete();
		return nodes;
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
	}

	public void recycle() {
	}
}
