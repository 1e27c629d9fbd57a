/*
 * Lays out a brace-tagged text string as pooled glyph sprites inside a sprite-sheet container, and
 * keeps those sprites matched to the widget's position, clip, scale, alpha, shadow, font and layer
 * classes. Setters store their value and then call either layoutText, which releases all sprites
 * and rebuilds them line by line, or updateRuns, which only restyles the existing sprites.
 * layoutText asks wrapText for each next line and its width, reads inline tags for alignment,
 * offsets, font, scale and escaped glyph names, and applies tag results once all lines are done.
 * With rasterizing on, the finished sprites are drawn into one texture and replaced by a single
 * sprite. Instances come from a static ObjectPool; reuse allocates the rects and trackers and
 * recycle frees them.
 */
package app.ui.text;

import app.text.glyph.Glyph;
import neat.codec.Cursor;
import neat.codec.Primitives;
import neat.codec.ReferenceTracker;
import neat.codec.ResourceStream;
import neat.codec.TextBuilder;
import neat.system.ObjectPool;
import neat.system.Poolable;
import neat.system.graphics.renderer.Rect;
import neat.system.graphics.renderer.Layer;
import neat.system.graphics.renderer.Sprite;
import neat.system.graphics.renderer.Texture;

public class TextWidget implements Poolable {
    /**
     * Shared pool built in the static initializer; obtain and delete both go through it.
     */
    private static ObjectPool pool;

    public static final char WORD_SEPARATOR = ' ';
    /**
     * A tag runs from TAG_OPEN to the first TAG_CLOSE after it, and the character right after
     * TAG_OPEN selects what the tag does.
     */
    public static final char TAG_OPEN = '{';
    public static final char TAG_CLOSE = '}';
    /**
     * Only wrapText acts on the newline code, where it ends the current line; layoutText treats
     * the tag as a no-op.
     */
    public static final char NEWLINE_CODE = 'n';
    public static final char ALIGN_LEFT = '<';
    public static final char ALIGN_CENTER = '=';
    public static final char ALIGN_RIGHT = '>';
    public static final char X_OFFSET_CODE = 'x';
    public static final char Y_OFFSET_CODE = 'y';
    public static final char FONT_CODE = '@';
    public static final char SCALE_CODE = 'z';
    /**
     * ESCAPE_CODE both starts a tag whose body is a glyph name and prefixes single characters to
     * form lookup names, so the character a is looked up as ESCAPE_CODE followed by a, and {!star}
     * is looked up with its ESCAPE_CODE included.
     */
    public static final char ESCAPE_CODE = '!';

    public static final ResourceStream PRESET_TEXT;

    /**
     * Owning sheet, null while detached. It supplies metrics, glyphs, textures and raster buffers,
     * so layout, measuring and buffer release all need it set.
     */
    private SpriteSheet container;
    private boolean visible;

    /**
     * Left edge of every line and top of the first line; each line's pen starts at originX.
     */
    private int originX;
    private int originY;
    /**
     * When set, its width is the wrap width, its vertical span decides which lines get sprites,
     * and its x and y are added to x and y tag values.
     */
    private Rect clipRect;
    private int alpha;
    private int priority;

    private float scaleX;
    private float scaleY;

    /**
     * When false any non-tag character is a break point, so lines may break mid-word; when true
     * only spaces are, except inside the first word.
     */
    private boolean wordWrap;
    private boolean shadowEnabled;
    private int shadowColor;
    private float shadowOffsetX;
    private float shadowOffsetY;

    /**
     * Names of host layers each sprite is added to; while this is non-empty, excludedClasses is
     * not consulted.
     */
    public ReferenceTracker styleClasses;
    /**
     * Read only while styleClasses is empty: sprites then join every host layer whose key is not
     * listed here.
     */
    public ReferenceTracker excludedClasses;
    private ResourceStream fontName;
    /**
     * When true, font tags inside the text are ignored.
     */
    private boolean fontLocked;

    private ResourceStream text;
    /**
     * Every glyph sprite of the current layout; this widget releases them to the host in
     * flushRuns.
     */
    private ReferenceTracker runs;
    /**
     * Set when a layout is requested while hidden; show runs the deferred layout.
     */
    private boolean pendingLayout;
    /**
     * Union of the bounds of laid-out lines that overlap the clip; the raster buffer is placed and
     * sized from it.
     */
    private Rect textBounds;
    /**
     * Union of the bounds of every laid-out line that has sprites, whether or not it was marked
     * visible.
     */
    private Rect boxBounds;

    private boolean rasterized;
    /**
     * Single sprite showing the raster texture; non-null only between createRasterBuffer and
     * releaseRasterBuffer.
     */
    private Sprite renderObject;

