package app.ui.text.script;

import neat.codec.ResourceStream;
import neat.dump.Node;
import neat.system.ObjectPool;

/**
 * A script node: its text is read line by line by a TextElement.
 */
public class TextSource extends Node {
	private static ObjectPool pool = new ObjectPool(TextSource.class);

	public ResourceStream text = null;

	public static Node newShadow() {
		return (Node) pool.obtain();
	}

	public static TextSource obtain() {
		return (TextSource) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		// The source owns its text; it is deleted here so the pooled node comes back with none.
		if (text != null) {
			text.delete();
			text = null;
		}
		super.recycle();
	}
}
