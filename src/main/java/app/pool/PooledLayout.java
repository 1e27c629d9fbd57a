/*
 * Pools a layout object that owns many SceneNode and ResourceStream fields plus three int
 * counters. Callers get an instance from obtain or newShadow, fill its public fields, and later
 * free it into the static pool with release. recycle deletes every non-null field it lists, nulls
 * it, and only then calls the base recycle. reuse restores the counters to their start values.
 * getScene does not keep a scene; it forwards to Theme on each call. The static initializer
 * creates the pool when the class loads.
 */
package app.pool;

import app.commandline.Theme;
import app.core.Scene;
import engine.scene.base.RecyclableBase;
import neat.codec.ResourceStream;
import neat.dump.Node;
import neat.dump.SceneNode;
import neat.system.ObjectPool;

public class PooledLayout extends RecyclableBase {
    /**
     * Set only in the static block. Every instance shares this one pool through obtain, newShadow
     * and release.
     */
    private static ObjectPool pool;
    /**
     * Each node and stream field starts null and is filled by callers, since the fields are
     * public. Anything stored in a field that recycle checks is deleted there, so the same object
     * must not stay in use elsewhere after this layout is recycled.
     */
    public SceneNode node1 = null;
    public ResourceStream stream1 = null;
    public ResourceStream stream2 = null;
    public ResourceStream stream3 = null;
    public ResourceStream stream4 = null;
    public ResourceStream stream5 = null;
    public SceneNode node2 = null;
    public ResourceStream stream6 = null;
    public ResourceStream stream7 = null;
    public ResourceStream stream8 = null;
    public ResourceStream stream9 = null;
    public ResourceStream stream10 = null;
    public ResourceStream stream11 = null;
    public SceneNode node3 = null;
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
    public ResourceStream stream22 = null;
    public ResourceStream stream23 = null;
    public ResourceStream stream24 = null;
    public ResourceStream stream25 = null;
    public ResourceStream stream26 = null;
    public ResourceStream stream27 = null;
    public ResourceStream stream28 = null;
    public ResourceStream stream29 = null;
    public SceneNode node4 = null;
    public SceneNode node5 = null;
    public ResourceStream stream30 = null;
    public ResourceStream stream31 = null;
    public ResourceStream stream32 = null;
    public ResourceStream stream33 = null;
    public ResourceStream stream34 = null;
    public ResourceStream stream35 = null;
    public ResourceStream stream36 = null;
    public SceneNode node6 = null;
    public ResourceStream stream37 = null;
    public ResourceStream stream38 = null;
    public ResourceStream stream39 = null;
    public ResourceStream stream40 = null;
    public ResourceStream stream41 = null;
    public ResourceStream stream42 = null;
    public ResourceStream stream43 = null;
    public ResourceStream stream44 = null;
    public SceneNode node7 = null;
    public ResourceStream stream45 = null;
    public ResourceStream stream46 = null;
    public ResourceStream stream47 = null;
    public ResourceStream stream48 = null;
    public ResourceStream stream49 = null;
    public SceneNode node8 = null;
    public ResourceStream stream50 = null;
    public ResourceStream stream51 = null;
    public ResourceStream stream52 = null;
    public ResourceStream stream53 = null;
    public ResourceStream stream54 = null;
    public ResourceStream stream55 = null;
    public ResourceStream stream56 = null;
    public SceneNode node9 = null;
    public SceneNode node10 = null;
    public ResourceStream stream57 = null;
    public ResourceStream stream58 = null;
    public ResourceStream stream59 = null;
    public ResourceStream stream60 = null;
    public ResourceStream stream61 = null;
    public ResourceStream stream62 = null;
    public ResourceStream stream63 = null;
    /**
     * Fresh instances start with 0 from Java defaults, but reuse sets this to 10. Read it only
     * after reuse if 10 is the expected start value.
     */
    public int value1;
    public ResourceStream stream64 = null;
    public ResourceStream stream65 = null;
    public ResourceStream stream66 = null;
    public SceneNode node11 = null;
    public ResourceStream stream67 = null;
    public ResourceStream stream68 = null;
    public ResourceStream stream69 = null;
    public ResourceStream stream70 = null;
    public SceneNode node12 = null;
    public ResourceStream stream71 = null;
    public ResourceStream stream72 = null;
    public ResourceStream stream73 = null;
    public SceneNode node13 = null;
    public SceneNode node14 = null;
    public ResourceStream stream74 = null;
    public ResourceStream stream75 = null;
    public ResourceStream stream76 = null;
    /**
     * Along with value3, this field is reset to 0 by reuse. recycle leaves all three ints
     * untouched.
     */
    public int value2;
    public int value3;

