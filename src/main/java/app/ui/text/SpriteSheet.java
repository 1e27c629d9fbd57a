/*
 * Holds a bitmap font read from node text: its image name, line metrics, scale, raster format and
 * a list of named glyphs. It also tracks the text widgets that use it, so applyStyle can restyle
 * all of them, and it caches one texture per image name. createText and createWidget make widgets
 * bound to the sheet; release and destroyText take them down, and select forwards to applyStyle.
 * The widget tracker and the texture table exist only between reuse and recycle.
 */
package app.ui.text;

import app.text.glyph.Glyph;
import neat.codec.Cursor;
import neat.codec.PooledHashtable;
import neat.codec.ReferenceTracker;
import neat.codec.ResourceStream;
import neat.dump.IndexedNode;
import neat.dump.Node;
import neat.system.ObjectPool;
import neat.system.graphics.renderer.Texture;

/**
 * A bitmap font: the metrics and the named glyphs of one image, loaded from node text.
 */
public class SpriteSheet extends Node {
	private static ObjectPool pool = new ObjectPool(SpriteSheet.class);

	public ResourceStream image = null;
	public int lineHeight;
	public int baseline;
	public int letterSpacing;
	public int spaceWidth;
	public int lineSpacing;
	public ResourceStream spaceGlyph = null;
	public float scaleX;
	public float scaleY;
	public int rasterFormat;
	public IndexedNode glyphs = null;

	/**
	 * Widgets registered through addText. recycle deletes this tracker but not the widgets in it.
	 */
	private ReferenceTracker texts;
	/**
	 * Image names mapped to textures, filled lazily by getTexture.
	 */
	private PooledHashtable textures;

	public static Node newShadow() {
		return (Node) pool.obtain();
	}

	public static SpriteSheet obtain() {
		return (SpriteSheet) pool.obtain();
	}

	public void destroyText(SceneHost host, TextWidget text) {
		// The widget is detached from the host first and only then deleted.
		text.removeFromParent(host);
		text.delete();
	}

	public TextWidget createWidget(SceneHost host) {
		TextWidget text = TextWidget.obtain();
		text.attachTo(host, this);
		return text;
	}

	/** Gives the sheet's texts the named font style. */
	public void applyStyle(SceneHost host, ResourceStream style) {
		Cursor cursor = texts.elements();
		while (cursor.hasNext())
			((TextWidget) cursor.next()).setFontName(host, style);
		cursor.delete();
	}

	public void addText(TextWidget text) {
		texts.add(text);
	}

	public void removeText(TextWidget text) {
		texts.remove(text);
	}

	public TextWidget createText(SceneHost host) {
		return createWidget(host);
	}

	public void select(SceneHost host, ResourceStream style) {
		applyStyle(host, style);
	}

	public void release(SceneHost host, TextWidget text) {
		destroyText(host, text);
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public int getLineHeight() {
		return lineHeight;
	}

	public int getBaseline() {
		return baseline;
	}

	public int getLetterSpacing() {
		return letterSpacing;
	}

	public int getSpaceWidth() {
		return spaceWidth;
	}

	public int getLineSpacing() {
		return lineSpacing;
	}

	public ResourceStream getSpaceGlyphName() {
		return spaceGlyph;
	}

	public Texture getDefaultTexture() {
		return getTexture(image);
	}

	/** The font image of that name; the art is blank. */
	public Texture getTexture(ResourceStream name) {
		Texture texture = (Texture) textures.get(name);
		// A name seen for the first time gets a blank 0 by 0 texture with format -1, stored under
		// a copy of the name so the caller may delete its own. Every later call with an equal name
		// returns that same texture.
		if (texture == null) {
			texture = Texture.obtain(0, 0, -1);
			textures.put(name.copy(), texture);
		}
		return texture;
	}

	public Glyph getGlyph(ResourceStream name) {
		if (glyphs == null) {
			return null;
		}
		Cursor cursor = glyphs.cursor();
		Glyph found = null;
		// A linear scan that stops at the first glyph whose name equals name. The result is null
		// when the sheet has no glyph list or no glyph matches.
		while (found == null && cursor.hasNext()) {
			Glyph glyph = (Glyph) cursor.next();
			if (name.equals(glyph.getName())) {
				found = glyph;
			}
		}
		cursor.delete();
		return found;
	}

	public int getRasterFormat() {
		return rasterFormat;
	}

	public Texture allocateRasterTexture(SceneHost host, int width, int height, int rasterFormat, int pixelFormat) {
		// A raster format of -1 defers to pixelFormat: raster -1 with pixel 3 gives 3, while
		// raster 2 gives 2 whatever the pixel format is.
		return Texture.obtain(width, height, rasterFormat != -1 ? rasterFormat : pixelFormat);
	}

	public void releaseRasterTexture(SceneHost host, Texture texture) {
		texture.delete();
	}

	public void release() {
		pool.release(this);
	}

	public void reuse() {
		super.reuse();
		// Scale starts at 1 and the raster format at -1, the same value allocateRasterTexture
		// reads as having no format of its own.
		scaleX = scaleY = 1.0f;
		rasterFormat = -1;
		texts = ReferenceTracker.obtain();
		textures = PooledHashtable.obtain();
	}

	public void recycle() {
		if (image != null) {
			image.delete();
			image = null;
		}
		if (spaceGlyph != null) {
			spaceGlyph.delete();
			spaceGlyph = null;
		}
		if (glyphs != null) {
			glyphs.delete();
			glyphs = null;
		}
		lineHeight = baseline = letterSpacing = spaceWidth = lineSpacing = 0;
		texts.delete();
		texts = null;
		textures.releaseAll();
		textures.delete();
		textures = null;
		super.recycle();
	}
}
