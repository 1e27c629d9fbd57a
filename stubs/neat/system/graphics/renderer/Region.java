// Stand-in for the renderer's region: one rectangle; include() grows it to the bounding box, setRect() clips it.
package neat.system.graphics.renderer;

import neat.system.ObjectPool;
import neat.system.Poolable;

public class Region implements Poolable {
    private static ObjectPool pool = new ObjectPool(Region.class);

    public int x;
    public int y;
    public int width;
    public int height;

    public static Region obtain() {
        return (Region) pool.obtain();
    }

    public void set(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void include(Region r) {
        if (r.isEmpty()) {
            return;
        }
        if (isEmpty()) {
            copy(r);
            return;
        }
        int right = Math.max(x + width, r.x + r.width);
        int bottom = Math.max(y + height, r.y + r.height);
        x = Math.min(x, r.x);
        y = Math.min(y, r.y);
        width = right - x;
        height = bottom - y;
    }

    public void setRect(Region r) {
        if (!intersects(r)) {
            clear();
            return;
        }
        int right = Math.min(x + width, r.x + r.width);
        int bottom = Math.min(y + height, r.y + r.height);
        x = Math.max(x, r.x);
        y = Math.max(y, r.y);
        width = right - x;
        height = bottom - y;
    }

    public boolean intersects(Region r) {
        return !isEmpty() && !r.isEmpty() && x < r.x + r.width && r.x < x + width
            && y < r.y + r.height && r.y < y + height;
    }

    public void clear() {
        set(0, 0, 0, 0);
    }

    public void copy(Region r) {
        set(r.x, r.y, r.width, r.height);
    }

    public boolean equals(Object o) {
        if (!(o instanceof Region)) {
            return false;
        }
        Region r = (Region) o;
        return x == r.x && y == r.y && width == r.width && height == r.height;
    }

    public int hashCode() {
        return ((x * 31 + y) * 31 + width) * 31 + height;
    }

    public boolean isEmpty() {
        return width <= 0 || height <= 0;
    }

    public void delete() {
        pool.release(this);
    }

    public void reuse() {
        clear();
    }

    public void recycle() {
    }
}
