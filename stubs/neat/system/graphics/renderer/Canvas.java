// Stand-in for the renderer's canvas: a layer with a position (moveTo) and size that shows other layers' state and plays its sprite's frames.
package neat.system.graphics.renderer;

import neat.codec.ReferenceTracker;

public class Canvas extends Layer {
    private final ReferenceTracker layers = ReferenceTracker.obtain();
    private int frame;
    private int speed;
    private boolean animating;

    Canvas(Renderer renderer, Sprite view) {
        super(renderer, view);
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        show();
    }

    public void moveTo(int x, int y) {
        setPosition(x, y);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        show();
    }

    public void addLayer(Layer layer) {
        layers.add(layer);
    }

    public int getFrame() {
        return frame;
    }

    public void rewind() {
        frame = 0;
    }

    public boolean isAnimating() {
        return animating;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
        animating = speed != 0;
    }
}
