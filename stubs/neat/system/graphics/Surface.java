// Stand-in for the renderer's drawing surface: an AWT canvas of the program's window showing an off-screen image.
package neat.system.graphics;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

public class Surface extends Canvas {
    public BufferedImage image;

    public Surface(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        setPreferredSize(new Dimension(width, height));
        setSize(width, height);
    }

    public void update(Graphics g) {
        paint(g);
    }

    public void paint(Graphics g) {
        g.drawImage(image, 0, 0, null);
    }

    public void delete() {
    }
}
