/*
 * Describes one bitmap-font glyph: the left, top, right and bottom edges of its pixels in the font
 * image, a drawing offset and an advance, all in a pooled node.
 */
package app.text.glyph;

import neat.dump.Node;
import neat.system.ObjectPool;

public class Glyph extends Node {
	private static ObjectPool pool = new ObjectPool(Glyph.class);

	public int offsetX;
	public int offsetY;
	public int srcLeft;
	public int srcTop;
	public int srcRight;
	public int srcBottom;
	public int advance;

	public static Node newShadow() {
		return (Node) pool.obtain();
	}

	public static Glyph obtain() {
		return (Glyph) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		// All seven metrics go back to 0, so a pooled glyph never carries the previous glyph's
		// sizes.
		offsetX = offsetY = advance = 0;
		srcLeft = srcTop = srcRight = srcBottom = 0;
		super.recycle();
	}
}
