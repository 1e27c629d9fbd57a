package neat.codec.dump;

import neat.codec.ReferenceTracker;
import neat.codec.ResourceStream;
import neat.dump.NodeLoader;
import neat.system.ObjectPool;
import neat.system.Poolable;
import neat.system.audio.AudioEngine;

/**
 * Reads node texts into nodes. A node read is kept by its name until it
 * is deleted.
 */
public class Dumper implements Poolable {
	private static ObjectPool pool = new ObjectPool(Dumper.class);

	private Object context;

	public static Dumper obtain() {
		return (Dumper) pool.obtain();
	}

	public void setContext(Object context) {
		this.context = context;
	}

	/** Returns the node of the text, in a new tracker. */
	public ReferenceTracker parse(AudioEngine audio, Object context, ResourceStream text) {
		NodeLoader loader = NodeLoader.obtain();
		ReferenceTracker nodes = ReferenceTracker.obtain();
		try {
			nodes.add(loader.load(null, text, text));
		} finally {
			// Runs whether or not reading succeeds, so the loader always goes back to its pool.
			loader.delete();
		}
		return nodes;
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
	}

	public void recycle() {
		context = null;
	}
}
