// Stand-in for the renderer's animation shadow: the size that a page image is made in.
package neat.system.graphics.renderer;

public class AnimShadow {
    public int width;
    public int height;
}
