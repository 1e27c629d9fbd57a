// Stand-in for the renderer's texture (render target); the stand-in makes none.
package neat.system.graphics.renderer;

public interface RenderTarget {
}
