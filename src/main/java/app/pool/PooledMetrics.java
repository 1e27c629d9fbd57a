/*
 * Pools a small record of four SceneNode fields and eight int values. Instances come from obtain
 * or newShadow and go back to the static pool through release. reuse zeroes all eight ints after
 * the base reuse. recycle deletes and nulls each non-null node before the base recycle. getScene
 * forwards to EffectSprite on each call.
 */
package app.pool;

import app.commandline.EffectSprite;
import app.core.Scene;
import engine.scene.base.RecyclableBase;
import neat.dump.Node;
import neat.dump.SceneNode;
import neat.system.ObjectPool;

public class PooledMetrics extends RecyclableBase {
    private static ObjectPool pool;
    /**
     * The nodes are owned by this object: recycle deletes any that are non-null, so they must not
     * be shared with another live holder.
     */
    public SceneNode node1 = null;
    public int value1;
    public int value2;
    public SceneNode node2 = null;
    public int value3;
    public int value4;
    public SceneNode node3 = null;
    public int value5;
    public int value6;
    public int value7;
    public SceneNode node4 = null;
    public int value8;

    public void release() {
        pool.free(this);
    }

    public static Node newShadow() {
        return (Node) pool.obtain();
    }

    /**
     * Keeps no scene of its own and returns EffectSprite's current scene on every call.
     */
    public Scene getScene() {
        return EffectSprite.getScene();
    }

    public static PooledMetrics obtain() {
        return (PooledMetrics) pool.obtain();
    }

    /**
     * Calls the base reuse first, then sets value1 through value8 to 0, so values left by an
     * earlier user are cleared.
     */
    public void reuse() {
        super.reuse();
        value1 = 0;
        value2 = 0;
        value3 = 0;
        value4 = 0;
        value5 = 0;
        value6 = 0;
        value7 = 0;
        value8 = 0;
    }

    /**
     * Deletes node1 through node4 in order, nulling each one, so a repeated recycle deletes
     * nothing twice. The ints are left as they are until reuse.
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
        if (node3 != null) {
            node3.delete();
            node3 = null;
        }
        if (node4 != null) {
            node4.delete();
            node4 = null;
        }
        super.recycle();
    }

    private static Class loadedClass;
    private static String className;

    // Decodes the pooled class name and creates the pool for it
    static {
        // Each char is XORed with a key chosen by index % 5. For example, index 3 uses key 92.
        char[] chars = "".toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key = 0;
            switch (index % 5) {
                case 0:
                    key = 42;
                    break;
                case 1:
                    key = 14;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 111;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        className = new String(chars).intern();
        pool = new ObjectPool(PooledMetrics.class);
    }

    static Class loadClass(String classname) {
        try {
            return Class.forName(classname);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
