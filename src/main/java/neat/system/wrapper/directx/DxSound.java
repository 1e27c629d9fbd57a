/*
 * Pools DxAudio objects of this subtype. acquire draws one from a class-wide ObjectPool made in
 * the static initializer, and delete returns it to that pool. reuse and recycle are empty, so an
 * instance gets no reset of its own between uses.
 */
package neat.system.wrapper.directx;

import neat.system.ObjectPool;
import neat.system.Poolable;

public class DxSound
extends DxAudio
implements Poolable {
    private static ObjectPool pool;
    private static Class pooledClass;
    private static String className;

    /**
     * Package-private. The cast relies on the pool having been built for DxSound.class.
     */
    static DxSound acquire() {
        return (DxSound)pool.obtain();
    }

    public void delete() {
        pool.release(this);
    }

    public void reuse() {
    }

    public void recycle() {
    }

    /**
     * Rethrows a missing class as an unchecked NoClassDefFoundError that keeps the original
     * message.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static {
        // XOR-decode the stored string with a five-key cycle
        char[] chars = "".toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0: {
                    key = 69;
                    break;
                }
                case 1: {
                    key = 69;
                    break;
                }
                case 2: {
                    key = 125;
                    break;
                }
                case 3: {
                    key = 73;
                    break;
                }
                default: {
                    key = 27;
                }
            }
            chars[index] = (char)(chars[index] ^ key);
            ++index;
        }
        className = new String(chars).intern();
        pool = new ObjectPool(DxSound.class);
    }
}
