package neat.system.wrapper.directx;

import java.io.File;

/**
 * Base of the objects of the DirectX wrapper library, which keeps the
 * native state of each object under its handle.
 */
public abstract class DxNative {
    long handle;

    static {
        // The neat.directx.library property overrides the path; System.load needs an absolute
        // path, hence getAbsolutePath.
        System.load(new File(System.getProperty("neat.directx.library", "target/native/" + System.mapLibraryName("dxwrapper"))).getAbsolutePath());
    }
}
