package neat.system.wrapper.directx;

/**
 * The painting context of the DirectX wrapper library.
 */
public class DxControl {
}
