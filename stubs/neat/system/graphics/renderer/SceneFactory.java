// Stand-in for the renderer's scene factory: makes sprites, objects and handles, and paints with Java2D into a Surface.
package neat.system.graphics.renderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Hashtable;

import neat.codec.ResourceStream;
import neat.system.graphics.Surface;

public class SceneFactory {
    Graphics2D graphics;
    private Surface surface;
    private boolean repaint = true;
    private boolean locked;
    private int made;
    private Factory factory;
    private Filter filter;
    private Hashtable assets = new Hashtable();

    public SceneFactory(Surface surface) {
        this.surface = surface;
    }

    /** Each sprite gets a blank placeholder image of its own shade. */
    public Sprite newSprite() {
        Sprite sprite = Sprite.obtain();
        sprite.factory = this;
        BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, shade().getRGB());
        sprite.image = image;
        return sprite;
    }

    public void releaseSprite(Sprite sprite) {
        sprite.delete();
    }

    public GameObject newObject() {
        GameObject object = GameObject.obtain();
        object.color = shade();
        return object;
    }

    public void releaseObject(GameObject object) {
        object.delete();
    }

    public Handle newHandle() {
        return new Handle();
    }

    public Handle createHandle(Effect effect) {
        Handle handle = new Handle();
        handle.effect = effect;
        return handle;
    }

    public Handle createHandle(int x, int y) {
        return createHandle(x, y, 0);
    }

    public Handle createHandle(int x, int y, int z) {
        Handle handle = new Handle();
        handle.x = x;
        handle.y = y;
        handle.z = z;
        return handle;
    }

    public Handle createOverlayHandle(Effect effect) {
        Handle handle = createHandle(effect);
        handle.overlay = true;
        return handle;
    }

    public void releaseHandle(Handle handle) {
    }

    public void releaseOverlayHandle(Handle handle) {
    }

    public int getWidth() {
        return surface.image.getWidth();
    }

    public int getHeight() {
        return surface.image.getHeight();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isBusy() {
        return graphics != null;
    }

    /** True until the first paint. */
    public boolean needsRepaint() {
        return repaint;
    }

    public void beginPaint() {
        graphics = surface.image.createGraphics();
    }

    public void endPaint() {
        graphics.dispose();
        graphics = null;
        repaint = false;
        surface.repaint();
    }

    public Factory getFactory() {
        return factory;
    }

    public void setFactory(Factory factory) {
        this.factory = factory;
    }

    public Filter getFilter() {
        return filter;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    public RenderTarget createTexture(Image image, int cols, int rows, int index) {
        return null;
    }

    public RenderTarget createTexture(byte[] image, int x, int y, int w, int h) {
        return null;
    }

    public RenderTarget createTexture(ResourceStream asset, byte[] image, int cols, int rows) {
        return null;
    }

    public RenderTarget createTexture(byte[] image, int index) {
        return null;
    }

    public RenderTarget createTexture(Object resource) {
        return null;
    }

    public void releaseTexture(RenderTarget texture) {
    }

    public void addAsset(ResourceStream asset) {
        assets.put(asset, asset);
    }

    public void removeAsset(ResourceStream asset) {
        assets.remove(asset);
    }

    public ResourceStream getAsset(ResourceStream asset) {
        return (ResourceStream) assets.get(asset);
    }

    public void replaceAsset(ResourceStream oldAsset, ResourceStream newAsset) {
        assets.put(oldAsset, newAsset);
    }

    public boolean isReady() {
        return true;
    }

    public void reload() {
    }

    public void clearAsset(ResourceStream asset) {
        assets.remove(asset);
    }

    private Color shade() {
        return Color.getHSBColor(made++ * 0.29f, 0.6f, 0.4f + (made % 3) * 0.2f);
    }
}
