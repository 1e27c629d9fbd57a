/*
 * Pooled tween state that owns a scene node, a bounds node and three helper objects, plus a delay.
 * One static ObjectPool serves obtain, newShadow and release. reuse sets delay back to 1000 after
 * the base reset. recycle lets the base class clean up first and only then deletes and clears each
 * owned reference, the reverse of the order the other pooled classes here use.
 */
package app.pool;

import app.commandline.PooledTween;
import app.commandline.model.TweenState;
import app.core.Scene;
import neat.codec.dump.BoundsNode;
import neat.dump.Node;
import neat.dump.SceneNode;
import neat.system.ObjectPool;

public class MeshNode extends TweenState {

    public SceneNode node = null;

    public BoundsNode nodes = null;

    public int delay;

    public CursorNode timers = null;

    public Camera state = null;

    public Stroke lineState = null;


    private static ObjectPool pool;

    private static Class poolClass;

    private static String poolClassName;


    // decodes the pooled class name and creates the pool for it
    static {
        char[] chars = "".toCharArray();
        // Each character is XORed with a key chosen by index modulo 5; index 3 uses key 110, and
        // indices 4 and 9 fall to the default key 5.
        for (int index = 0, length = chars.length; index < length; index = index + 1) {
            char ch = chars[index];
            switch (index % 5) {
            case 0:
                ch = (char) (ch ^ 45);
                break;
            case 1:
                ch = (char) (ch ^ 109);
                break;
            case 2:
                ch = (char) (ch ^ 48);
                break;
            case 3:
                ch = (char) (ch ^ 110);
                break;
            default:
                ch = (char) (ch ^ 5);
            }
            chars[index] = ch;
        }
        poolClassName = new String(chars).intern();
        // Built from the class literal, so the pool never rests on the decoded name.
        pool = new ObjectPool(MeshNode.class);
    }

    public Scene getSource() {
        // Nothing is cached on the instance; each call returns whatever PooledTween.acquire
        // yields.
        return PooledTween.acquire();
    }

    public void release() {
        pool.release(this);
    }

    public static Node newShadow() {
        return (Node) pool.obtain();
    }

    public static MeshNode obtain() {
        return (MeshNode) pool.obtain();
    }

    public void reuse() {
        super.reuse();
        delay = 1000;
    }

    public void recycle() {
        super.recycle();
        // Each reference is nulled right after delete, so a second recycle skips it instead of
        // deleting it again.
        if (node != null) {
            node.delete();
            node = null;
        }
        if (nodes != null) {
            nodes.delete();
            nodes = null;
        }
        if (timers != null) {
            timers.delete();
            timers = null;
        }
        if (state != null) {
            state.delete();
            state = null;
        }
        if (lineState != null) {
            lineState.delete();
            lineState = null;
        }
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
