// Stand-in for the renderer's render object: a drawable that its owner disposes of.
package neat.system.graphics.renderer;

public class RenderObject {
    public void dispose(boolean wait) {
    }
}
