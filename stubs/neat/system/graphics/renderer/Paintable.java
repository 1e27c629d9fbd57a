// Stand-in for the renderer's interface of things that paint.
package neat.system.graphics.renderer;

public interface Paintable {
}
