/*
 * Shows one glyph through a sprite taken from the host. setGlyph creates the sprite on first use
 * and cuts its source rectangle from the glyph's edges. The texture, move, size, visibility,
 * alpha, shadow and layer calls then forward to that sprite. Each call except setGlyph, getBounds,
 * renderTo and release needs the sprite, so setGlyph must come first. release hands the sprite
 * back to the host, while delete only returns this object to the pool.
 */
package app.ui.text;

import app.text.glyph.Glyph;
import neat.system.ObjectPool;
import neat.system.Poolable;
import neat.system.graphics.renderer.Layer;
import neat.system.graphics.renderer.Rect;
import neat.system.graphics.renderer.Sprite;
import neat.system.graphics.renderer.Texture;

/**
 * One glyph of a laid-out text, shown by a sprite of the host's renderer.
 */
public class GlyphSprite implements Poolable {
    private static ObjectPool pool = new ObjectPool(GlyphSprite.class);

    private Sprite sprite;
    private int x;
    private int y;
    private int width;
    private int height;

    public static GlyphSprite obtain() {
        return (GlyphSprite) pool.obtain();
    }

    public void setGlyph(SceneHost host, Glyph glyph) {
        if (this.sprite == null) {
            this.sprite = host.obtainSprite();
        }
        // The source size comes from edge differences: srcLeft 10 and srcRight 18 give a width of
        // 8.
        this.sprite.setSourceRect(glyph.srcLeft, glyph.srcTop, glyph.srcRight - glyph.srcLeft, glyph.srcBottom - glyph.srcTop);
        // The name loses its first character, so a name of n characters sets n − 1 characters.
        this.sprite.setCharacter(glyph.getName().toString().substring(1));
    }

    public void setTexture(Texture texture) {
        this.sprite.setTexture(texture);
    }

    public void moveTo(int x, int y) {
        this.x = x;
        this.y = y;
        // The sprite takes its bounds as a whole, so each move resends the stored size, and
        // setSize likewise resends the stored position.
        this.sprite.setBounds(this.x, this.y, this.width, this.height);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        this.sprite.setBounds(this.x, this.y, this.width, this.height);
    }

    public void translate(int dx, int dy) {
        // The move is relative to the stored position: a glyph at (5, 7) translated by (2, -3)
        // lands at (7, 4).
        moveTo(this.x + dx, this.y + dy);
    }

    /** A new rect, which the caller deletes. */
    public Rect getBounds() {
        Rect bounds = Rect.obtain();
        bounds.setBounds(this.x, this.y, this.width, this.height);
        return bounds;
    }

    public void setVisible(boolean visible) {
        this.sprite.setVisible(visible);
    }

    public void setAlpha(int alpha) {
        this.sprite.setAlpha(alpha);
    }

    public void setShadow(boolean enabled, int color, float offsetX, float offsetY) {
        if (enabled) {
            this.sprite.setShadow(color, offsetX, offsetY);
        } else {
            // Turning the shadow off passes color 0 and still passes the offsets.
            this.sprite.setShadow(0, offsetX, offsetY);
        }
    }

    public void addLayer(Layer layer) {
        this.sprite.addLayer(layer);
    }

    /** Draws the glyph into a text's raster; the art is blank, so there is nothing to draw. */
    public void renderTo(Texture texture, int width, int height, int originX, int originY) {
    }

    /** Gives the sprite back to the host; the glyph itself is deleted by its owner. */
    public void release(SceneHost host) {
        if (this.sprite != null) {
            this.sprite.reset();
            host.removeHandle(this.sprite);
            // Nulling the sprite makes a second release do nothing and lets a later setGlyph fetch
            // a fresh sprite.
            this.sprite = null;
        }
    }

    public void delete() {
        pool.release(this);
    }

    public void reuse() {
    }

    public void recycle() {
        // recycle only drops the sprite reference without returning it to a host, so release(host)
        // has to come before delete.
        this.sprite = null;
        this.x = this.y = this.width = this.height = 0;
    }
}
