package neat.system.wrapper.directx;

/**
 * Base of the sound objects of the DirectX wrapper library.
 */
public abstract class DxAudio
extends DxNative {
}
