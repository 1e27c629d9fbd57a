// Stand-in for the renderer's sprite: keeps its bounds, depth, frame, blend, dirty area, texture, source rect, alpha, shadow and layers, and draws its image with Java2D.
package neat.system.graphics.renderer;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Vector;

import neat.codec.ResourceStream;

import neat.system.ObjectPool;
import neat.system.Poolable;

public class Sprite implements Poolable {
    private static ObjectPool pool = new ObjectPool(Sprite.class);

    SceneFactory factory;
    Image image;
    Scene scene;
    private int x;
    private int y;
    private int width;
    private int height;
    private int depth;
    private int flags;
    private int state;
    private boolean visible;
    private Region clip;
    private Region shadow;
    private Region area;
    private int viewX;
    private int viewY;
    ResourceStream name;
    int users;
    private boolean retained;
    private boolean animating;
    private int mode;
    private Texture texture;
    private int sourceX;
    private int sourceY;
    private int sourceWidth;
    private int sourceHeight;
    private int alpha;
    private int shadowColor;
    private float shadowX;
    private float shadowY;
    Vector layers = new Vector();
    private int frame;
    private int frameCount;
    private float fade;
    private float range;
    private Background background;
    private float offsetX;
    private float offsetY;

    static Sprite obtain() {
        return (Sprite) pool.obtain();
    }

    public void attach(Scene scene) {
        this.scene = scene;
    }

    public void setBounds(int x, int y, int width, int height) {
        mark();
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        mark();
        update();
    }

    public void moveTo(int x, int y) {
        setBounds(x, y, width, height);
    }

    public void setSize(int width, int height) {
        setBounds(x, y, width, height);
    }

    public void setPosition(int x, int y) {
        moveTo(x, y);
    }

    public int getX() {
        return x;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setRegion(int x, int y, int width, int height) {
        setSourceRect(x, y, width, height);
    }

    /** Fade and range of the sprite's blend; kept, not drawn. */
    public void setBlend(float fade, float range) {
        this.fade = fade;
        this.range = range;
    }

    public boolean isVisible() {
        return visible;
    }

    public int getFrame() {
        return frame;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }

    /** Each frame shows the sprite's first shade, one step brighter a frame. */
    public void setFrame(int frame) {
        if (image instanceof BufferedImage && frame != this.frame) {
            Color shade = firstShade();
            for (int i = 0; i < frame; i++) shade = shade.brighter();
            BufferedImage next = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
            next.setRGB(0, 0, shade.getRGB());
            image = next;
            mark();
            update();
        }
        this.frame = frame;
    }

    public void setPriority(int priority) {
        setDepth(priority);
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public void setOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
    }

    public void clearOffset() {
        offsetX = offsetY = 0f;
    }

    public int getY() {
        return y;
    }

    public void setTexture(Texture texture) {
        this.texture = texture;
    }

    public Texture getTexture() {
        return texture;
    }

    public void setSourceRect(int x, int y, int width, int height) {
        sourceX = x;
        sourceY = y;
        sourceWidth = width;
        sourceHeight = height;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setShadow(int color, float offsetX, float offsetY) {
        shadowColor = color;
        setShadowOffset(offsetX, offsetY);
    }

    public void setShadowOffset(float offsetX, float offsetY) {
        shadowX = offsetX;
        shadowY = offsetY;
    }

    /** The shadow's colour; 0 is no shadow. */
    public int getShadowColor() {
        return shadowColor;
    }

    public void addLayer(Layer layer) {
        layers.add(layer);
    }

    /** The stand-in's textures are never lost. */
    public boolean needsRedraw() {
        return false;
    }

    public void setClip(int x, int y, int width, int height) {
        clip.set(x, y, width, height);
    }

    public void setVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = true;
            mark();
            this.visible = visible;
            update();
        }
    }

    /** Depth: the larger, the further back. */
    public void setDepth(int depth) {
        this.depth = depth;
        flags |= 1;
        mark();
        update();
    }

    public void clear() {
        image = null;
        scene = null;
    }

    public boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    /** The area to repaint since the last paint. */
    public Region getShadow() {
        return shadow;
    }

    /** Marks the part of the region over this sprite for repainting. */
    public void subtract(Region region) {
        Region part = Region.obtain();
        part.set(x, y, width, height);
        part.setRect(region);
        shadow.include(part);
        part.delete();
    }

    public void showFrame(int frame) {
        setFrame(frame);
    }

    public void setAlpha(float fade, float range) {
        setBlend(fade, range);
    }

    public void setRange(float fade, float range) {
        setBlend(fade, range);
    }

    public float getFade() {
        return fade;
    }

    public void setLayer(int layer) {
        setPriority(layer);
    }

    public int getLayer() {
        return getDepth();
    }

    public int getDepth() {
        return depth;
    }

    public Image getImage() {
        return image;
    }

    public boolean isSettled() {
        return !visible;
    }

    public void reset() {
        state = 0;
        shadow.clear();
    }

