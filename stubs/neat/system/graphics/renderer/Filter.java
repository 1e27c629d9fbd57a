// Stand-in for the renderer's paint filter, kept by the scene factory.
package neat.system.graphics.renderer;

public class Filter {
}
