/*
 * Pooled style record built on RecyclableBase, holding forty references to resource streams, scene
 * nodes and one ShadowFrame, along with integer and float layout, grid and input-timing values.
 * obtain, newShadow and release all go through one static ObjectPool. reuse restores every
 * primitive field to a fixed start value after the base reset, and recycle deletes and nulls every
 * reference before calling the base recycle. A new field has to be added to the matching method,
 * or a reused instance will carry its old value or its old reference.
 */
package app.pool;

import app.SceneTable;
import app.core.Scene;
import engine.scene.base.RecyclableBase;
import neat.codec.ResourceStream;
import neat.dump.Node;
import neat.dump.SceneNode;
import neat.system.ObjectPool;

public class StyleSet extends RecyclableBase {

    public SceneNode content = null;

    public ResourceStream title = null;

    public SceneNode subtitle = null;

    public ResourceStream caption = null;

    public ResourceStream footer = null;

    public SceneNode icon = null;

    public ResourceStream badge = null;

    public ResourceStream hint = null;

    public ResourceStream tooltip = null;

    public SceneNode placeholder = null;

    public ResourceStream prefix = null;

    public ResourceStream suffix = null;

    public ResourceStream header = null;

    public ResourceStream trailer = null;

    public ResourceStream label = null;

    public ResourceStream value = null;

    public ResourceStream unit = null;

    public ResourceStream note = null;

    public ResourceStream error = null;

    public ResourceStream warning = null;

    public ResourceStream detail = null;

    public SceneNode image = null;

    public int width;

    public int height;

    public ResourceStream background = null;

    public SceneNode foreground = null;

    public int paddingLeft;

    public int paddingTop;

    public float scaleX;

    public float scaleY;

    public ResourceStream edge = null;

    public SceneNode dropShadow = null;

    public int marginLeft;

    public int marginTop;

    public float opacity;

    public ResourceStream font = null;

    public SceneNode cursorIcon = null;

    public ResourceStream iconLeft = null;

    public ResourceStream iconRight = null;

    public SceneNode tint = null;

    public int rowSpan;

    public int colSpan;

    public SceneNode tooltipIcon = null;

    public int gridRow;

    public int gridCol;

    public ShadowFrame layout = null;

    public SceneNode divider = null;

    public ResourceStream hover = null;

    public int hoverDelay;

    public ResourceStream focus = null;

    public int focusOrder;

    public ResourceStream press = null;

    public int pressDelay;

    /**
     * Shares its name with the release() method; Java keeps fields and methods apart, so both
     * compile, and plain field access reads this reference.
     */
    public ResourceStream release = null;

    public int releaseDelay;

    public ResourceStream drag = null;

    public int dragThreshold;

    public ResourceStream drop = null;

    public int dropDelay;


    /**
     * Shared by every StyleSet instance and set once by the static block below.
     */
    private static ObjectPool pool;

    private static Class poolClass;

    private static String poolClassName;


    // decodes the pooled class name and creates the pool for it
    static {
        char[] chars = "".toCharArray();
        // Each character is XORed with one of five keys picked by index modulo 5; index 12, for
        // instance, gives 12 % 5 = 2 and key 3.
        for (int index = 0, length = chars.length; index < length; index = index + 1) {
            char ch = chars[index];
            switch (index % 5) {
            case 0:
                ch = (char) (ch ^ 111);
                break;
            case 1:
                ch = (char) (ch ^ 63);
                break;
            case 2:
                ch = (char) (ch ^ 3);
                break;
            case 3:
                ch = (char) (ch ^ 43);
                break;
            default:
                ch = (char) (ch ^ 119);
            }
            chars[index] = ch;
        }
        poolClassName = new String(chars).intern();
        // The pool is created from the class literal, so it does not rest on the decoded name.
        pool = new ObjectPool(StyleSet.class);
    }

    public Scene getContent() {
        // The scene comes from SceneTable.styleScene, not from the content field declared above.
        return SceneTable.styleScene();
    }

    public void release() {
        pool.release(this);
    }

    public static StyleSet obtain() {
        // Returns the pooled instance typed as StyleSet; newShadow hands out from the same pool
        // typed as Node.
        return (StyleSet) pool.obtain();
    }

    public static Node newShadow() {
        return (Node) pool.obtain();
    }

