// Stand-in for the renderer's graphics surface: a render target holding a Java2D image and the DirectX host's buffer.
package neat.system.graphics;

import java.awt.image.BufferedImage;

import neat.system.graphics.renderer.RenderTarget;
import neat.system.wrapper.directx.DxResource;

public class GraphicsSurface implements RenderTarget {
    public BufferedImage image;
    private DxResource resource;

    public GraphicsSurface(BufferedImage image) {
        this.image = image;
    }

    public DxResource getDxResource() {
        if (resource == null)
            resource = new DxResource();
        return resource;
    }

    public int memorySize() {
        int size = resource != null ? resource.length : 0;
        return image != null ? size + image.getWidth() * image.getHeight() * 4 : size;
    }

    public void delete() {
        image = null;
        resource = null;
    }
}
