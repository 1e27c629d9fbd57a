// Stand-in for the renderer's layer service: named sprites, layers and canvases shown through the renderer Scene, and its settings store.
package neat.system.graphics.renderer;

import java.util.Hashtable;

import neat.codec.ResourceStream;
import neat.system.Host;

public class Renderer implements Host {
    public static final Object KEY = Renderer.class;

    private final Host host;
    private final Scene scene;
    private final SceneFactory factory;
    private final Hashtable settings = new Hashtable();
    private final Layer root;
    private int depth = 1000000;

    public Renderer(Host host, Scene scene, SceneFactory factory) {
        this.host = host;
        this.scene = scene;
        this.factory = factory;
        root = createLayer();
    }

    public Object getSystem(int id) {
        return host.getSystem(id);
    }

    public void post(Object event) {
        host.post(event);
    }

    public Host getService(Object key) {
        return host.getService(key);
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

    public void destroySprite(Sprite sprite) {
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
        return scene.getWidth();
    }

    public int getHeight() {
        return scene.getHeight();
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
}