    /**
     * Gives this instance back to the shared pool. Later obtain or newShadow calls may hand the
     * same object out again.
     */
    public void release() {
        pool.free(this);
    }

    /**
     * Draws from the same pool as obtain, but the result is typed as Node through a cast checked
     * at runtime.
     */
    public static Node newShadow() {
        return (Node) pool.obtain();
    }

    /**
     * Stores no scene per instance. Each call returns whatever Theme.getScene returns at that
     * moment, so every layout sees the same scene.
     */
    public Scene getScene() {
        return Theme.getScene();
    }

    /**
     * The cast is checked at runtime and relies on the pool having been built for
     * PooledLayout.class in the static block.
     */
    public static PooledLayout obtain() {
        return (PooledLayout) pool.obtain();
    }

    /**
     * Runs the base reuse first, then sets the counters. A later change to these fields inside
     * super.reuse would be overwritten here.
     */
    public void reuse() {
        super.reuse();
        // This is the only counter given a nonzero start. value2 and value3 go back to 0.
        value1 = 10;
        value2 = 0;
        value3 = 0;
    }

    /**
     * Releases each held resource in turn. The null check skips fields that were never set, and
     * nulling a field right after its delete means a second recycle finds null and deletes nothing
     * again.
     */
    public void recycle() {
        // The first group is node1 followed by stream1 through stream5. Each field is deleted
        // first and then nulled.
        if (node1 != null) {
            node1.delete();
            node1 = null;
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
        // node2 opens the next group, followed by stream6 through stream11, matching the order of
        // the field declarations.
        if (node2 != null) {
            node2.delete();
            node2 = null;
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
        // node3 is followed by the longest run of streams, stream12 through stream29. Each is
        // checked on its own, so one null field does not stop the rest.
        if (node3 != null) {
            node3.delete();
            node3 = null;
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
        if (stream22 != null) {
            stream22.delete();
            stream22 = null;
        }
        if (stream23 != null) {
            stream23.delete();
            stream23 = null;
        }
        if (stream24 != null) {
            stream24.delete();
            stream24 = null;
        }
        if (stream25 != null) {
            stream25.delete();
            stream25 = null;
        }
        if (stream26 != null) {
            stream26.delete();
            stream26 = null;
        }
        if (stream27 != null) {
            stream27.delete();
            stream27 = null;
        }
        if (stream19 != null) {
            stream19.delete();
            stream19 = null;
        }
        if (stream28 != null) {
            stream28.delete();
            stream28 = null;
        }
        if (stream29 != null) {
            stream29.delete();
            stream29 = null;
        }
        // node4 and node5 are deleted back to back, then stream30 through stream36.
        if (node4 != null) {
            node4.delete();
            node4 = null;
        }
        if (node5 != null) {
            node5.delete();
            node5 = null;
        }
        if (stream30 != null) {
            stream30.delete();
            stream30 = null;
        }
        if (stream31 != null) {
            stream31.delete();
            stream31 = null;
        }
        if (stream32 != null) {
            stream32.delete();
            stream32 = null;
        }
        if (stream33 != null) {
            stream33.delete();
            stream33 = null;
        }
        if (stream34 != null) {
            stream34.delete();
            stream34 = null;
        }
        if (stream35 != null) {
            stream35.delete();
            stream35 = null;
        }
        if (stream36 != null) {
            stream36.delete();
            stream36 = null;
        }
        // node6 comes next, with stream37 through stream44 after it.
        if (node6 != null) {
            node6.delete();
            node6 = null;
        }
        if (stream37 != null) {
            stream37.delete();
            stream37 = null;
        }
        if (stream38 != null) {
            stream38.delete();
            stream38 = null;
        }
        if (stream39 != null) {
            stream39.delete();
            stream39 = null;
        }
        if (stream40 != null) {
            stream40.delete();
            stream40 = null;
        }
        if (stream41 != null) {
            stream41.delete();
            stream41 = null;
        }
        if (stream42 != null) {
            stream42.delete();
            stream42 = null;
        }
        if (stream43 != null) {
            stream43.delete();
            stream43 = null;
        }
        if (stream44 != null) {
            stream44.delete();
            stream44 = null;
        }
        // node7 is followed by stream45 through stream49.
        if (node7 != null) {
            node7.delete();
            node7 = null;
        }
        if (stream45 != null) {
            stream45.delete();
            stream45 = null;
        }
        if (stream46 != null) {
            stream46.delete();
            stream46 = null;
        }
        if (stream47 != null) {
            stream47.delete();
            stream47 = null;
        }
        if (stream48 != null) {
            stream48.delete();
            stream48 = null;
        }
        if (stream49 != null) {
            stream49.delete();
            stream49 = null;
        }
        // node8 is followed by stream50 through stream56.
        if (node8 != null) {
            node8.delete();
            node8 = null;
        }
        if (stream50 != null) {
            stream50.delete();
            stream50 = null;
        }
        if (stream51 != null) {
            stream51.delete();
            stream51 = null;
        }
        if (stream52 != null) {
            stream52.delete();
            stream52 = null;
        }
        if (stream53 != null) {
            stream53.delete();
            stream53 = null;
        }
        if (stream54 != null) {
            stream54.delete();
            stream54 = null;
        }
        if (stream55 != null) {
            stream55.delete();
            stream55 = null;
        }
        if (stream56 != null) {
            stream56.delete();
            stream56 = null;
        }
        // node9 and node10 come next, then the stream57 to stream66 range. The int value1,
        // declared among these fields, is not a resource and is skipped.
        if (node9 != null) {
            node9.delete();
            node9 = null;
        }
        if (node10 != null) {
            node10.delete();
            node10 = null;
        }
        if (stream59 != null) {
            stream59.delete();
            stream59 = null;
        }
        if (stream57 != null) {
            stream57.delete();
            stream57 = null;
        }
        if (stream58 != null) {
            stream58.delete();
            stream58 = null;
        }
        if (stream60 != null) {
            stream60.delete();
            stream60 = null;
        }
        if (stream61 != null) {
            stream61.delete();
            stream61 = null;
        }
        if (stream62 != null) {
            stream62.delete();
            stream62 = null;
        }
        if (stream63 != null) {
            stream63.delete();
            stream63 = null;
        }
        if (stream64 != null) {
            stream64.delete();
            stream64 = null;
        }
        if (stream65 != null) {
            stream65.delete();
            stream65 = null;
        }
        if (stream66 != null) {
            stream66.delete();
            stream66 = null;
        }
        // node11 is followed by stream67 through stream70.
        if (node11 != null) {
            node11.delete();
            node11 = null;
        }
        if (stream67 != null) {
            stream67.delete();
            stream67 = null;
        }
        if (stream68 != null) {
            stream68.delete();
            stream68 = null;
        }
        if (stream69 != null) {
            stream69.delete();
            stream69 = null;
        }
        if (stream70 != null) {
            stream70.delete();
            stream70 = null;
        }
        // node12 is followed by stream71 through stream73.
        if (node12 != null) {
            node12.delete();
            node12 = null;
        }
        if (stream71 != null) {
            stream71.delete();
            stream71 = null;
        }
        if (stream72 != null) {
            stream72.delete();
            stream72 = null;
        }
        if (stream73 != null) {
            stream73.delete();
            stream73 = null;
        }
        // node13 and node14 are deleted together, followed by the last streams, stream74 through
        // stream76.
        if (node13 != null) {
            node13.delete();
            node13 = null;
        }
        if (node14 != null) {
            node14.delete();
            node14 = null;
        }
        if (stream74 != null) {
            stream74.delete();
            stream74 = null;
        }
        if (stream75 != null) {
            stream75.delete();
            stream75 = null;
        }
        if (stream76 != null) {
            stream76.delete();
            stream76 = null;
        }
        // Runs last, so the base class recycles only after every resource this layout owns has
        // been deleted and nulled.
        super.recycle();
    }

    private static Class loadedClass;
    private static String className;

    // Decodes the pooled class name and creates the pool for it
    static {
        // Decodes in place: each char is XORed with a key chosen by its index modulo 5, and the
        // result is interned into className.
        char[] chars = "".toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key = 0;
            // For example, index 6 gives 6 % 5 = 1, so key 90 is used, and index 4 falls through
            // to the default key 3.
            switch (index % 5) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 54;
                    break;
                default:
                    key = 3;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        className = new String(chars).intern();
        // Runs after className is set. From here on, obtain and newShadow draw PooledLayout
        // instances from this pool.
        pool = new ObjectPool(PooledLayout.class);
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError with the same message, so callers
     * handle an unchecked Error.
     */
    static Class loadClass(String classname) {
        try {
            return Class.forName(classname);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
