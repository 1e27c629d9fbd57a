// Stand-in for the renderer's rectangle: bounds that are set or not; union() grows them to the bounding box.
package neat.system.graphics.renderer;

import neat.system.ObjectPool;
import neat.system.Poolable;

public class Rect implements Poolable {
    private static ObjectPool pool = new ObjectPool(Rect.class);

    public int x;
    public int y;
    public int width;
    public int height;
    private boolean set;

    public static Rect obtain() {
        return (Rect) pool.obtain();
    }

    public boolean isSet() {
        return set;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        set = true;
    }

    public void set(int x, int y, int width, int height) {
        setBounds(x, y, width, height);
    }

    public boolean isValid() {
        return isSet();
    }

    public void clear() {
        x = y = width = height = 0;
        set = false;
    }

    public void moveTo(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void copyFrom(Rect r) {
        setBounds(r.x, r.y, r.width, r.height);
        set = r.set;
    }

    public void union(Rect r) {
        if (!r.set) {
            return;
        }
        if (!set) {
            copyFrom(r);
            return;
        }
        int left = Math.min(x, r.x);
        int top = Math.min(y, r.y);
        int right = Math.max(x + width, r.x + r.width);
        int bottom = Math.max(y + height, r.y + r.height);
        setBounds(left, top, right - left, bottom - top);
    }

    public boolean intersects(Rect r) {
        return set && r.set && x < r.x + r.width && r.x < x + width && y < r.y + r.height && r.y < y + height;
    }

    public void delete() {
        pool.release(this);
    }

    public void reuse() {
    }

    public void recycle() {
        clear();
    }
}
