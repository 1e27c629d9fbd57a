/*
 * Wraps a native surface that reports its size, holds transparency state (a transparent color plus
 * source and destination values) and implements the DxSurfaceOperator pixel, fill and copy
 * operations natively. The temp methods turn plain int colors and float intensities into those
 * native calls and reuse one DxColor per surface. Instances come from a class-wide ObjectPool
 * through newDxSurface and go back through delete.
 */
package neat.system.wrapper.directx;

import neat.system.ObjectPool;

public class DxSurface
extends DxNative
implements DxSurfaceOperator {
    private static ObjectPool pool;
    /**
     * Created once per instance and refilled on each tempSetTransparencyColor call, so no DxColor
     * is allocated per call. The same object is passed to setTransparentColor every time.
     */
    DxColor color = DxColor.newDxColor();
    private static Class pooledClass;
    private static String className;

    public native int getWidth();

    public native int getHeight();

    public native void setTransparentColor(DxColor color);

    public native void setTransparency(float sourceValue, float destValue);

    public native void clearTransparency();

    public native boolean isTransparency();

    public native boolean isTransparentColor();

    public native float getTransparentSourceValue();

    public native float getTransparentDestValue();

    public native void setReal(boolean real);

    public native boolean isReal();

    /**
     * Needs no null guard, unlike the DxSprite version, because it acts on this surface itself.
     */
    public void tempDisableTransparency() {
        this.clearTransparency();
    }

    /**
     * A negative value clears the transparent color by passing null; for example, -1 takes the
     * else branch. Zero or above is first loaded into the shared DxColor and then passed, so
     * 0x00FF00 is set and applied.
     */
    public void tempSetTransparencyColor(int color) {
        if (color >= 0) {
            this.color.set(color);
            this.setTransparentColor(this.color);
        } else {
            this.setTransparentColor(null);
        }
    }

    /**
     * Applies the color before the intensities. A negative color still clears the transparent
     * color, and the intensities are set either way.
     */
    public void tempSetTransparency(int color, float intensitySource, float intensityDest) {
        this.tempSetTransparencyColor(color);
        this.tempSetTransparency(intensitySource, intensityDest);
    }

    public void tempSetTransparency(float intensitySource, float intensityDest) {
        this.setTransparency(intensitySource, intensityDest);
    }

    public native void surfaceSetTarget(DxSurfaceOperator target);

    public native void surfaceSetPixel(int x, int y, DxColor color);

    public native void surfaceGetPixel(int x, int y, DxColor color);

    public native void surfaceFill(float x, float y, float width, float height, DxColor color);

    public native void surfaceCopy(float x, float y, float width, float height, DxSurface source, float sourceX, float sourceY, float sourceWidth, float sourceHeight);

    /**
     * The cast assumes the pool, built for DxSurface.class, yields DxSurface objects.
     */
    public static DxSurface newDxSurface() {
        return (DxSurface)pool.obtain();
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
                    key = 36;
                    break;
                }
                case 1: {
                    key = 8;
                    break;
                }
                case 2: {
                    key = 54;
                    break;
                }
                case 3: {
                    key = 89;
                    break;
                }
                default: {
                    key = 119;
                }
            }
            chars[index] = (char)(chars[index] ^ key);
            ++index;
        }
        className = new String(chars).intern();
        // Class initialization runs this before any static method, so newDxSurface always finds
        // the pool created.
        pool = new ObjectPool(DxSurface.class);
    }
}
