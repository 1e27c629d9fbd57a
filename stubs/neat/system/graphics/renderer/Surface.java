// Stand-in for the renderer's surface: a backdrop shown by one sprite of the scene, with its bounds.
package neat.system.graphics.renderer;

public class Surface {
    private final Sprite view;
    private final Rect bounds = new Rect();

    public Surface(Sprite view) {
        this.view = view;
    }

    public Sprite getView() {
        return view;
    }

    public void setVisible(boolean visible) {
        view.setVisible(visible);
    }

    public void setBounds(int x, int y, int width, int height) {
        bounds.setBounds(x, y, width, height);
        view.setBounds(x, y, width, height);
    }

    public Rect getBounds() {
        return bounds;
    }
}
