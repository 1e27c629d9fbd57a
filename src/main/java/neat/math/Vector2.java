package neat.math;

/**
 * An immutable 2D vector.
 */
public class Vector2 {

    public final int x;
    public final int y;

    public Vector2(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
