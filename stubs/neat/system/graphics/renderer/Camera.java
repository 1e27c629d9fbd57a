// Stand-in for the renderer's camera: the part of the scene shown in the window.
package neat.system.graphics.renderer;

import neat.system.ObjectPool;
import neat.system.Poolable;

public class Camera implements Poolable {
    private static ObjectPool pool = new ObjectPool(Camera.class);

    private Region view;

    public static Camera obtain(int width, int height) {
        Camera camera = (Camera) pool.obtain();
        camera.view.set(0, 0, width, height);
        return camera;
    }

    public int getWidth() {
        return view.width;
    }

    public int getHeight() {
        return view.height;
    }

    public Region getViewRect() {
        return view;
    }

    public void delete() {
        pool.release(this);
    }

    public void reuse() {
        view = Region.obtain();
    }

    public void recycle() {
        view.delete();
        view = null;
    }
}
