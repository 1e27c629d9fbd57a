/*
 * Pools a view object that owns two SceneNode fields, one Handle and twenty-one ResourceStream
 * fields. Callers get an instance from obtain or newShadow, fill the public fields, and free it
 * with release. recycle deletes each non-null resource and nulls it, then calls the base recycle;
 * reuse adds nothing to the base. getScene forwards to Game each time it is called.
 */
package app.pool;

import app.commandline.Game;
import app.core.Scene;
import neat.codec.dump.Handle;
import engine.scene.base.RecyclableBase;
import neat.codec.ResourceStream;
import neat.dump.Node;
import neat.dump.SceneNode;
import neat.system.ObjectPool;

public class PooledView extends RecyclableBase {
    private static ObjectPool pool;
    public SceneNode node1 = null;
    /**
     * Declared between the two nodes, but recycle deletes it last, after every stream.
     */
    public Handle handle = null;
    public SceneNode node2 = null;
    /**
     * All stream fields follow the same rule: once set, they belong to this view and are deleted
     * by recycle. Callers must not keep using them after the view is recycled.
     */
    public ResourceStream stream1 = null;
    public ResourceStream stream2 = null;
    public ResourceStream stream3 = null;
    public ResourceStream stream4 = null;
    public ResourceStream stream5 = null;
    public ResourceStream stream6 = null;
    public ResourceStream stream7 = null;
    public ResourceStream stream8 = null;
    public ResourceStream stream9 = null;
    public ResourceStream stream10 = null;
    public ResourceStream stream11 = null;
    public ResourceStream stream12 = null;
    public ResourceStream stream13 = null;
    public ResourceStream stream14 = null;
    public ResourceStream stream15 = null;
    public ResourceStream stream16 = null;
    public ResourceStream stream17 = null;
    public ResourceStream stream18 = null;
    public ResourceStream stream19 = null;
    public ResourceStream stream20 = null;
    public ResourceStream stream21 = null;

    public void release() {
        pool.free(this);
    }

    public static Node newShadow() {
        return (Node) pool.obtain();
    }

    /**
     * Stores no scene. It returns Game.getScene() at call time, so all views report the same
     * scene.
     */
    public Scene getScene() {
        return Game.getScene();
    }

    public static PooledView obtain() {
        return (PooledView) pool.obtain();
    }

    /**
     * Adds no reset of its own. Object fields are cleared only in recycle, not here.
     */
    public void reuse() {
        super.reuse();
    }

    /**
     * Deletes node1 and node2 first, then stream1 through stream21 in order, and the handle last.
     * Each field is nulled right after its delete, so calling recycle again skips everything
     * already released.
     */
    public void recycle() {
        if (node1 != null) {
            node1.delete();
            node1 = null;
        }
        if (node2 != null) {
            node2.delete();
            node2 = null;
        }
        if (stream1 != null) {
            stream1.delete();
            stream1 = null;
        }
        if (stream2 != null) {
            stream2.delete();
            stream2 = null;
        }
        if (stream3 != null) {
            stream3.delete();
            stream3 = null;
        }
        if (stream4 != null) {
            stream4.delete();
            stream4 = null;
        }
        if (stream5 != null) {
            stream5.delete();
            stream5 = null;
        }
        if (stream6 != null) {
            stream6.delete();
            stream6 = null;
        }
        if (stream7 != null) {
            stream7.delete();
            stream7 = null;
        }
        if (stream8 != null) {
            stream8.delete();
            stream8 = null;
        }
        if (stream9 != null) {
            stream9.delete();
            stream9 = null;
        }
        if (stream10 != null) {
            stream10.delete();
            stream10 = null;
        }
        if (stream11 != null) {
            stream11.delete();
            stream11 = null;
        }
        if (stream12 != null) {
            stream12.delete();
            stream12 = null;
        }
        if (stream13 != null) {
            stream13.delete();
            stream13 = null;
        }
        if (stream14 != null) {
            stream14.delete();
            stream14 = null;
        }
        if (stream15 != null) {
            stream15.delete();
            stream15 = null;
        }
        if (stream16 != null) {
            stream16.delete();
            stream16 = null;
        }
        if (stream17 != null) {
            stream17.delete();
            stream17 = null;
        }
        if (stream18 != null) {
            stream18.delete();
            stream18 = null;
        }
        if (stream19 != null) {
            stream19.delete();
            stream19 = null;
        }
        if (stream20 != null) {
            stream20.delete();
            stream20 = null;
        }
        if (stream21 != null) {
            stream21.delete();
            stream21 = null;
        }
        // The handle is the final resource deleted before the base class gets control.
        if (handle != null) {
            handle.delete();
            handle = null;
        }
        // Runs only after every field of this view has been deleted and nulled.
        super.recycle();
    }

    private static Class loadedClass;
    private static String className;

    // Decodes the pooled class name and creates the pool for it
    static {
        // The loop XORs each char with a key picked by its index modulo 5, then interns the result
        // into className.
        char[] chars = "".toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key = 0;
            // For example, index 10 gives 10 % 5 = 0, so the key is 28.
            switch (index % 5) {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 100;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 91;
                    break;
                default:
                    key = 104;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        className = new String(chars).intern();
        // Created after className is set. From class load onward, every obtain, newShadow and
        // release call goes through this one pool.
        pool = new ObjectPool(PooledView.class);
    }

    /**
     * Rethrows a missing class as NoClassDefFoundError and keeps the original message.
     */
    static Class loadClass(String classname) {
        try {
            return Class.forName(classname);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
