/*
 * Wraps a native sprite that is positioned, sized, mapped to part of a DxSurface and painted
 * through a DxControl, and that also provides the DxSurfaceOperator pixel operations natively. The
 * Java-side surface field tracks only the surface given through tempSetSurface. The temp
 * transparency methods forward to that surface and do nothing while it is null. Instances come
 * from a class-wide ObjectPool: newDxSprite obtains one and delete releases it.
 */
package neat.system.wrapper.directx;

import neat.system.ObjectPool;

public class DxSprite
extends DxNative
implements DxPaintable,
DxSurfaceOperator {
    private static ObjectPool pool;
    /**
     * Set only by tempSetSurface. Calling setSurface directly changes the native binding without
     * updating this field, so the temp methods would then act on an older surface or on none.
     */
    DxSurface surface;
    private static Class pooledClass;
    private static String className;

    public native void setTopLeft(float left, float top);

    public native void setSize(float width, float height);

    public native void setSurface(DxSurface surface);

    public native void setSurfaceUV(float u1, float v1, float u2, float v2);

    public native void paint(DxControl control);

    /**
     * The null guard lets callers adjust transparency before any surface is assigned without
     * throwing. The three methods below follow the same rule.
     */
    public void tempDisableTransparency() {
        if (this.surface == null) {
            return;
        }
        this.surface.tempDisableTransparency();
    }

    public void tempSetTransparencyColor(int color) {
        if (this.surface == null) {
            return;
        }
        this.surface.tempSetTransparencyColor(color);
    }

    public void tempSetTransparency(int color, float intensitySource, float intensityDest) {
        if (this.surface == null) {
            return;
        }
        this.surface.tempSetTransparency(color, intensitySource, intensityDest);
    }

    public void tempSetTransparency(float intensitySource, float intensityDest) {
        if (this.surface == null) {
            return;
        }
        this.surface.tempSetTransparency(intensitySource, intensityDest);
    }

    /**
     * The field is assigned even when newSurface is null, but the native setSurface runs only for
     * a non-null surface. Passing null therefore disables the temp methods while the native side
     * keeps its previous surface.
     */
    public void tempSetSurface(DxSurface newSurface) {
        this.surface = newSurface;
        if (newSurface != null) {
            this.setSurface(newSurface);
        }
    }

    public native void surfaceSetTarget(DxSurfaceOperator target);

    public native void surfaceSetPixel(int x, int y, DxColor color);

    public native void surfaceGetPixel(int x, int y, DxColor color);

    public native void surfaceFill(float x, float y, float width, float height, DxColor color);

    public native void surfaceCopy(float x, float y, float width, float height, DxSurface source, float sourceX, float sourceY, float sourceWidth, float sourceHeight);

    /**
     * Public factory, unlike the package-private acquire in DxSet and DxSound. The cast assumes
     * the pool yields DxSprite objects.
     */
    public static DxSprite newDxSprite() {
        return (DxSprite)pool.obtain();
    }

    public void delete() {
        pool.release(this);
    }

    public void reuse() {
    }

    public void recycle() {
    }

    /**
     * Rethrows a missing class as NoClassDefFoundError, keeping the message.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static {
        // XOR-decode the stored string with a five-key cycle
        char[] chars = "".toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0: {
                    key = 28;
                    break;
                }
                case 1: {
                    key = 92;
                    break;
                }
                case 2: {
                    key = 81;
                    break;
                }
                case 3: {
                    key = 83;
                    break;
                }
                default: {
                    key = 65;
                }
            }
            chars[index] = (char)(chars[index] ^ key);
            ++index;
        }
        className = new String(chars).intern();
        pool = new ObjectPool(DxSprite.class);
    }
}
