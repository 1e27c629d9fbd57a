package ui.grid;

import neat.codec.ReferenceTracker;
import neat.system.ObjectPool;

/**
 * The pooled set of objects held by one {@link ItemGrid} cell.
 */
public class ObjectSet extends ReferenceTracker {

    private static ObjectPool pool = new ObjectPool(ObjectSet.class);

    public static ObjectSet obtain() {
        // One pool serves every cell; once delete() puts a set back, the set must not be used.
        return (ObjectSet) pool.acquire();
    }

    public void delete() {
        pool.release(this);
    }
}
