package neat.system.graphics.renderer;

import java.awt.Image;
import java.io.InvalidObjectException;

import neat.codec.Cursor;
import neat.codec.ReferenceTracker;
import neat.codec.ResourceStream;
import neat.system.Component;
import neat.system.ObjectPool;
import neat.system.Poolable;
import neat.system.graphics.Surface;
import neat.system.media.MediaService;
import neat.system.registry.Registry;

/**
 * A rectangular scene that may contain game objects and sprites, both kept
 * sorted by depth.
 */
public class Scene extends Component implements Poolable, Paintable, Renderable {
    public static final int ID = 4;
    public static final int TYPE_0 = 0;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;
    public static final int TYPE_6 = 6;
    public static final int TYPE_7 = 7;
    public static final int TYPE_8 = 8;
    public static final int TYPE_9 = 9;
    public static final int TYPE_10 = 10;

    public static final ResourceStream ASSET_A = ResourceStream.of(decodeString(decodeChars("")));

    public static final ResourceStream ASSET_B = ResourceStream.of(decodeString(decodeChars("")));

    public static final ResourceStream ASSET_C = ResourceStream.of(decodeString(decodeChars("")));


    /** Object pool. */
    private static ObjectPool pool;

    /** The default scene key. */
    public static final Object sceneKey;

    /** The surface. */
    private Surface surface;

    /** The object list. */
    private ReferenceTracker objects;

    /** The sprite list. */
    private ReferenceTracker sprites;

    /** The pending list. */
    private ReferenceTracker pending;

    /** The paint region. */
    private Region dirtyRegion;

    /** The view rectangle. */
    private Region viewRegion;

    /** The paint guard. */
    private boolean painting;

    /** The scene's camera. */
    private Camera camera;

    /** The scene factory. */
    private SceneFactory factory;

    /** The paint lock. */
    private boolean busy;

    /** The minimum object depth. */
    private int minDepth;

    /** The maximum object depth. */
    private int maxDepth;

    /** The scene factory cache. */
    private transient SceneFactory cachedFactory = null;

    /** The renderer class constant. */
    private static Class sceneClass;