    private static Class widgetClass;
    private static String[] strings = {decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars(""))};

    /**
     * With a container, removal is left to the container's destroyText; a detached widget goes
     * straight back to the pool.
     */
    public void detach(SceneHost host) {
        if (this.container != null) {
            this.container.destroyText(host, this);
        } else {
            delete();
        }
    }

    /**
     * Order matters: removeFromParent clears the old layout while the old container is still set,
     * and the new container is assigned before layoutText reads its metrics.
     */
    public void attachTo(SceneHost host, SpriteSheet sheet) {
        if (sheet == this.container) {
            return;
        }
        removeFromParent(host);
        this.container = sheet;
        sheet.addText(this);
        layoutText(host);
    }

    /**
     * The layout is cleared first because releasing sprites and the raster texture goes through
     * the container, which is nulled only afterwards.
     */
    public void removeFromParent(SceneHost host) {
        if (this.container == null) {
            return;
        }
        clearLayout(host);
        this.container.removeText(this);
        this.container = null;
    }

    void suspend(SceneHost host) {
        clearLayout(host);
    }

    void resume(SceneHost host) {
        refreshLayout(host);
    }

    public SpriteSheet getParent() {
        return this.container;
    }

    /**
     * A layout requested while hidden only set pendingLayout, so it is built here before
     * updateRuns makes the sprites visible.
     */
    public void show(SceneHost host) {
        if (this.visible) {
            return;
        }
        this.visible = true;
        applyPendingLayout(host);

        updateRuns(host);
    }

    /**
     * Sprites are kept; updateRuns only turns their visibility off, so a later show needs no
     * relayout unless one was deferred.
     */
    public void hide(SceneHost host) {
        if (!this.visible) {
            return;
        }
        this.visible = false;

        updateRuns(host);
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setClip(SceneHost host, int x, int y, int width, int height) {
        // Work is skipped only when an already-set clip has identical bounds; any other change
        // relayouts, since the clip controls wrapping and which lines are drawn.
        if (this.clipRect.isSet() && x == this.clipRect.getX() && y == this.clipRect.getY() && width == this.clipRect.getWidth() && height == this.clipRect.getHeight()) {
            return;
        }

        this.clipRect.setBounds(x, y, width, height);

        relayout(host);
    }

    public void clearClip(SceneHost host) {
        if (!this.clipRect.isSet()) {
            return;
        }

        this.clipRect.clear();
        relayout(host);
    }

    public Rect getClip() {
        return this.clipRect;
    }

    public void setAlpha(SceneHost host, int alpha) {
        if (this.alpha == alpha) {
            return;
        }

        // Alpha is only copied onto sprites, so a restyle suffices and no relayout happens.
        this.alpha = alpha;
        updateRuns(host);
    }

    /** The alpha of a fade: 1 shows the text, 0 hides it. */
    public void setFade(SceneHost host, float fade, float range) {
        // Example: fade 0.25 gives (1 - 0.25) * 255 = 191.25, truncated to alpha 191.
        setAlpha(host, (int) ((1.0f - fade) * 255));
    }

    public void setPriority(SceneHost host, int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return this.priority;
    }

    public int getAlpha() {
        return this.alpha;
    }

    public void setPosition(SceneHost host, int x, int y) {
        if (this.originX == x && this.originY == y) {
            return;
        }

        // The absolute target becomes a delta so shift can move existing sprites; e.g. origin
        // (10,20) to (15,18) shifts by (5,-2). Unlike translate, the clip stays put.
        int dx = x - this.originX;
        int dy = y - this.originY;
        this.originX = x;
        this.originY = y;

        shift(host, dx, dy);
    }

    public int getX() {
        return this.originX;
    }

    public int getY() {
        return this.originY;
    }

    public void translate(SceneHost host, int dx, int dy) {
        if (dx == 0 && dy == 0) {
            return;
        }

        this.originX += dx;
        this.originY += dy;

        // The clip moves with the origin, so the same lines stay inside it and shift can usually
        // just move sprites instead of laying out again.
        if (this.clipRect.isSet()) {
            this.clipRect.moveTo(this.clipRect.getX() + dx, this.clipRect.getY() + dy);
        }

        shift(host, dx, dy);
    }

    public void setScale(SceneHost host, float scale) {
        setScaleXY(host, scale, scale);
    }

    public void setScaleXY(SceneHost host, float scaleX, float scaleY) {
        if (this.scaleX == scaleX && this.scaleY == scaleY) {
            return;
        }

        this.scaleX = scaleX;
        this.scaleY = scaleY;
        relayout(host);
    }

    public float getScaleX() {
        return this.scaleX;
    }

    public float getScaleY() {
        return this.scaleY;
    }

    public int scaleWidth(int value) {
        // Effective scale is the widget's own times the container's; e.g. 2.0 times 1.5 turns 10
        // into 30. The product is truncated toward zero, and a scale of exactly 1 returns the
        // value unchanged.
        float scale = this.scaleX;
        if (this.container != null) {
            scale *= this.container.getScaleX();
        }

        if (scale == 1.0f) {
            return value;
        }

        return (int) (value * scale);
    }

    public int scaleHeight(int value) {
        // Same as scaleWidth but with the vertical scales; e.g. 0.5 turns 15 into 7.
        float scale = this.scaleY;
        if (this.container != null) {
            scale *= this.container.getScaleY();
        }

        if (scale == 1.0f) {
            return value;
        }

        return (int) (value * scale);
    }

    public void setWordWrap(SceneHost host, boolean enabled) {
        if (this.wordWrap == enabled) {
            return;
        }

        this.wordWrap = enabled;

        relayout(host);
    }

    public void setShadowColor(SceneHost host, int color) {
        // Also enables the shadow, so passing the current color still turns a disabled shadow back
        // on.
        if (this.shadowEnabled && color == this.shadowColor) {
            return;
        }
        this.shadowEnabled = true;
        this.shadowColor = color;

        updateRuns(host);
    }

    public void clearShadow(SceneHost host) {
        if (!this.shadowEnabled) {
            return;
        }
        this.shadowEnabled = false;

        updateRuns(host);
    }

    public void setShadowOffset(SceneHost host, float offsetX, float offsetY) {
        if (this.shadowOffsetX == offsetX && this.shadowOffsetY == offsetY) {
            return;
        }
        this.shadowOffsetX = offsetX;
        this.shadowOffsetY = offsetY;

        updateRuns(host);
    }

    public void resetShadowOffset(SceneHost host) {
        // Restores the (1, 0) offset that reuse sets.
        setShadowOffset(host, 1.0f, 0.0f);
    }

    public void addStyleClass(SceneHost host, ResourceStream styleClass) {
        // The stream is stored as passed, not copied, unlike addStyleClasses which copies each
        // item.
        this.styleClasses.add(styleClass);
        updateRuns(host);
    }

    public void addStyleClasses(SceneHost host, Cursor cursor) {
        while (cursor.hasNext()) {
            this.styleClasses.add(((ResourceStream) cursor.next()).copy());
        }

        updateRuns(host);
    }

    public void addExcludedClass(SceneHost host, ResourceStream excludedClass) {
        this.excludedClasses.add(excludedClass);
        updateRuns(host);
    }

    public void addExcludedClasses(SceneHost host, Cursor cursor) {
        while (cursor.hasNext()) {
            this.excludedClasses.add(((ResourceStream) cursor.next()).copy());
        }

        updateRuns(host);
    }

    public void setFont(SceneHost host, ResourceStream name, boolean lockFont) {
        // Returns early when the name equals the current one or both are null; otherwise the old
        // copy is deleted and a copy of the new name kept, while null falls back to the
        // container's default texture.
        if (this.fontName != null) {
            if (this.fontName.equals(name)) {
                return;
            }

            this.fontName.delete();
            this.fontName = null;

        } else if (name == null) {
            return;
        }

        if (name != null) {
            this.fontName = name.copy();
        }
        // The lock flag is only updated when the name actually changes; calling again with the
        // same name leaves the old flag.
        this.fontLocked = lockFont;

        updateRuns(host);
    }

    public void setFontName(SceneHost host, ResourceStream name) {
        setFont(host, name, false);
    }

    public void setText(SceneHost host, ResourceStream text) {
        // Same equality rule as setFont. A different or null text first clears the old layout and
        // copy; null leaves the widget empty with no sprites.
        if (this.text != null) {
            if (this.text.equals(text)) {
                return;
            }

        } else if (text == null) {
            return;
        }

        clearText(host);

        if (text != null) {
            this.text = text.copy();
            layoutText(host);
        }
    }

    public ResourceStream getText() {
        return this.text;
    }

    public void clearText(SceneHost host) {
        if (this.text != null) {
            clearLayout(host);
            this.text.delete();
            this.text = null;
        }
    }

    public void refreshLayout(SceneHost host) {
        relayout(host);
    }

    private void layoutText(SceneHost host) {
        // Every layout starts from nothing: old sprites, both bounds and any raster buffer are
        // released.
        clearLayout(host);

        // Hidden widgets defer all work to show; with no text or no container nothing is built and
        // pendingLayout stays as it was.
        if (!isVisible()) {
            this.pendingLayout = true;
        } else if (this.text != null && this.container != null) {
            int lineHeight = scaleHeight(this.container.getLineHeight());
            int baseline = scaleHeight(this.container.getBaseline());
            int letterSpacing = scaleWidth(this.container.getLetterSpacing());
            int spaceWidth = scaleWidth(this.container.getSpaceWidth());
            int lineSpacing = scaleHeight(this.container.getLineSpacing());
            // When the sheet names a space glyph, spaces are drawn with it instead of only moving
            // the pen.
            ResourceStream spaceGlyph = this.container.getSpaceGlyphName();
            // Alignment carries over between lines: a tag applies to its whole line, since offsets
            // are computed after the line, and to later lines until another alignment tag.
            char alignment = ALIGN_LEFT;
            this.textBounds.clear();
            this.boxBounds.clear();

            Texture texture = this.fontName == null ? this.container.getDefaultTexture() : this.container.getTexture(this.fontName);
            // Position, font and scale tags are gathered into these locals and applied only after
            // the last line, because applying them mid-layout would itself start a new layout.
            int newX = this.originX;
            int newY = this.originY;
            ResourceStream newFont = null;
            float newScaleX = this.scaleX;
            float newScaleY = this.scaleY;
            int lineTop = this.originY;
            // A private copy that is consumed line by line and deleted when empty.
            ResourceStream remaining = this.text.copy();
            TextBuilder lineBuilder = TextBuilder.obtain();
            ReferenceTracker lineRuns = ReferenceTracker.obtain();
            while (true) {
                int lineBottom = lineTop + lineHeight;
                boolean lineVisible = true;
                if (this.clipRect.isSet()) {
                    // A line is kept when it overlaps the clip vertically, inclusive at both
                    // edges; e.g. clip y 100 height 50 keeps a line spanning 140 to 160 but drops
                    // one starting at 151.
                    lineVisible = lineBottom >= this.clipRect.getY() && lineTop <= this.clipRect.getY() + this.clipRect.getHeight();
                }
                // wrapText copies the next line, tags included, into lineBuilder and returns its
                // width.
                int lineWidth = wrapText(remaining, lineBuilder);
                // An empty line means all text is consumed; this is the only way out of the loop.
                if (lineBuilder.length() == 0) {
                    remaining.delete();
                    lineBuilder.delete();
                    lineRuns.delete();
                    // tags may change the scale; a changed scale lays the text out again
                    if (newScaleX == this.scaleX && newScaleY == this.scaleY) {
                        updateRuns(host);
                        if (newFont != null) {
                            setFontName(host, newFont);
                            newFont.delete();
                        }
                        setPosition(host, newX, newY);
                        createRasterBuffer(host);
                        return;
                    }
                    // setScaleXY starts a fresh layout at the new scale; that pass reads the same
                    // tags, finds the scale matching, and applies font and position on the branch
                    // above.
                    setScaleXY(host, newScaleX, newScaleY);
                    return;
                }
                ResourceStream line = lineBuilder.build();
                lineBuilder.setLength(0);
                // The consumed prefix is dropped, so the next wrapText call starts at the
                // following line.
                ResourceStream rest = remaining.tail(line.length());
                remaining.delete();
                remaining = rest;
                // The pen restarts at originX on each line; minX and maxX track the drawn extent
                // used for centering.
                int penX = this.originX;
                int minX = this.originX;
                int maxX = this.originX;
                for (int i = 0; i < line.length(); i++) {
                    boolean isTag = false;
                    ResourceStream glyphName = null;
                    char ch = line.charAt(i);
                    if (ch == TAG_OPEN) {
                        int tagStart = i;
                        // indexOf searches from the brace itself; i then jumps to the closing
                        // brace and the loop's increment steps past it. An empty {} is not a tag:
                        // ch stays TAG_OPEN, so it yields an open-brace glyph.
                        int tagEnd = line.indexOf(TAG_CLOSE, tagStart);
                        if (tagEnd == -1) {
                            // An unclosed tag aborts layout; the message is strings[0] followed by
                            // the full text.
                            throw new RuntimeException(new StringBuffer(strings[0]).append(this.text).toString());
                        }
                        i = tagEnd;
                        if (tagEnd - tagStart > 1) {
                            isTag = true;
                            ch = line.charAt(tagStart + 1);
                            if (ch == ALIGN_LEFT || ch == ALIGN_CENTER || ch == ALIGN_RIGHT) {
                                alignment = ch;
                            } else if (ch == ESCAPE_CODE) {
                                isTag = false;
                                glyphName = line.substring(tagStart + 1, tagEnd);
                            } else if (ch == X_OFFSET_CODE) {
                                // {x40} sets the final origin x to 40, plus the clip's x when a
                                // clip is set; y works the same way.
                                ResourceStream value = line.substring(tagStart + 2, tagEnd);
                                newX = Primitives.parseInt(value);
                                value.delete();
                                if (this.clipRect.isSet()) {
                                    newX += this.clipRect.x;
                                }
                            } else if (ch == Y_OFFSET_CODE) {
                                ResourceStream value = line.substring(tagStart + 2, tagEnd);
                                newY = Primitives.parseInt(value);
                                value.delete();
                                if (this.clipRect.isSet()) {
                                    newY += this.clipRect.y;
                                }
                            } else if (ch == FONT_CODE) {
                                // Later font tags replace earlier ones, deleting the previous name
                                // copy.
                                if (!this.fontLocked) {
                                    if (newFont != null) {
                                        newFont.delete();
                                    }
                                    newFont = line.substring(tagStart + 2, tagEnd);
                                }
                            } else if (ch == SCALE_CODE) {
                                ResourceStream value = line.substring(tagStart + 2, tagEnd);
                                // The value is a percentage applied to both axes; {z150} gives
                                // scale 1.5.
                                newScaleX = Primitives.parseInt(value) / 100.0f;
                                value.delete();
                                newScaleY = newScaleX;
                            }
                        }
                    }
                    // Tags and lines outside the clip produce no sprites and do not move the pen.
                    if (lineVisible && !isTag) {
                        // A plain space only advances the pen, but it can still push maxX out, so
                        // trailing spaces widen the extent used for centering.
                        if (ch == WORD_SEPARATOR && spaceGlyph == null) {
                            penX += spaceWidth;
                            if (penX >= maxX) {
                                maxX = penX;
                            }
                        } else {
                            if (ch == WORD_SEPARATOR && spaceGlyph != null) {
                                glyphName = spaceGlyph.copy();
                            }
                            if (glyphName == null) {
                                TextBuilder nameBuilder = TextBuilder.obtain();
                                nameBuilder.append(ESCAPE_CODE);
                                nameBuilder.append(ch);
                                glyphName = nameBuilder.buildAndDelete();
                            }
                            Glyph glyph = this.container.getGlyph(glyphName);
                            if (glyph != null) {
                                // The glyph's top-left is the pen and baseline moved back by its
                                // scaled offsets.
                                int glyphX = penX - scaleWidth(glyph.offsetX);
                                int glyphY = (lineTop + baseline) - scaleHeight(glyph.offsetY);
                                int srcWidth = glyph.srcRight - glyph.srcLeft;
                                int srcHeight = glyph.srcBottom - glyph.srcTop;
                                int width = scaleWidth(srcWidth);
                                int height = scaleHeight(srcHeight);
                                // grow by one when scaled up to an exact multiple
                                if (srcWidth != 0 && width > srcWidth && width % srcWidth == 0) {
                                    width++;
                                }
                                if (srcHeight != 0 && height > srcHeight && height % srcHeight == 0) {
                                    height++;
                                }
                                // Zero-sized glyphs still advance the pen but get no sprite.
                                if (width > 0 && height > 0) {
                                    if (glyphX < minX) {
                                        minX = glyphX;
                                    }
                                    if (glyphX + width > maxX) {
                                        maxX = glyphX + width;
                                    }
                                    GlyphSprite sprite = GlyphSprite.obtain();
                                    sprite.setGlyph(host, glyph);
                                    sprite.setTexture(texture);
                                    sprite.moveTo(glyphX, glyphY);
                                    sprite.setSize(width, height);
                                    // The sprite goes into runs, which owns it, and into lineRuns,
                                    // which serves only this line's alignment and bounds.
                                    this.runs.add(sprite);
                                    lineRuns.add(sprite);
                                }
                                // The pen advances by the glyph's scaled advance plus letter
                                // spacing whether or not a sprite was made.
                                penX += scaleWidth(glyph.advance) + letterSpacing;
                            }
                        }
                    }
                    if (glyphName != null) {
                        glyphName.delete();
                    }
                }
                int offset = 0;
                int clipWidth = 0;
                // Alignment uses the clip width only when the clip starts at originX; otherwise
                // clipWidth is 0 and offsets are computed against zero width.
                if (this.clipRect.isSet() && this.clipRect.getX() == this.originX) {
                    clipWidth = this.clipRect.getWidth();
                }
                if (alignment == ALIGN_CENTER) {
                    // Example: clip width 200, origin 0, line drawn from 10 to 90: offset = 100 -
                    // 50 = 50, so the line ends up spanning 60 to 140, centered at 100.
                    offset = (clipWidth / 2) - (((maxX + minX) / 2) - this.originX);
                } else if (alignment == ALIGN_RIGHT) {
                    // Right alignment uses the wrapText width; e.g. clip width 200 and line width
                    // 80 shift the line by 120.
                    offset = clipWidth - lineWidth;
                }
                if (offset != 0) {
                    Cursor cursor = lineRuns.cursor();
                    while (cursor.hasNext()) {
                        GlyphSprite sprite = (GlyphSprite) cursor.next();
                        sprite.translate(offset, 0);
                    }
                    cursor.delete();
                }
                if (lineWidth > 0) {
                    // Line bounds are the union of this line's sprite bounds; each bounds rect
                    // from a sprite is deleted after use.
                    Rect lineBounds = Rect.obtain();
                    Cursor cursor = lineRuns.cursor();
                    while (cursor.hasNext()) {
                        Rect spriteBounds = ((GlyphSprite) cursor.next()).getBounds();
                        if (spriteBounds.isSet()) {
                            if (lineBounds.isSet()) {
                                lineBounds.union(spriteBounds);
                            } else {
                                lineBounds.copyFrom(spriteBounds);
                            }
                        }
                        spriteBounds.delete();
                    }
                    cursor.delete();
                    if (lineBounds.isSet()) {
                        // boxBounds takes every line that has sprites, textBounds only those
                        // flagged visible by the clip test.
                        this.boxBounds.union(lineBounds);
                        if (lineVisible) {
                            this.textBounds.union(lineBounds);
                        }
                    }
                    lineBounds.delete();
                }
                // The next line starts lineHeight plus lineSpacing below this one's top.
                lineTop = lineBottom + lineSpacing;
                // clear, not deleteAll, because the sprites still belong to runs.
                lineRuns.clear();
                line.delete();
            }
        }
    }

    /**
     * Each sprite is released to the host before the tracker is emptied with deleteAll.
     */
    private void flushRuns(SceneHost host) {
        if (this.runs.isEmpty()) {
            return;
        }
        Cursor cursor = this.runs.cursor();
        while (cursor.hasNext()) {
            ((GlyphSprite) cursor.next()).release(host);
        }
        cursor.delete();
        this.runs.deleteAll();
    }

    private void clearLayout(SceneHost host) {
        flushRuns(host);

        this.textBounds.clear();
        this.boxBounds.clear();

        releaseRasterBuffer(host);
    }

    private void relayout(SceneHost host) {
        layoutText(host);
    }

    private void applyPendingLayout(SceneHost host) {
        if (this.pendingLayout) {
            this.pendingLayout = false;
            relayout(host);
        }
    }

    private void updateRuns(SceneHost host) {
        // The raster sprite is restyled first; the early return below is the usual case while
        // rasterized, since createRasterBuffer flushes the runs.
        updateRasterBuffer(host);

        if (this.runs.isEmpty()) {
            return;
        }

        boolean isVisible = isVisible();
        Texture texture = this.fontName == null ? this.container.getDefaultTexture() : this.container.getTexture(this.fontName);
        Cursor cursor = this.runs.cursor();
        while (cursor.hasNext()) {
            GlyphSprite sprite = (GlyphSprite) cursor.next();
            // Each sprite is hidden while restyled and gets its final visibility last.
            sprite.setVisible(false);
            sprite.setTexture(texture);
            sprite.setAlpha(this.alpha);
            sprite.setShadow(this.shadowEnabled, this.shadowColor, this.shadowOffsetX, this.shadowOffsetY);

            if (!this.styleClasses.isEmpty()) {
                Cursor classes = this.styleClasses.cursor();
                while (classes.hasNext()) {
                    Layer layer = host.getNodeByName((ResourceStream) classes.next());
                    if (layer != null) {
                        sprite.addLayer(layer);
                    }
                }
                classes.delete();

            } else if (!this.excludedClasses.isEmpty()) {
                // Every host node key not in excludedClasses contributes its layer.
                Cursor names = host.getNodeKeys();
                while (names.hasNext()) {
                    ResourceStream name = (ResourceStream) names.next();
                    if (!this.excludedClasses.contains(name)) {
                        Layer layer = host.getNodeByName(name);
                        if (layer != null) {
                            sprite.addLayer(layer);
                        }
                    }
                }
                names.delete();
            }
            sprite.setVisible(isVisible);
        }
        cursor.delete();
    }

    public void shift(SceneHost host, int dx, int dy) {
        // Does nothing before a layout has produced bounds or while detached; unclipped text just
        // moves bounds, sprites and raster sprite.
        if (!this.boxBounds.isSet() || this.container == null) {
            return;
        }

        this.boxBounds.moveTo(this.boxBounds.getX() + dx, this.boxBounds.getY() + dy);

        if (this.textBounds.isSet()) {
            this.textBounds.moveTo(this.textBounds.getX() + dx, this.textBounds.getY() + dy);
        }

        if (this.clipRect.isSet()) {
            if (this.textBounds.isSet()) {
                int lineHeight = scaleHeight(this.container.getLineHeight());
                int lineSpacing = scaleHeight(this.container.getLineSpacing());
                int clipTop = this.clipRect.getY();
                int clipBottom = clipTop + this.clipRect.getHeight();
                int textTop = this.textBounds.getY();
                int textBottom = textTop + this.textBounds.getHeight();
                int boxTop = this.boxBounds.getY();
                int boxBottom = boxTop + this.boxBounds.getHeight();
                int lineStep = lineHeight + lineSpacing;
                // lay out again when the set of lines inside the clip has changed
                if ((textTop - lineSpacing > clipTop && boxTop < textTop) || (textBottom + lineSpacing < clipBottom && boxBottom > textBottom) || textTop + lineStep < clipTop || textBottom - lineStep > clipBottom) {
                    relayout(host);
                    return;
                }
            } else if (this.clipRect.intersects(this.boxBounds)) {
                relayout(host);
                return;
            }
        }
        // Runs only when the set of clipped lines is unchanged, so moving each sprite is enough.
        Cursor cursor = this.runs.cursor();
        while (cursor.hasNext()) {
            ((GlyphSprite) cursor.next()).translate(dx, dy);
        }
        cursor.delete();

        shiftRasterBuffer(host, dx, dy);
    }

    public void centerInClip(SceneHost host, boolean horizontal, boolean vertical) {
        if (!this.boxBounds.isSet() || !this.clipRect.isSet()) {
            return;
        }

        int dx = 0;
        if (horizontal) {
            // Example: clip x 0 width 200, box x 30 width 100: dx = 0 + 50 - 30 = 20, so the box
            // spans 50 to 150. setPosition leaves the clip in place.
            dx = (this.clipRect.getX() + ((this.clipRect.getWidth() - this.boxBounds.getWidth()) / 2)) - this.boxBounds.getX();
        }
        int dy = 0;
        if (vertical) {
            dy = (this.clipRect.getY() + ((this.clipRect.getHeight() - this.boxBounds.getHeight()) / 2)) - this.boxBounds.getY();
        }

        if (dx == 0 && dy == 0) {
            return;
        }

        setPosition(host, this.originX + dx, this.originY + dy);
    }

    public Rect getTextBounds() {
        return this.textBounds;
    }

    public void remove(SceneHost host) {
        detach(host);
    }

    public void setVisible(SceneHost host, boolean visible) {
        if (visible)
            show(host);
        else
            hide(host);
    }

    public void setBounds(SceneHost host, int x, int y, int width, int height) {
        setClip(host, x, y, width, height);
    }

    public void setOptions(SceneHost host, boolean horizontal, boolean vertical) {
        centerInClip(host, horizontal, vertical);
    }

    public void layout(SceneHost host) {
        refreshLayout(host);
    }

    public void update(SceneHost host) {
        refreshRaster(host);
    }

    public void moveBy(SceneHost host, int dx, int dy) {
        translate(host, dx, dy);
    }

    public Rect getBounds() {
        return getTextBounds();
    }

    /**
     * This float overload forwards to setFade, not to the int setAlpha.
     */
    public void setAlpha(SceneHost host, float fade, float range) {
        setFade(host, fade, range);
    }

    public void setRange(SceneHost host, float fade, float range) {
        setFade(host, fade, range);
    }

    public void setLayer(SceneHost host, int layer) {
        setPriority(host, layer);
    }

    public int getTextWidth() {
        if (this.text == null) {
            return 0;
        }

        // With no builder the whole text is measured without wrapping; newline tags reset the pen
        // while minX and maxX persist, giving the extent of all lines overlaid from x 0.
        return wrapText(this.text, null);
    }

    public int measureWidth(ResourceStream text) {
        return wrapText(text, null);
    }

    /**
     * Measures the text; with a builder, copies the first line (broken at the clip width) into it.
     */
    public int wrapText(ResourceStream text, TextBuilder builder) {
        if (this.container == null) {
            // Measuring needs the container's glyphs and metrics; the message is strings[1].
            throw new RuntimeException(strings[1]);
        }
        boolean collect = builder != null;
        int maxWidth;
        if (this.clipRect.isSet()) {
            maxWidth = this.clipRect.getWidth();
        } else {
            // -1 means no width limit, so lines end only at newline tags or the end of the text.
            maxWidth = -1;
        }
        boolean firstWord = true;
        int letterSpacing = scaleWidth(this.container.getLetterSpacing());
        int spaceWidth = scaleWidth(this.container.getSpaceWidth());
        int penX = 0;
        int index = 0;
        int minX = 0;
        int maxX = 0;
        // Text position and extent at the last break point; 0 means none yet, so the first
        // character is always taken even when it alone is too wide.
        int breakIndex = 0;
        int breakMinX = 0;
        int breakMaxX = 0;
        while (index < text.length()) {
            boolean lineBreak = false;
            boolean isTag = false;
            ResourceStream glyphName = null;
            int start = index;
            char ch = text.charAt(index);
            if (ch == TAG_OPEN) {
                int tagStart = index;
                int tagEnd = text.indexOf(TAG_CLOSE, tagStart);
                if (tagEnd == -1) {
                    throw new RuntimeException(new StringBuffer(strings[0]).append(text).toString());
                }
                index = tagEnd;
                if (tagEnd - tagStart > 1) {
                    isTag = true;
                    ch = text.charAt(tagStart + 1);
                    if (ch == NEWLINE_CODE) {
                        // A newline tag resets the pen; in collecting mode the line ends right
                        // after the tag is appended.
                        penX = 0;
                        lineBreak = true;
                    } else if (ch == ESCAPE_CODE) {
                        isTag = false;
                        glyphName = text.substring(tagStart + 1, tagEnd);
                    }
                }
            }
            if (ch == WORD_SEPARATOR) {
                // Here a space always adds spaceWidth, even when the sheet has a space glyph that
                // layoutText draws.
                penX += spaceWidth;
            } else if (!isTag) {
                if (glyphName == null) {
                    TextBuilder nameBuilder = TextBuilder.obtain();
                    nameBuilder.append(ESCAPE_CODE);
                    nameBuilder.append(ch);
                    glyphName = nameBuilder.buildAndDelete();
                }
                Glyph glyph = this.container.getGlyph(glyphName);
                if (glyph != null) {
                    int glyphLeft = penX - scaleWidth(glyph.offsetX);
                    int glyphRight = glyphLeft + scaleWidth(glyph.srcRight - glyph.srcLeft);
                    if (minX > glyphLeft) {
                        minX = glyphLeft;
                    }
                    if (maxX < glyphRight) {
                        maxX = glyphRight;
                    }
                    penX += scaleWidth(glyph.advance) + letterSpacing;
                }
            }
            index++;
            if (glyphName != null) {
                glyphName.delete();
            }
            // Pure measuring skips all break handling and reads the whole text.
            if (!collect) {
                continue;
            }
            // The check runs after the character is measured: on overflow the builder is cut back
            // to the last break point and the extent restored. Example: maxWidth 100, break after
            // "one " at index 4 with extent 40; if "two" pushes the extent to 110, the line
            // becomes "one " with width 40.
            if (maxWidth >= 0 && breakIndex > 0 && maxX - minX > maxWidth) {
                minX = breakMinX;
                maxX = breakMaxX;
                builder.setLength(breakIndex);
                break;
            }
            // Raw characters are copied, whole tags included, so layoutText sees the same tags.
            for (int i = start; i < index; i++) {
                builder.append(text.charAt(i));
            }
            if (lineBreak) {
                break;
            }
            // A space is always a break point, recorded after it, so the space ends the line. With
            // wrapping off, or inside the first word, any non-tag character is one too, so an
            // over-wide first word is split instead of overflowing.
            boolean canBreak = false;
            if (ch == WORD_SEPARATOR) {
                canBreak = true;
            } else if (!this.wordWrap || firstWord) {
                canBreak = !isTag;
            }
            if (canBreak) {
                breakIndex = index;
                breakMinX = minX;
                breakMaxX = maxX;
            }
            if (ch == WORD_SEPARATOR) {
                firstWord = false;
            }
        }
        return maxX - minX;
    }

    public void setRasterized(SceneHost host, boolean enabled) {
        // The host can veto rasterizing; the veto is also rechecked in createRasterBuffer on every
        // layout.
        if (host.isRasterizationDisabled()) {
            enabled = false;
        }

        if (this.rasterized == enabled) {
            return;
        }

        this.rasterized = enabled;

        if (enabled) {
            createRasterBuffer(host);
        } else {
            // Turning it off lays the text out again, because rasterizing had flushed the
            // individual sprites.
            layoutText(host);
        }
    }

    private void createRasterBuffer(SceneHost host) {
        // Rasterizing was on but the host now disables it, so any buffer is dropped and the flag
        // cleared.
        if (host.isRasterizationDisabled() && this.rasterized) {
            releaseRasterBuffer(host);
            this.rasterized = false;
            return;
        }

        if (!this.rasterized) {
            return;
        }
        // With no line inside the clip there is nothing to draw, and the plain sprites remain.
        if (!this.textBounds.isSet()) {
            return;
        }

        int width = this.textBounds.getWidth();
        int height = this.textBounds.getHeight();
        Texture rasterTexture;
        int rasterFormat = this.container.getRasterFormat();
        // The container's raster format takes precedence; otherwise the font texture's pixel
        // format is passed, with -1 when it has none.
        if (rasterFormat != -1) {
            rasterTexture = this.container.allocateRasterTexture(host, width, height, rasterFormat, -1);
        } else {
            Texture fontTexture = this.fontName == null ? this.container.getDefaultTexture() : this.container.getTexture(this.fontName);
            int pixelFormat = -1;
            if (fontTexture.hasPixelFormat()) {
                pixelFormat = fontTexture.getPixelFormat();
            }
            rasterTexture = this.container.allocateRasterTexture(host, width, height, -1, pixelFormat);
        }

        if (rasterTexture == null) {
            // Allocation failure falls back to plain sprites: setRasterized(false) lays the text
            // out again, and that pass skips this method since rasterized is now false.
            setRasterized(host, false);
            return;
        }

        // Each sprite draws itself into the texture relative to the textBounds corner.
        Cursor cursor = this.runs.cursor();
        while (cursor.hasNext()) {
            ((GlyphSprite) cursor.next()).renderTo(rasterTexture, width, height, this.textBounds.getX(), this.textBounds.getY());
        }
        cursor.delete();

        this.renderObject = host.obtainSprite();
        this.renderObject.setTexture(rasterTexture);
        this.renderObject.setSourceRect(0, 0, width, height);
        this.renderObject.setSize(width, height);
        // The raster sprite is placed and styled at textBounds before the runs are flushed,
        // leaving it as the only visible part.
        updateRasterBuffer(host);
        flushRuns(host);
    }

    private void releaseRasterBuffer(SceneHost host) {
        if (this.renderObject == null) {
            return;
        }

        // The texture is read before reset so it can be handed back to the container afterwards.
        Texture texture = this.renderObject.getTexture();
        this.renderObject.reset();
        host.removeHandle(this.renderObject);
        this.renderObject = null;
        this.container.releaseRasterTexture(host, texture);
    }

    private void updateRasterBuffer(SceneHost host) {
        if (this.renderObject == null) {
            return;
        }

        this.renderObject.moveTo(this.textBounds.getX(), this.textBounds.getY());
        this.renderObject.setAlpha(this.alpha);

        if (this.shadowEnabled) {
            this.renderObject.setShadow(this.shadowColor, this.shadowOffsetX, this.shadowOffsetY);
        } else {
            // A disabled shadow is sent as color 0 while the offsets are kept.
            this.renderObject.setShadow(0, this.shadowOffsetX, this.shadowOffsetY);
        }

        if (!this.styleClasses.isEmpty()) {
            Cursor classes = this.styleClasses.cursor();
            while (classes.hasNext()) {
                Layer layer = host.getNodeByName((ResourceStream) classes.next());
                if (layer != null) {
                    this.renderObject.addLayer(layer);
                }
            }
            classes.delete();

        } else if (!this.excludedClasses.isEmpty()) {
            Cursor names = host.getNodeKeys();
            while (names.hasNext()) {
                ResourceStream name = (ResourceStream) names.next();
                if (!this.excludedClasses.contains(name)) {
                    Layer layer = host.getNodeByName(name);
                    if (layer != null) {
                        this.renderObject.addLayer(layer);
                    }
                }
            }
            names.delete();
        }

        this.renderObject.setVisible(isVisible());
    }

    private void shiftRasterBuffer(SceneHost host, int dx, int dy) {
        if (this.renderObject == null) {
            return;
        }

        this.renderObject.moveTo(this.renderObject.getX() + dx, this.renderObject.getY() + dy);
    }

    public void refreshRaster(SceneHost host) {
        if (this.renderObject == null) {
            return;
        }

        // A full layout rebuilds the raster buffer, and it runs only when the raster sprite
        // reports it needs redrawing.
        if (!this.renderObject.needsRedraw()) {
            return;
        }

        layoutText(host);
    }

    public static TextWidget obtain() {
        return (TextWidget) pool.obtain();
    }

    public void delete() {
        pool.release(this);
    }

    public void reuse() {
        // Allocates fresh rects and trackers and sets default styles; alpha starts at 0 and word
        // wrap on. Container, origin, text and font are cleared in recycle instead.
        this.visible = false;

        this.clipRect = Rect.obtain();
        this.alpha = 0;

        this.scaleX = 1.0f;
        this.scaleY = 1.0f;

        this.wordWrap = true;
        this.shadowEnabled = false;
        this.shadowOffsetX = 1.0f;
        this.shadowOffsetY = 0.0f;

        this.styleClasses = ReferenceTracker.obtain();
        this.excludedClasses = ReferenceTracker.obtain();

        this.fontLocked = false;

        this.runs = ReferenceTracker.obtain();

        this.pendingLayout = false;
        this.textBounds = Rect.obtain();
        this.boxBounds = Rect.obtain();
        this.rasterized = false;
    }

    public void recycle() {
        // Frees what reuse allocated plus the owned text and font copies; runs is deleted without
        // releasing sprites, which only flushRuns does.
        this.container = null;

        this.originX = 0;
        this.originY = 0;
        this.clipRect.delete();
        this.clipRect = null;

        if (this.text != null) {
            this.text.delete();
            this.text = null;
        }

        this.styleClasses.deleteAll();
        this.styleClasses.delete();
        this.styleClasses = null;

        this.excludedClasses.deleteAll();
        this.excludedClasses.delete();
        this.excludedClasses = null;

        if (this.fontName != null) {
            this.fontName.delete();
            this.fontName = null;
        }

        this.runs.delete();
        this.runs = null;

        this.textBounds.delete();
        this.textBounds = null;

        this.boxBounds.delete();
        this.boxBounds = null;
    }

    static Class loadClass(String str) {
        // Converts the checked ClassNotFoundException into a NoClassDefFoundError with the same
        // message.
        try {
            return Class.forName(str);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    private static char[] toXorChars(String str) {
        // Returns the array unchanged unless it holds exactly one character, which is XORed with a
        // fixed key; the do-while body runs once, since a length of one exits the loop at once.
        char[] chars = str.toCharArray();
        int length;
        do {
            length = chars.length;
            if (length != 1) {
                return chars;
            }
        } while (length == 0);
        chars[0] ^= 0x5d;
        return chars;
    }

    private static String decodeString(char[] chars) {
        // Each character is XORed in place with one of five keys picked by its index modulo 5, and
        // the interned string is returned.
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 93;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }

    static {
        // Runs after the static field initializers above, so strings is already filled when
        // PRESET_TEXT is built.
        pool = new ObjectPool(TextWidget.class);
        PRESET_TEXT = ResourceStream.fromString(decodeString(toXorChars("")));
    }
}
