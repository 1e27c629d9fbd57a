/*
 * Pooled node that owns a head scene node, a bounds body and a tail node. It is drawn from and
 * returned to one static ObjectPool through obtain, newShadow and release. reuse only defers to
 * the base class because this class has no primitive state of its own. recycle deletes and nulls
 * each owned part before the base cleanup.
 */
package app.pool;

import neat.codec.dump.BoundsNode;
import neat.dump.Node;
import neat.dump.SceneNode;
import neat.codec.dump.TailNode;
import neat.system.ObjectPool;

public class PoolableBase extends Node {

    public SceneNode head = null;

    public BoundsNode body = null;

    public TailNode tail = null;


    private static ObjectPool pool;

    private static Class poolClass;

    private static String poolClassName;


    // decodes the pooled class name and creates the pool for it
    static {
        char[] chars = "".toCharArray();
        // Each character is XORed with one of five keys by index modulo 5, so index 6 wraps to
        // case 1 and key 26.
        for (int index = 0, length = chars.length; index < length; index = index + 1) {
            char ch = chars[index];
            switch (index % 5) {
            case 0:
                ch = (char) (ch ^ 110);
                break;
            case 1:
                ch = (char) (ch ^ 26);
                break;
            case 2:
                ch = (char) (ch ^ 39);
                break;
            case 3:
                ch = (char) (ch ^ 105);
                break;
            default:
                ch = (char) (ch ^ 74);
            }
            chars[index] = ch;
        }
        poolClassName = new String(chars).intern();
        pool = new ObjectPool(PoolableBase.class);
    }

    public void release() {
        pool.release(this);
    }

    public static Node newShadow() {
        return (Node) pool.obtain();
    }

    public static PoolableBase obtain() {
        return (PoolableBase) pool.obtain();
    }

    public void reuse() {
        super.reuse();
    }

    public void recycle() {
        // Nulling after delete means a repeated recycle deletes nothing twice, and a reused
        // instance starts with no stale parts.
        if (head != null) {
            head.delete();
            head = null;
        }
        if (body != null) {
            body.delete();
            body = null;
        }
        if (tail != null) {
            tail.delete();
            tail = null;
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
