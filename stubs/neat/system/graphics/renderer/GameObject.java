// Stand-in for the renderer's game object: a rectangle with a depth, drawn onto the sprites it overlaps.
package neat.system.graphics.renderer;

import java.awt.Color;
import java.awt.Graphics2D;

import neat.system.ObjectPool;
import neat.system.Poolable;

public class GameObject implements Poolable {
    private static ObjectPool pool = new ObjectPool(GameObject.class);

    /** 2: moved since the last paint; 3 and 5: to be repainted. */
    public int state;
    Color color;
    private Scene scene;
    private boolean enabled;
    private int depth;
    private int flags;
    private Region region;
    private Region shadow;

    static GameObject obtain() {
        return (GameObject) pool.obtain();
    }

    public void attach(Scene scene) {
        this.scene = scene;
        enabled = true;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Object getOwner() {
        return scene;
    }

    public void detach() {
        scene = null;
    }

    public void reset() {
        state = 0;
        flags = 0;
        shadow.clear();
    }

    public void setBounds(int x, int y, int width, int height) {
        shadow.include(region);
        region.set(x, y, width, height);
        state = 2;
        update();
    }

    /** Depth: the larger, the further back. */
    public void setDepth(int depth) {
        this.depth = depth;
        flags |= 1;
        state = 2;
        update();
    }

    public boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    public boolean isAnimated() {
        return false;
    }

    public Region getRegion() {
        return region;
    }

    /** The area it covered before it moved. */
    public boolean hasShadow() {
        return !shadow.isEmpty();
    }

    public Region getShadow() {
        return shadow;
    }

    public boolean collidesWith(Sprite sprite) {
        return enabled && sprite.overlaps(region);
    }

    public int getDepth() {
        return depth;
    }

    /** Whether it is painted onto the sprites. */
    public boolean isStatic() {
        return enabled;
    }

    public void setStatus(int state) {
        this.state = state;
    }

    public boolean touches(Region other) {
        return region.intersects(other);
    }

    public boolean affects(Sprite sprite) {
        return collidesWith(sprite);
    }

    public void commit() {
        state = 0;
        flags = 0;
        shadow.clear();
    }

    void paint(Graphics2D g, int viewX, int viewY) {
        g.setColor(color);
        g.fillRect(region.x - viewX, region.y - viewY, region.width, region.height);
    }

    public void delete() {
        pool.release(this);
    }

    public void reuse() {
        region = Region.obtain();
        shadow = Region.obtain();
        depth = 0;
        state = 0;
        flags = 0;
        enabled = false;
    }

    public void recycle() {
        region.delete();
        shadow.delete();
        region = shadow = null;
        scene = null;
        color = null;
    }

    private void update() {
        if (scene != null) {
            scene.updateObject(this);
        }
    }
}
