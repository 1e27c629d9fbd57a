package neat.system.wrapper.directx;

/**
 * An object the DirectX wrapper library paints.
 */
public interface DxPaintable {
}
