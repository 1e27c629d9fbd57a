/*
 * Pools instances of this class, with no fields beyond the shared static pool. obtain and
 * newShadow take an instance, and release returns it. reuse and recycle only delegate to
 * PoolableBase. The static initializer creates the pool when the class loads.
 */
package app.pool;

import neat.dump.Node;
import neat.system.ObjectPool;

public class PooledPen extends PoolableBase {
    /**
     * Assigned only in the static block below, and left alone afterwards because it has no
     * initializer.
     */
    private static ObjectPool pool;

    public void release() {
        pool.free(this);
    }

    /**
     * Uses the same pool as obtain but returns a Node through a cast checked at runtime.
     */
    public static Node newShadow() {
        return (Node) pool.obtain();
    }

    public static PooledPen obtain() {
        return (PooledPen) pool.obtain();
    }

    public void reuse() {
        super.reuse();
    }

    public void recycle() {
        super.recycle();
    }

    private static Class loadedClass;
    private static String className;

    // Decodes the pooled class name and creates the pool for it
    static {
        // The key for each char cycles through five values by index. For example, index 8 gives 8
        // % 5 = 3, so the key is 77.
        char[] chars = "".toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key = 0;
            switch (index % 5) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 77;
                    break;
                default:
                    key = 70;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        className = new String(chars).intern();
        pool = new ObjectPool(PooledPen.class);
    }

    /**
     * Turns the checked exception into NoClassDefFoundError with the original message.
     */
    static Class loadClass(String classname) {
        try {
            return Class.forName(classname);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
