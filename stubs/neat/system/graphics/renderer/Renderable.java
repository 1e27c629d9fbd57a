// Stand-in for the renderer's interface of things that render.
package neat.system.graphics.renderer;

public interface Renderable {
}
