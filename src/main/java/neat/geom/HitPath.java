package neat.geom;

import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * Where a move was stopped: the direction, -1, 0 or +1 on each axis, in
 * which the blocking area lies.
 */
public class HitPath implements Poolable {

    private static ObjectPool pool = new ObjectPool(HitPath.class);

    public int x;
    public int y;

    public static HitPath obtain() {
        return (HitPath) pool.obtain();
    }

    public void delete() {
        pool.release(this);
    }

    /**
     * A pooled path starts at 0, 0: no direction on either axis.
     */
    public void reuse() {
        x = 0;
        y = 0;
    }

    public void recycle() {
    }
}
