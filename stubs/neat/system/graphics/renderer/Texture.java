// Stand-in for the renderer's texture: an image's size and pixel format (-1 when it has none); the art is blank.
package neat.system.graphics.renderer;

import neat.system.ObjectPool;
import neat.system.Poolable;

public class Texture implements Poolable {
    private static ObjectPool pool = new ObjectPool(Texture.class);

    private int width;
    private int height;
    private int pixelFormat;

    public static Texture obtain(int width, int height, int pixelFormat) {
        Texture texture = (Texture) pool.obtain();
        texture.width = width;
        texture.height = height;
        texture.pixelFormat = pixelFormat;
        return texture;
    }

    public boolean hasPixelFormat() {
        return pixelFormat != -1;
    }

    public int getPixelFormat() {
        return pixelFormat;
    }

    public void delete() {
        pool.release(this);
    }

    public void reuse() {
    }

    public void recycle() {
        width = height = 0;
        pixelFormat = -1;
    }
}
