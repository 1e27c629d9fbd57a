// Stand-in for the renderer's layer service: named sprites, layers and canvases shown through the renderer Scene, and its settings store.
package neat.system.graphics.renderer;

import java.util.Hashtable;

import neat.codec.ResourceStream;
import neat.system.Host;
import neat.system.Service;

public class Renderer extends Service {
    public static final Object KEY = Renderer.class;

    private final Scene scene;
    private final SceneFactory factory;
    private final Hashtable settings = new Hashtable();
    private final Layer root;
    private int depth = 1000000;
    private Sprite sprite;
    private int layer;

    public Renderer(Host host, Scene scene, SceneFactory factory) {
        super(host);
        this.scene = scene;
        this.factory = factory;
        root = createLayer();
    }

    /** Sprites have a blank placeholder image; a sprite without a name is not kept by name. */
    public Sprite createSprite(ResourceStream name, int flags) {
        Sprite sprite = factory.newSprite();
        sprite.name = name == null ? null : name.copy();
        return sprite;
    }

    /** A sprite drawn in the scene, on top of the ones before it at its depth. */
    public Sprite addSprite() {
        Sprite sprite = scene.addSprite();
        sprite.setDepth(depth--);
        return sprite;
    }

    public void removeSprite(Sprite sprite) {
        scene.removeSprite(sprite);
    }

    public Sprite loadSprite(ResourceStream name, int flags, boolean wait) {
        return createSprite(name, flags);
    }

    public void releaseSprite(Sprite sprite) {
        if (sprite.isUnused()) {
            factory.releaseSprite(sprite);
        }
    }

    /** A sprite of the scene also leaves it. */
    public void destroySprite(Sprite sprite) {
        if (sprite.scene != null)
            scene.removeSprite(sprite);
        else
            factory.releaseSprite(sprite);
    }

    public Layer getRootLayer() {
        return root;
    }

    /** Each new layer or canvas is shown in front of the ones before. */
    public Layer createLayer() {
        return new Layer(this, view());
    }

    public void destroyLayer(Layer layer) {
        scene.removeSprite(layer.view);
    }

    public Canvas createCanvas() {
        return new Canvas(this, view());
    }

    public void destroyCanvas(Canvas canvas) {
        scene.removeSprite(canvas.view);
    }

    public int getWidth() {
        return sprite != null ? sprite.width() : scene.getWidth();
    }

    public int getHeight() {
        return sprite != null ? sprite.height() : scene.getHeight();
    }

    public void close(ResourceStream name) {
    }

    public ResourceStream readSetting(ResourceStream key) {
        String value = (String) settings.get(key.toString());
        return value == null ? null : ResourceStream.fromString(value);
    }

    public void writeSetting(ResourceStream key, ResourceStream value) {
        settings.put(key.toString(), value.toString());
    }

    private Sprite view() {
        Sprite view = scene.addSprite();
        view.setVisible(false);
        view.setDepth(depth--);
        return view;
    }

    /** A drawable of the service's scene, as the bingo effect pieces use it: one sprite of the given size. */
    public Renderer(Renderer service, int width, int height) {
        super(service.host);
        scene = service.scene;
        factory = service.factory;
        root = null;
        sprite = createView();
        sprite.setSize(width, height);
    }

    /** A sprite of its own in the scene, in front of the layers and views made before. */
    public Sprite createView() {
        return view();
    }

    public void destroyView(Sprite view) {
        scene.removeSprite(view);
    }

    public void setEnabled(boolean enabled) {
        sprite.setVisible(enabled);
    }

    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
        sprite.setDepth(1000 - layer);
    }

    public void setPosition(int x, int y) {
        sprite.setPosition(x, y);
    }

    public void setSize(int width, int height) {
        sprite.setSize(width, height);
    }

    public void setBlend(float alpha, float mix) {
        sprite.setBlend(alpha, mix);
    }

    public int getFrameCount() {
        return sprite.getFrameCount();
    }

    public int getFrame() {
        return sprite.getFrame();
    }

    public void setFrame(int frame) {
        sprite.setFrame(frame);
    }

    /** Removes a drawable's sprite from the scene. */
    public void release() {
        destroyView(sprite);
    }
}
