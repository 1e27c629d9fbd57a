package app.bingo;

/**
 * The bounds of a layout: the position up to which its pieces may travel.
 */
public class Bounds {

    private final int limit;

    /**
     * The limit is kept as given; zero or a negative value is accepted.
     */
    public Bounds(int limit) {
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }
}
