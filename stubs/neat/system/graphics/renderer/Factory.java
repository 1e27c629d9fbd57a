// Stand-in for the renderer's creation factory, kept by the scene factory.
package neat.system.graphics.renderer;

public class Factory {
}
