// Stand-in for the renderer's layer: shows its sprite, or else its colour, over its viewport through the renderer Scene.
package neat.system.graphics.renderer;

import java.awt.image.BufferedImage;

public class Layer {
    final Renderer renderer;
    final Sprite view;
    private Sprite sprite;
    int x;
    int y;
    int width;
    int height;
    private int color;
    private float scaleX = 1f;
    private float scaleY = 1f;

    Layer(Renderer renderer, Sprite view) {
        this.renderer = renderer;
        this.view = view;
        width = renderer.getWidth();
        height = renderer.getHeight();
        show();
    }

    public void setSprite(Sprite sprite) {
        clearSprite();
        this.sprite = sprite;
        sprite.users++;
        sprite.layers.add(this);
        show();
    }

    public Sprite getSprite() {
        return sprite;
    }

    public void clearSprite() {
        if (sprite != null) {
            sprite.users--;
            sprite.layers.remove(this);
            sprite = null;
            show();
        }
    }

    public void setVisible(boolean visible) {
        view.setVisible(visible);
    }

    public void setColor(int color) {
        this.color = color;
        show();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setClip(int x, int y, int width, int height) {
        view.setClip(x, y, width, height);
    }

    public void setViewport(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        show();
    }

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        show();
    }

    public void resetScale() {
        setScale(1f, 1f);
    }

    void show() {
        if (sprite != null) {
            view.image = sprite.image;
        } else {
            BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
            image.setRGB(0, 0, color);
            view.image = image;
        }
        view.setBounds(x, y, (int) (width * scaleX), (int) (height * scaleY));
    }
}
