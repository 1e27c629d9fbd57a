/*
 * Pooled node for a named layer holding ten scene-node parts and four integer indices. All
 * instances share one static ObjectPool, reached through obtain, newShadow and release. reuse sets
 * every index to -1 after the base reset. recycle deletes and clears the name stream and every
 * part before handing over to the base class, so a reused instance keeps no references from its
 * last use.
 */
package app.pool;

import neat.codec.ResourceStream;
import neat.dump.Node;
import neat.dump.SceneNode;
import neat.system.ObjectPool;

public class ShapeLayer extends Node {

    public ResourceStream name = null;

    public SceneNode outline = null;

    public SceneNode fill = null;

    public SceneNode stroke = null;

    public SceneNode shadow = null;

    public SceneNode glow = null;

    public SceneNode bevel = null;

    public SceneNode gradient = null;

    public SceneNode mask = null;

    public SceneNode clip = null;

    public SceneNode overlay = null;

    public int startIndex;

    public int endIndex;

    public int count;

    public int depth;


    private static ObjectPool pool;

    private static Class poolClass;

    private static String poolClassName;


    // decodes the pooled class name and creates the pool for it
    static {
        char[] chars = "".toCharArray();
        // Each character is XORed with a key chosen by index modulo 5; case 0 and the default both
        // use 96, so indices 0 and 4 share a key.
        for (int index = 0, length = chars.length; index < length; index = index + 1) {
            char ch = chars[index];
            switch (index % 5) {
            case 0:
                ch = (char) (ch ^ 96);
                break;
            case 1:
                ch = (char) (ch ^ 39);
                break;
            case 2:
                ch = (char) (ch ^ 34);
                break;
            case 3:
                ch = (char) (ch ^ 49);
                break;
            default:
                ch = (char) (ch ^ 96);
            }
            chars[index] = ch;
        }
        poolClassName = new String(chars).intern();
        // The pool uses the class literal, not the decoded name.
        pool = new ObjectPool(ShapeLayer.class);
    }

    public void release() {
        pool.release(this);
    }

    public static Node newShadow() {
        return (Node) pool.obtain();
    }

    public static ShapeLayer obtain() {
        return (ShapeLayer) pool.obtain();
    }

    public void reuse() {
        super.reuse();
        // All four indices start at -1 rather than Java's default 0.
        startIndex = -1;
        endIndex = -1;
        count = -1;
        depth = -1;
    }

    /**
     * Each reference is checked for null before delete and nulled afterwards, so parts never set
     * are skipped and a second recycle deletes nothing again.
     */
    public void recycle() {
        if (name != null) {
            name.delete();
            name = null;
        }
        if (outline != null) {
            outline.delete();
            outline = null;
        }
        if (fill != null) {
            fill.delete();
            fill = null;
        }
        if (stroke != null) {
            stroke.delete();
            stroke = null;
        }
        if (shadow != null) {
            shadow.delete();
            shadow = null;
        }
        if (glow != null) {
            glow.delete();
            glow = null;
        }
        if (bevel != null) {
            bevel.delete();
            bevel = null;
        }
        if (gradient != null) {
            gradient.delete();
            gradient = null;
        }
        if (mask != null) {
            mask.delete();
            mask = null;
        }
        if (clip != null) {
            clip.delete();
            clip = null;
        }
        if (overlay != null) {
            overlay.delete();
            overlay = null;
        }
        // Base cleanup runs only after all eleven owned references are released.
        super.recycle();
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
