/*
 * Holds the settings for a DirectX-backed setup as public fields, covering display mode, viewport,
 * fog, memory placement, input and audio options, and offers two native queries that take a
 * DxModeDesc. Instances come from a class-wide ObjectPool created in the static initializer.
 * acquire obtains one and delete hands it back. The reuse and recycle hooks are empty, so nothing
 * here resets the fields, and a pooled instance keeps whatever values its previous holder left.
 */
package neat.system.wrapper.directx;

import neat.system.ObjectPool;
import neat.system.Poolable;

public class DxSet
extends DxNative
implements Poolable {
    public static final int DX_CURRENT_MODE = -1;
    public static final int DX_DEVICE_HAL = 0;
    public static final int DX_DEVICE_SOFTWARE = 1;
    public static final int DX_DEVICE_OPTIMAL = 2;
    public static final int DX_VIEWPORT_WIDTH_IS_NOT_DEFINED = -1;
    private static ObjectPool pool;
    public boolean isDirectDraw;
    public int adapter;
    public int adapterNumber;
    public int modeNumber;
    public boolean isWindowed;
    public int mode;
    public boolean isD3D;
    public int deviceType;
    public boolean isZBuffer;
    public boolean isTextured;
    public boolean isTextureMipmap;
    public int textureMipmapCount;
    public boolean isTextureBilinear;
    public int viewportX;
    public int viewportY;
    public int viewportWidth;
    public int viewportHeight;
    public int ambientBGColor;
    public boolean isVertexColor;
    public boolean isFog;
    public float fogStart;
    public float fogEnd;
    public boolean areRenderingInSystemMemory;
    public boolean areSurfacesInSystemMemory;
    public boolean areSurfacesInVideoMemory;
    public boolean areTransparentSurfacesPaintingInSystemMemory;
    public boolean isDirectInput;
    public boolean isKeyboard;
    public boolean isMouse;
    public boolean isOnlyFocused;
    public boolean isExclusive;
    public boolean isDirectSound;
    public boolean isDirectMusic;
    public int replayChannelNumber;
    public int replayFrequency;
    public int replayBits;
    public String soundPath;
    public String musicPath;
    private static Class pooledClass;
    private static String className;

    /**
     * Package-private, so only classes in this package can draw instances. The cast assumes that
     * the pool, built for DxSet.class, yields DxSet objects.
     */
    static DxSet acquire() {
        return (DxSet)pool.obtain();
    }

    public native boolean getActualModeDesc(DxModeDesc modeDesc);

    /**
     * modeIndex selects an entry, while getActualModeDesc takes no index. Both take a DxModeDesc
     * from the caller rather than returning one.
     */
    public native boolean getModeDesc(int modeIndex, DxModeDesc modeDesc);

    /**
     * Returns this object to the shared pool, and a later acquire may hand it out again, so the
     * caller must stop using it after this call.
     */
    public void delete() {
        pool.release(this);
    }

    public void reuse() {
    }

    public void recycle() {
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the
     * same message, so callers need no try block.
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
                    key = 97;
                    break;
                }
                case 1: {
                    key = 56;
                    break;
                }
                case 2: {
                    key = 65;
                    break;
                }
                case 3: {
                    key = 103;
                    break;
                }
                default: {
                    key = 53;
                }
            }
            chars[index] = (char)(chars[index] ^ key);
            ++index;
        }
        className = new String(chars).intern();
        // Class initialization runs this block before any static method, so acquire always finds
        // the pool already created.
        pool = new ObjectPool(DxSet.class);
    }
}
