package ui.grid.layout;

/**
 * Grid dimensions: cell counts and cell size in pixels.
 */
public class Bounds {

    /**
     * All fields are 0 until set.
     */
    public int columns;
    public int rows;
    public int cellWidth;
    public int cellHeight;
}