    /** Messages for internal use and exceptions. */
    private static String[] messages = {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    static {
        pool = new ObjectPool(Scene.class);
        sceneKey = Scene.class;
    }

    /**
     * Sets the camera to be associated with this scene.
     *
     * <p>The scene is set to accommodate the camera's width and height.</p>
     *
     * @param camera The camera.
     */
    public void setCamera(Camera camera) {
        this.camera = camera;
        int width = camera.getWidth();
        int height = camera.getHeight();

        dirtyRegion.set(0, 0, width, height);

        addSprite();
    }

    /**
     * Sets the surface to be used by this scene.
     *
     * @param surface The surface.
     */
    public void setSurface(Surface surface) {
        if (this.surface != null) {
            this.surface.delete();
        }

        this.surface = surface;
    }

    /**
     * Returns the current surface.
     *
     * @return The surface or null if not set.
     */
    public Surface getSurface() {
        return surface;
    }

    /**
     * Adds a sprite to this scene.
     *
     * @return A Sprite instance.
     */
    public Sprite addSprite() {
        Sprite sprite = factory.newSprite();
        sprites.add(sprite);
        sprite.attach(this);
        sprite.setBounds(0, 0, getWidth(), getHeight());
        sprite.setClip(0, 0, getWidth(), getHeight());
        sortSprite(sprite);
        sprite.setVisible(true);
        return (sprite);
    }

    /**
     * Removes a sprite from this scene.
     *
     * @param sprite The sprite to remove.
     */
    public void removeSprite(Sprite sprite) {
        if (getFirstSprite() == sprite) {
            throw new RuntimeException(
                messages[2]
                + messages[1]
            );
        }
        if (sprites.contains(sprite)) {
            sprite.setVisible(false);
            sprite.clear();
            sprites.remove(sprite);
            factory.releaseSprite(sprite);
        } else {
            throw new RuntimeException(
                messages[2]
                + messages[0]);
        }
    }

    /**
     * Adds a new game object to this scene.
     *
     * @return A GameObject instance.
     */
    public GameObject addObject() {
        GameObject go = factory.newObject();
        objects.add(go);
        go.attach(this);
        sortObject(go);
        return (go);
    }

    /**
     * Removes a game object from this scene.
     *
     * @param object The object to remove.
     */
    public void removeObject(GameObject object) {
        object.setEnabled(false);

        if (object.getOwner() != null) {
            object.detach();
        }

        object.reset();
        objects.remove(object);
        factory.releaseObject(object);
    }

    /**
     * Returns a handle.
     *
     * @return A Handle instance.
     */
    public Handle newHandle() {
        return(factory.newHandle());
    }

    /**
     * Returns a handle associated with the given effect.
     *
     * @param effect The effect resource.
     * @param depth The depth.
     *
     * @return A Handle instance.
     */
    public Handle createHandle(ResourceStream effect, int depth) {
        Effect e = Effect.create((MediaService) getComponent(MediaService.KEY), effect, depth);
        return(factory.createHandle(e));
    }

    /**
     * Returns a handle associated with the given effect.
     *
     * @param effect The effect resource.
     * @param depth The depth.
     * @param bidir Whether to allow bi-directional rotation.
     *
     * @return A Handle instance.
     */
    public Handle createHandle(ResourceStream effect, int depth, boolean bidir) {
        Effect e = Effect.create((MediaService) getComponent(MediaService.KEY), effect, depth, bidir);
        return(factory.createHandle(e));
    }

    /**
     * Releases a handle.
     *
     * @param handle A handle.
     */
    public RenderHandle createHandle() {
        return(new RenderHandle());
    }

    public void releaseHandle(Handle handle) {
        factory.releaseHandle(handle);
    }

    /**
     * Creates and returns a handle.
     *
     * @param x The x coordinate.
     * @param y The y coordinate.
     *
     * @return A Handle instance.
     */
    public Handle createHandle(int x, int y) {
        return(factory.createHandle(x, y));
    }

    /**
     * Creates and returns a handle.
     *
     * @param x The x coordinate.
     * @param y The y coordinate.
     * @param z The depth.
     *
     * @return A Handle instance.
     */
    public Handle createHandle(int x, int y, int z) {
        return(factory.createHandle(x, y, z));
    }

    /**
     * Returns an overlay handle associated with the given effect.
     *
     * @param effect The effect resource.
     * @param depth The depth.
     *
     * @return A Handle instance.
     */
    public Handle createOverlayHandle(ResourceStream effect, int depth) {
        Effect e = Effect.create((MediaService) getComponent(MediaService.KEY), effect, depth);
        return(factory.createOverlayHandle(e));
    }

    /**
     * Releases an overlay handle.
     *
     * @param handle A handle.
     */
    public void releaseOverlayHandle(Handle handle) {
        factory.releaseOverlayHandle(handle);
    }

    /**
     * Returns the width of this scene.
     *
     * @return The width.
     */
    public int getWidth() {
        return(factory.getWidth());
    }

    /**
     * Returns the height of this scene.
     *
     * @return The height.
     */
    public int getHeight() {
        return(factory.getHeight());
    }

    /**
     * Returns the first sprite of this scene.
     *
     * @return A sprite instance.
     */
    public Sprite getFirstSprite() {
        return((Sprite) sprites.get(0));
    }

    /**
     * Sets the the object depth range taken into account when rendering the
     * scene.
     *
     * @param minDepth The minimum depth.
     * @param maxDepth The maximum depth.
     */
    public void setDepthRange(int minDepth, int maxDepth) {
        this.minDepth = minDepth;
        this.maxDepth = maxDepth;
    }

    /**
     * Resets the object depth range of this scene.
     *
     */
    public void resetDepthRange() {
        this.minDepth = 0;
        this.maxDepth = 100000000;
    }

    /**
     * Sets the bounds of the first (root) sprite.
     *
     * @param x the x-coordinate of the area within the scene.
     * @param y the y-coordinate of the area within the scene.
     * @param w the width of the area.
     * @param h the height of the area.
     */
    public void setFirstSpriteBounds(int x, int y, int w, int h) {
        getFirstSprite().setBounds(x, y, w, h);
    }

    /**
     * Sets lock out mode.
     *
     * @param locked The lock state.
     */
    public void setLocked(boolean locked) {
        factory.setLocked(locked);
    }

    /**
     * Returns whether this scene is painting.
     *
     * @return true if currently painting; false otherwise.
     */
    public boolean isPainting() {
        return(factory.isBusy());
    }

    /**
     * Updates a sprite that may belong to this scene.
     *
     * @param sprite The sprite.
     */
    public void updateSprite(Sprite sprite) {
        if (sprite.hasFlag(1)) {
            sortSprite(sprite);
        }

        viewRegion.include(sprite.getShadow());

        viewRegion.setRect(camera.getViewRect());
    }

    /**
     * Updates an object that may belong to this scene.
     *
     * @param object The object.
     */
    public void updateObject(GameObject object) {
        if (object.hasFlag(1)) {
            sortObject(object);
        }

        if (!object.isAnimated() && object.state != 2) {
            return;
        }

        Region shadow = Region.obtain();
        shadow.copy(object.getRegion());

        if (object.hasShadow()) {
            viewRegion.include(object.getShadow());
            shadow.include(object.getShadow());
        }

        viewRegion.include(object.getRegion());

        if (!viewRegion.intersects(camera.getViewRect())) {
            viewRegion.clear();
            shadow.delete();
            return;
        }

        viewRegion.setRect(camera.getViewRect());

        Cursor cursor = sprites.cursor();
        while (cursor.hasNext()) {
            Sprite sprite = (Sprite) cursor.next();

            if (object.collidesWith(sprite)) {
                sprite.subtract(shadow);
            }
        }

        shadow.delete();
        cursor.delete();
        cursor = null;
    }

    /**
     * Sorts an object into this scene's list by depth.
     *
     * @param object The component to sort.
     */
    private void sortObject(GameObject object) {
        if (objects.size() > 1) {
            int index = objects.indexOf(object);

            if (index < 0) {
                throw new RuntimeException(messages[4]);
            }

            boolean moved = false;

            if (index > 0) {
                GameObject neighbor = (GameObject) objects.get(index - 1);

                if (neighbor.getDepth() < object.getDepth()) {
                    do {
                        objects.set(index, neighbor);
                        index--;

                        if (index <= 0) {
                            break;
                        }

                        neighbor = (GameObject) objects.get(index - 1);
                    } while (neighbor.getDepth() < object.getDepth());

                    objects.set(index, object);
                    moved = true;
                }
            }

            if (!moved && (index < (objects.size() - 1))) {
                GameObject neighbor = (GameObject) objects.get(index + 1);

                if (neighbor.getDepth() > object.getDepth()) {
                    do {
                        objects.set(index, neighbor);
                        index++;

                        if (index >= (objects.size() - 1)) {
                            break;
                        }

                        neighbor = (GameObject) objects.get(index + 1);
                    } while (neighbor.getDepth() > object.getDepth());

                    objects.set(index, object);
                }
            }
        }
    }

    /**
     * Sorts a sprite into this scene's list by depth.
     *
     * @param sprite The component to sort.
     */
    private void sortSprite(Sprite sprite) {
        if (sprites.size() > 1) {
            int index = sprites.indexOf(sprite);

            if (index < 0) {
                throw new RuntimeException(messages[3]);
            }

            boolean moved = false;

            if (index > 0) {
                Sprite neighbor = (Sprite) sprites.get(index - 1);

                if (neighbor.getDepth() < sprite.getDepth()) {
                    do {
                        sprites.set(index, neighbor);
                        index--;

                        if (index <= 0) {
                            break;
                        }

                        neighbor = (Sprite) sprites.get(index - 1);
                    } while (neighbor.getDepth() < sprite.getDepth());

                    sprites.set(index, sprite);
                    moved = true;
                }
            }

            if (!moved && (index < (sprites.size() - 1))) {
                Sprite neighbor = (Sprite) sprites.get(index + 1);

                if (neighbor.getDepth() > sprite.getDepth()) {
                    do {
                        sprites.set(index, neighbor);
                        index++;

                        if (index >= (sprites.size() - 1)) {
                            break;
                        }

                        neighbor = (Sprite) sprites.get(index + 1);
                    } while (neighbor.getDepth() > sprite.getDepth());

                    sprites.set(index, sprite);
                }
            }
        }
    }

    /**
     * Waits until current paint operation completes.
     *
     */
    public void waitWhileBusy() {
        boolean interrupted = false;
        synchronized (this) {
            while (busy) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Paints the scene.
     *
     */
    public void paint() {
        if (getFirstSprite().getImage() == null) {
            return;
        }

        synchronized (this) {
            busy = true;
        }

        if (factory.needsRepaint()) {
            paintAll();
        } else {
            paintSorted();
        }

        factory.beginPaint();
        paintRange();
        factory.endPaint();
        finishPaint();
        painting = false;

        synchronized (this) {
            busy = false;
            notify();
        }
    }

    /**
     * Forces repainting all sprites and game objects.
     *
     */
    public void paintAll() {
        painting = true;

        Cursor cursor = objects.cursor();

        while (cursor.hasNext()) {
            GameObject object = (GameObject) cursor.next();

            if (!object.isStatic()) {
                if (object.isAnimated()) {
                    object.setStatus(3);
                }
            }
        }

        cursor.delete();
        cursor = null;
        cursor = sprites.cursor();

        while (cursor.hasNext()) {
            Sprite sprite = (Sprite) cursor.next();

            if (!sprite.isSettled()) {
                sprite.reset();
                sprite.setState(3);
            }
        }

        cursor.delete();
        cursor = null;
    }

    /**
     * Propagates the areas of moving sprites to the sprites and objects they
     * overlap, until nothing changes any more.
     *
     */
    private void paintSorted() {
        do {
            boolean changed = false;
            Cursor cursor = sprites.cursor();

            while (cursor.hasNext()) {
                Sprite sprite = (Sprite) cursor.next();

                if (sprite.isMoving()) {
                    Region shadow = sprite.getShadow();
                    Region previous = Region.obtain();
                    Cursor others = sprites.cursor();

                    while (others.hasNext()) {
                        Sprite other = (Sprite) others.next();

                        if ((sprite != other)
                                && (sprite.getDepth() >= other.getDepth())
                                && other.overlaps(shadow)) {
                            if (other.isMoving()) {
                                previous.copy(other.getShadow());
                                other.subtract(shadow);

                                if (!previous.equals(other.getShadow())) {
                                    changed = true;
                                }
                            } else {
                                other.subtract(shadow);
                                changed = true;
                            }
                        }
                    }

                    others.delete();
                    previous.delete();

                    Cursor objectCursor = objects.cursor();
                    while (objectCursor.hasNext()) {
                        GameObject object = (GameObject) objectCursor.next();

                        if (!object.isStatic() && object.collidesWith(sprite) && object.touches(shadow)) {
                            object.setStatus(5);
                            changed = true;
                        }
                    }

                    objectCursor.delete();
                    objectCursor = null;
                }
            }

            cursor.delete();
            cursor = null;

            if (!changed) {
                return;
            }
        } while (true);
    }

    /**
     * Performs the actual paint of sprites and game objects.
     *
     */
    private void paintRange() {
        if (viewRegion.isEmpty()) {
            return;
        }

        Region region = Region.obtain();
        Cursor cursor = sprites.cursor();

        while (cursor.hasNext()) {
            Sprite sprite = (Sprite) cursor.next();

            if (!sprite.needsUpdate()) {
                continue;
            }

            sprite.prepare(camera, viewRegion);

            Cursor objectCursor = objects.cursor();
            while (objectCursor.hasNext()) {
                GameObject object = (GameObject) objectCursor.next();

                if (!object.isStatic()) {
                    continue;
                }

                int depth = object.getDepth();

                if ((depth < minDepth) || (depth > maxDepth)) {
                    continue;
                }

                if (object.affects(sprite)) {
                    sprite.applyObject(object);
                }
            }

            objectCursor.delete();
            objectCursor = null;
            sprite.finish(camera, viewRegion);
        }

        cursor.delete();
        cursor = null;
        region.delete();
        region = null;
    }

    /**
     * Completes the paint operation.
     *
     */
    private void finishPaint() {
        Cursor cursor = sprites.cursor();

        while (cursor.hasNext()) {
            Sprite sprite = (Sprite) cursor.next();

            if (sprite.isSettled()) {
                sprite.settle();
            }

            if (sprite.isMoving()) {
                sprite.refresh();
            }
        }

        cursor.delete();
        cursor = null;
        cursor = objects.cursor();

        while (cursor.hasNext()) {
            GameObject object = (GameObject) cursor.next();

            if (object.isStatic()) {
                object.commit();
            }
        }

        cursor.delete();
        cursor = null;
        viewRegion.clear();
    }

    /**
     * Returns the media service component being used.
     *
     * @return A MediaService component.
     */
    public MediaService getMediaService() {
        return((MediaService) getComponent(MediaService.KEY));
    }

    /**
     * Returns the factory being currently used.
     *
     * @return A Factory instance.
     */
    public Factory getFactory() {
        return(factory.getFactory());
    }

    /**
     * Sets the creation factory.
     *
     * @param factory The factory or null.
     */
    public void setFactory(Factory factory) {
        this.factory.setFactory(factory);
    }

    /**
     * Returns the filter being currently used.
     *
     * @return A Filter instance.
     */
    public Filter getFilter() {
        return(factory.getFilter());
    }

    /**
     * Sets the filter being used.
     *
     * @param filter The filter or null.
     */
    public void setFilter(Filter filter) {
        factory.setFilter(filter);
    }

    /**
     * Creates and returns a new texture.
     *
     * @param image The source image.
     *
     * @return A RenderTarget instance.
     */
    public RenderTarget createTexture(Image image, int cols, int rows, int index) {
        return(factory.createTexture(image, cols, rows, index));
    }

    /**
     * Creates and returns a new texture.
     *
     * @param image The source image.
     * @param x The x offset.
     * @param y The y offset.
     * @param w The width.
     * @param h The height.
     *
     * @return A RenderTarget instance.
     */
    public RenderTarget createTexture(byte[] image, int x, int y, int w, int h) {
        return(factory.createTexture(image, x, y, w, h));
    }

    /**
     * Creates and returns a new texture.
     *
     * @param asset The asset reference.
     * @param image The source image.
     * @param cols The number of columns.
     * @param rows The number of rows.
     *
     * @return A RenderTarget instance.
     */
    public RenderTarget createTexture(ResourceStream asset, byte[] image, int cols, int rows) {
        return(factory.createTexture(asset, image, cols, rows));
    }

    /**
     * Creates and returns a new texture.
     *
     * @param image The source image.
     * @param index The image index.
     *
     * @return A RenderTarget instance.
     */
    public RenderTarget createTexture(byte[] image, int index) {
        return(factory.createTexture(image, index));
    }

    /**
     * Creates and returns a texture.
     *
     * @param resource The resource.
     *
     * @return A RenderTarget instance.
     */
    public RenderTarget loadTexture(Object resource) {
        return(factory.createTexture(resource));
    }

    /**
     * Releases a texture.
     *
     * @param texture The texture to release.
     */
    public void releaseTexture(RenderTarget texture) {
        factory.releaseTexture(texture);
    }

    /**
     * Adds an asset to this renderer.
     *
     * @param asset The asset reference.
     */
    public void addAsset(ResourceStream asset) {
        factory.addAsset(asset);
    }

    /**
     * Removes an asset from this renderer.
     *
     * @param asset The asset reference.
     */
    public void removeAsset(ResourceStream asset) {
        factory.removeAsset(asset);
    }

    /**
     * Returns an asset previously added.
     *
     * @param asset The asset reference.
     *
     * @return The associated asset.
     */
    public ResourceStream getAsset(ResourceStream asset) {
        return(factory.getAsset(asset));
    }

    /**
     * Replaces an asset by another.
     *
     * @param oldAsset The asset reference to be replaced.
     * @param newAsset The new asset content.
     */
    public void replaceAsset(ResourceStream oldAsset, ResourceStream newAsset) {
        factory.replaceAsset(oldAsset, newAsset);
    }

    /**
     * Returns whether the scene factory is ready.
     *
     * @return true if ready; false otherwise.
     */
    public boolean isReady() {
        return(factory.isReady());
    }

    /**
     * Reloads the resources for this renderer.
     *
     */
    public void reload() {
        factory.reload();
    }

    /**
     * Clears an asset.
     *
     * @param asset The asset reference.
     */
    public void clearAsset(ResourceStream asset) {
        factory.clearAsset(asset);
    }

    /**
     * Validates this object.
     *
     * @throws InvalidObjectException Something's wrong with the data.
     */
    public void validateObject() throws InvalidObjectException {
        cachedFactory = (SceneFactory)
        ((Registry) getComponent(Registry.KEY)).lookup(sceneKey);
    }

    /** Returns a new instance of a Scene.
     *
     * @param owner The owner.
     * @param factory The scene factory.
     *
     * @return A Scene instance.
     */
    public static Scene create(Component owner, SceneFactory factory) {
        Scene instance = (Scene) pool.get();
        instance.factory = factory;
        instance.attach(owner, sceneKey);
        return (instance);
    }

    /** Recycles this instance.
     *
     */
    public void delete() {
        pool.put(this);
    }

    /** Initialization callback.
     *
     */
    public void reuse() {
        camera = null;
        objects = ReferenceTracker.create();
        sprites = ReferenceTracker.create();
        pending = ReferenceTracker.create();
        dirtyRegion = Region.obtain();
        viewRegion = Region.obtain();
        resetDepthRange();
        super.reuse();
    }

    /** De-initialization callback.
     *
     */
    public void recycle() {
        if (surface != null) {
            surface.delete();
            surface = null;
        }

        if (sprites != null) {
            sprites.clear();
            sprites.delete();
            sprites = null;
        }

        if (objects != null) {
            objects.clear();
            objects.delete();
            objects = null;
        }

        if (pending != null) {
            pending.clear();
            pending.delete();
            pending = null;
        }

        if (camera != null) {
            camera.delete();
            camera = null;
        }

        if (dirtyRegion != null) {
            dirtyRegion.delete();
            dirtyRegion = null;
        }

        if (viewRegion != null) {
            viewRegion.delete();
            viewRegion = null;
        }

        super.recycle();
    }

    /** Auxiliary method for resolving class references. */
    static Class loadClass(String className) {
        try {
            return (Class.forName(className));
        } catch (ClassNotFoundException e) {
            throw (new NoClassDefFoundError(e.getMessage()));
        }
    }

    /** Decrypter, first stage: only strings shorter than two chars are changed. */
    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        int length;

        do {
            length = chars.length;

            if (length != 1) {
                return(chars);
            }
        } while (length == 0);

        chars[0] ^= 0x2d;
        return(chars);
    }

    /** Decrypter, second stage: xors each char with a five-value cycle. */
    private static String decodeString(char[] chars) {
        int index = 0;
        if (chars.length == 0) return "";

        do {
            int key;

            switch (index % 5) {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 28;
                    break;
                default:
                    key = 45;
                    break;
            }

            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);

        return(new String(chars).intern());
    }
}
