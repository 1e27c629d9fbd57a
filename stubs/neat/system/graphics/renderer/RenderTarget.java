// Stand-in for the renderer's texture (render target): the stand-in's one is a GraphicsSurface.
package neat.system.graphics.renderer;

import neat.system.Deletable;

public interface RenderTarget extends Deletable {
    public int memorySize();
}
