package app.bingo;

/**
 * A place where the panel scene wants a popup shown.
 */
public class Anchor {

    private final int x;
    private final int y;

    /**
     * The point is kept as given, with no range check.
     */
    public Anchor(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
