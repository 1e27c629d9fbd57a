// Stand-in for the renderer's viewport: the visible area of the scene.
package neat.system.graphics.renderer;

public class Viewport {
    private final Rect rect = Rect.obtain();

    public Viewport(int width, int height) {
        rect.set(0, 0, width, height);
    }

    public int getX() {
        return rect.getX();
    }

    public int getY() {
        return rect.getY();
    }

    public int getWidth() {
        return rect.getWidth();
    }

    public int getHeight() {
        return rect.getHeight();
    }

    public Rect getRect() {
        return rect;
    }
}
