/*
 * Pooled pair of int components; toVector() copies them into a newly obtained pooled HitPath, and
 * reuse() zeroes both components each time the pool hands one out.
 */
package neat.math;

import neat.geom.HitPath;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * A pooled 2D vector whose components are set in place.
 */
public class MutableVector2 implements Poolable {

    private static ObjectPool pool = new ObjectPool(MutableVector2.class);

    public int x;
    public int y;

    public static MutableVector2 obtain() {
        return (MutableVector2) pool.obtain();
    }

    public HitPath toVector() {
        HitPath path = HitPath.obtain();
        path.x = x;
        path.y = y;
        return path;
    }

    public void delete() {
        pool.release(this);
    }

    public void reuse() {
        x = 0;
        y = 0;
    }

    public void recycle() {
    }
}
