// Stand-in for the renderer's handle: keeps its position, depth, effect and overlay flag.
package neat.system.graphics.renderer;

public class Handle {
    public int x;
    public int y;
    public int z;
    public Effect effect;
    public boolean overlay;
}