    public void reuse() {
        super.reuse();
        // Sizes, padding, margins and input timings return to 0, and opacity also goes to 0.
        width = 0;
        height = 0;
        paddingLeft = 0;
        paddingTop = 0;
        // Scale restarts at 1f, not at the float default 0.
        scaleX = 1f;
        scaleY = 1f;
        marginLeft = 0;
        marginTop = 0;
        opacity = 0;
        // Spans and grid positions restart at -1, unlike the other integers, which restart at 0.
        rowSpan = -1;
        colSpan = -1;
        gridRow = -1;
        gridCol = -1;
        hoverDelay = 0;
        focusOrder = 0;
        pressDelay = 0;
        releaseDelay = 0;
        dragThreshold = 0;
        dropDelay = 0;
    }

    public void recycle() {
        // Every reference is deleted only when set and nulled afterwards, so a second recycle
        // skips it and a reused instance holds none of its old parts.
        if (content != null) {
            content.delete();
            content = null;
        }
        if (title != null) {
            title.delete();
            title = null;
        }
        if (subtitle != null) {
            subtitle.delete();
            subtitle = null;
        }
        if (caption != null) {
            caption.delete();
            caption = null;
        }
        if (footer != null) {
            footer.delete();
            footer = null;
        }
        if (icon != null) {
            icon.delete();
            icon = null;
        }
        if (badge != null) {
            badge.delete();
            badge = null;
        }
        if (hint != null) {
            hint.delete();
            hint = null;
        }
        // This order differs from declaration order, with prefix through trailer coming before
        // tooltip and placeholder; every reference field still appears exactly once.
        if (prefix != null) {
            prefix.delete();
            prefix = null;
        }
        if (suffix != null) {
            suffix.delete();
            suffix = null;
        }
        if (header != null) {
            header.delete();
            header = null;
        }
        if (trailer != null) {
            trailer.delete();
            trailer = null;
        }
        if (tooltip != null) {
            tooltip.delete();
            tooltip = null;
        }
        if (placeholder != null) {
            placeholder.delete();
            placeholder = null;
        }
        if (label != null) {
            label.delete();
            label = null;
        }
        if (value != null) {
            value.delete();
            value = null;
        }
        if (unit != null) {
            unit.delete();
            unit = null;
        }
        if (note != null) {
            note.delete();
            note = null;
        }
        if (error != null) {
            error.delete();
            error = null;
        }
        if (warning != null) {
            warning.delete();
            warning = null;
        }
        if (detail != null) {
            detail.delete();
            detail = null;
        }
        if (image != null) {
            image.delete();
            image = null;
        }
        if (background != null) {
            background.delete();
            background = null;
        }
        if (foreground != null) {
            foreground.delete();
            foreground = null;
        }
        if (edge != null) {
            edge.delete();
            edge = null;
        }
        if (dropShadow != null) {
            dropShadow.delete();
            dropShadow = null;
        }
        if (font != null) {
            font.delete();
            font = null;
        }
        if (cursorIcon != null) {
            cursorIcon.delete();
            cursorIcon = null;
        }
        if (iconLeft != null) {
            iconLeft.delete();
            iconLeft = null;
        }
        if (iconRight != null) {
            iconRight.delete();
            iconRight = null;
        }
        if (tint != null) {
            tint.delete();
            tint = null;
        }
        if (tooltipIcon != null) {
            tooltipIcon.delete();
            tooltipIcon = null;
        }
        // layout is the only ShadowFrame field, and it is released by delete like the others.
        if (layout != null) {
            layout.delete();
            layout = null;
        }
        if (divider != null) {
            divider.delete();
            divider = null;
        }
        if (hover != null) {
            hover.delete();
            hover = null;
        }
        if (focus != null) {
            focus.delete();
            focus = null;
        }
        if (press != null) {
            press.delete();
            press = null;
        }
        // Here release names the field, not the method of the same name.
        if (release != null) {
            release.delete();
            release = null;
        }
        if (drag != null) {
            drag.delete();
            drag = null;
        }
        if (drop != null) {
            drop.delete();
            drop = null;
        }
        // Base cleanup runs last, after all forty references are released.
        super.recycle();
    }

    static Class loadClass(String name) {
        // Turns a missing class into NoClassDefFoundError, so callers get an unchecked error that
        // carries the original message instead of a checked exception.
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
