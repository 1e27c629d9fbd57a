package neat.system.wrapper.directx;

/**
 * A display mode description filled by the DirectX wrapper library.
 */
public class DxModeDesc {
}
