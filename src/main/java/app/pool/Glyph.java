/*
 * Pooled node holding two scene-node references, one resource stream and six integers. All
 * instances share one static ObjectPool: obtain and newShadow draw from it, and release hands an
 * instance back. reuse gives the integers fixed starting values. recycle deletes and clears each
 * held reference before the base class cleans up.
 */
package app.pool;

import neat.codec.ResourceStream;
import neat.dump.Node;
import neat.dump.SceneNode;
import neat.system.ObjectPool;

public class Glyph extends Node {

    public SceneNode brush = null;

    public int minX;

    public int minY;

    public SceneNode border = null;

    public ResourceStream label = null;

    public int maxX;

    public int maxY;

    public int lineCount;

    public int flags;


    private static ObjectPool pool;

    private static Class poolClass;

    private static String poolClassName;


    // decodes the pooled class name and creates the pool for it
    static {
        char[] chars = "".toCharArray();
        // Each character is XORed with one of five keys, picked by its index modulo 5; index 7,
        // for example, lands in case 2 and uses key 16.
        for (int index = 0, length = chars.length; index < length; index = index + 1) {
            char ch = chars[index];
            switch (index % 5) {
            case 0:
                ch = (char) (ch ^ 82);
                break;
            case 1:
                ch = (char) (ch ^ 99);
                break;
            case 2:
                ch = (char) (ch ^ 16);
                break;
            case 3:
                ch = (char) (ch ^ 14);
                break;
            default:
                ch = (char) (ch ^ 110);
            }
            chars[index] = ch;
        }
        poolClassName = new String(chars).intern();
        // The pool is built from the class literal, so it does not depend on the name assembled
        // above.
        pool = new ObjectPool(Glyph.class);
    }

    public void release() {
        pool.release(this);
    }

    public static Node newShadow() {
        return (Node) pool.obtain();
    }

    public static Glyph obtain() {
        return (Glyph) pool.obtain();
    }

    public void reuse() {
        super.reuse();
        // The four coordinates and lineCount start at -1 rather than Java's default 0, while flags
        // is cleared to 0.
        minX = -1;
        minY = -1;
        maxX = -1;
        maxY = -1;
        lineCount = -1;
        flags = 0;
    }

    public void recycle() {
        if (brush != null) {
            brush.delete();
            brush = null;
        }
        if (border != null) {
            border.delete();
            border = null;
        }
        if (label != null) {
            label.delete();
            label = null;
        }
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