    public void setState(int state) {
        this.state = state;
        if (state == 3) {
            mark();
            update();
        }
    }

    public boolean isMoving() {
        return !shadow.isEmpty();
    }

    public boolean overlaps(Region region) {
        Region bounds = Region.obtain();
        bounds.set(x, y, width, height);
        boolean result = visible && bounds.intersects(region);
        bounds.delete();
        return result;
    }

    public boolean needsUpdate() {
        return visible && image != null;
    }

    /** Draws the image over the part of the region inside the sprite and its clip. */
    public void prepare(Camera camera, Region region) {
        Region view = camera.getViewRect();
        viewX = view.x;
        viewY = view.y;
        area.set(x, y, width, height);
        area.setRect(clip);
        area.setRect(region);
        if (area.isEmpty()) {
            return;
        }
        Graphics2D g = factory.graphics;
        g.setClip(area.x - view.x, area.y - view.y, area.width, area.height);
        if (character != null) {
            g.setColor(Color.BLACK);
            g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.BOLD, Math.min(height, width * 2)));
            g.drawString(character, x - view.x, y - view.y + height * 3 / 4);
            return;
        }
        g.drawImage(image, x - view.x, y - view.y, width, height, null);
    }

    public void applyObject(GameObject object) {
        if (!area.isEmpty()) {
            object.paint(factory.graphics, viewX, viewY);
        }
    }

    public void finish(Camera camera, Region region) {
        factory.graphics.setClip(null);
        area.clear();
    }

    public void settle() {
        shadow.clear();
    }

    public void refresh() {
        shadow.clear();
        flags = 0;
    }

    public ResourceStream getName() {
        return name;
    }

    public void setRetained(boolean retained) {
        this.retained = retained;
    }

    /** A sprite that a layer shows is kept. */
    public boolean isRetained() {
        return retained || users > 0;
    }

    /** True when no layer or canvas shows the sprite. */
    public boolean isUnused() {
        return users == 0;
    }

    /** Each mode shows the sprite's first shade one step darker a mode, also in the layers that show it. */
    public void setMode(int mode) {
        if (image instanceof BufferedImage && mode != this.mode) {
            Color shade = firstShade();
            for (int i = 0; i < mode; i++) shade = shade.darker();
            ((BufferedImage) image).setRGB(0, 0, shade.getRGB());
            for (int i = 0; i < layers.size(); i++) ((Layer) layers.get(i)).show();
        }
        this.mode = mode;
    }

    public void rewind() {
        state = 0;
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    public void delete() {
        pool.release(this);
    }

    public void reuse() {
        clip = Region.obtain();
        shadow = Region.obtain();
        area = Region.obtain();
        depth = 100000000;
        visible = false;
        flags = 0;
        state = 0;
        frame = 0;
        frameCount = 1;
        fade = range = 1.0f;
    }

    public void recycle() {
        clip.delete();
        shadow.delete();
        area.delete();
        clip = shadow = area = null;
        factory = null;
        image = null;
        art = null;
        firstShade = null;
        character = null;
        scene = null;
        x = y = width = height = 0;
        if (name != null) {
            name.delete();
            name = null;
        }
        users = 0;
        retained = animating = false;
        mode = 0;
        texture = null;
        background = null;
        sourceX = sourceY = sourceWidth = sourceHeight = alpha = shadowColor = 0;
        shadowX = shadowY = 0f;
        offsetX = offsetY = 0f;
        layers.clear();
    }

    private void mark() {
        if (visible) {
            Region bounds = Region.obtain();
            bounds.set(x, y, width, height);
            shadow.include(bounds);
            bounds.delete();
        }
    }

    private void update() {
        if (scene != null) {
            scene.updateSprite(this);
        }
    }

    private float blend = 1f;
    private Image art;
    private Color firstShade;
    private String character;

    /** The shade the art had before its first frame or mode change. */
    private Color firstShade() {
        if (firstShade == null)
            firstShade = new Color(((BufferedImage) image).getRGB(0, 0));
        return firstShade;
    }

    /** A glyph's placeholder: its character, drawn in the sprite's bounds in place of the art. */
    public void setCharacter(String character) {
        this.character = character;
        mark();
        update();
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public void setTint(float alpha, float mix) {
        blend = alpha;
    }

    /** The placeholder art with a text on it, for sprites that show a name or number. */
    public void setLabel(String text) {
        java.awt.Font font = new java.awt.Font("SansSerif", java.awt.Font.BOLD, 16);
        Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
        int w = Math.max(40, g.getFontMetrics(font).stringWidth(text) + 8);
        BufferedImage label = new BufferedImage(w, 40, BufferedImage.TYPE_INT_RGB);
        g.dispose();
        g = label.createGraphics();
        art = art == null ? image : art;
        g.drawImage(art, 0, 0, w, 40, null);
        g.setColor(Color.BLACK);
        g.setFont(font);
        g.drawString(text, w / 2 - g.getFontMetrics().stringWidth(text) / 2, 26);
        g.dispose();
        image = label;
        mark();
        update();
    }
}
