package neat.system.wrapper.directx;

/**
 * A colour handed to the DirectX wrapper library, as ARGB.
 */
public class DxColor {
    int argb;

    public static DxColor newDxColor() {
        return new DxColor();
    }

    public void set(int argb) {
        // Stored as given; no channel is checked.
        this.argb = argb;
    }
}
