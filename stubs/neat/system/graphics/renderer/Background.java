// Stand-in for the renderer's window background: a sprite that is shown behind a dialog.
package neat.system.graphics.renderer;

import neat.system.ObjectPool;
import neat.system.Poolable;

public class Background implements Poolable {
    private static ObjectPool pool = new ObjectPool(Background.class);

    private Sprite sprite;

    public static Background obtain(Sprite sprite) {
        Background background = (Background) pool.obtain();
        background.sprite = sprite;
        return background;
    }

    public Sprite getSprite() {
        return sprite;
    }

    public void setVisible(boolean visible) {
        sprite.setVisible(visible);
    }

    public void delete() {
        pool.release(this);
    }

    public void reuse() {
    }

    public void recycle() {
        sprite = null;
    }
}
