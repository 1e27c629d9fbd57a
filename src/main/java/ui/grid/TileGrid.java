package ui.grid;

import ui.grid.layout.Bounds;

import neat.system.Poolable;

/**
 * Base class for grid systems that map between pixel coordinates and
 * discrete cell indices.
 * <p>
 * Provides dimension management, coordinate conversion (point to cell index,
 * point to column/row), and bounds-checking queries. Concrete subclasses
 * add per-cell storage on top of this foundation.
 * <p>
 * The grid stores dimensions as both grid-cell counts (columns, rows)
 * and pixel dimensions (pixelWidth, pixelHeight). Cell size is set
 * independently via {@link #setCellSize(int, int)}.
 * <p>
 * Coordinate methods come in "checked" variants (return -1 for
 * out-of-bounds via {@code *AtPixel} and {@code columnAtPoint} etc.)
 * and "clamped" variants (snap to nearest valid via {@code clamp*}
 * and {@code *AtClamped}).
 *
 * @see ItemGrid
 */
public abstract class TileGrid implements Poolable {

    /** Number of columns (cells per row) in the grid. */
    protected int columns;
    /** Number of rows in the grid. */
    protected int rows;
    /** Total pixel width of the grid ({@code columns * cellWidth}). */
    protected int pixelWidth;
    /** Total pixel height of the grid ({@code rows * cellHeight}). */
    protected int pixelHeight;
    /** Pixel width as a float (convenience for point comparisons). */
    protected float widthF;
    /** Pixel height as a float. */
    protected float heightF;

    /** Width of each cell in pixels. */
    protected int cellWidth;
    /** Height of each cell in pixels. */
    protected int cellHeight;
    /** Cell width as a float (cached for coordinate math). */
    protected float cellWidthF;
    /** Cell height as a float (cached). */
    protected float cellHeightF;

    public static boolean debugMode = false;

    /**
     * Initialises this grid from bounds and a cell size.
     */
    public void applyBounds(Bounds b) {
        setGridSize(b.columns, b.rows);
        setCellSize(b.cellWidth, b.cellHeight);
    }

    /**
     * Resets the grid to an empty state (0 columns, 0 rows, 1px cells).
     */
    public void reset() {
        setGridSize(0, 0);
        setCellSize(1, 1);
    }

    /**
     * Sets the grid dimensions. No-op if values haven't changed.
     * <p>
     * Calls {@link #onGridSizeChanged} on subclasses when changed.
     */
    public final void setGridSize(int columns, int rows) {
        if (this.columns == columns && this.rows == rows) return;
        this.columns = columns;
        this.rows = rows;

        updateDimensions();
        onGridSizeChanged(columns, rows);
    }

    private void updateDimensions() {
        pixelWidth = columns * getCellWidth();
        pixelHeight = rows * getCellHeight();
        widthF = pixelWidth;
        heightF = pixelHeight;
    }

    /** Returns {@code columns * cellWidth} in pixels. */
    public int getPixelWidth() {
        return pixelWidth;
    }

    /** Returns {@code rows * cellHeight} in pixels. */
    public int getPixelHeight() {
        return pixelHeight;
    }

    public float getWidthF() {
        return widthF;
    }

    public float getHeightF() {
        return heightF;
    }

    public int getColumns() {
        return columns;
    }

    public int getRows() {
        return rows;
    }

    /**
     * Sets the cell size in pixels. Values of 0 or less are replaced by 1.
     */
    public final void setCellSize(int w, int h) {
        cellWidth = w;
        if (cellWidth <= 0) cellWidth = 1;
        cellHeight = h;
        if (cellHeight <= 0) cellHeight = 1;
        cellWidthF = cellWidth;
        cellHeightF = cellHeight;
        updateDimensions();
        onCellSizeChanged(cellWidth, cellHeight);
    }

    /** Returns the width of each cell in pixels. */
    public int getCellWidth() {
        return cellWidth;
    }

    /** Returns the height of each cell in pixels. */
    public int getCellHeight() {
        return cellHeight;
    }

    public float getCellWidthF() {
        return cellWidthF;
    }

    public float getCellHeightF() {
        return cellHeightF;
    }

    /**
     * Converts (column, row) to a linear index: {@code col + row * columns}.
     * Returns -1 if either coordinate is out of bounds.
     */
    public int indexOf(int col, int row) {
        if (col < 0 || col >= columns || row < 0 || row >= rows) return -1;
        return col + row * columns;
    }

    /**
     * Converts pixel-space coordinates to a linear cell index.
     * Returns -1 if the coordinates are off-grid.
     */
    public int indexAtPixel(int x, int y) {
        if (x < 0 || y < 0 || x >= pixelWidth || y >= pixelHeight) return -1;
        return x / cellWidth + y / cellHeight * columns;
    }

    /**
     * Converts float coordinates to a linear cell index.
     * Returns -1 if the coordinates are off-grid.
     */
    public int cellAtPoint(float x, float y) {
        if (x < 0 || y < 0 || x >= widthF || y >= heightF) return -1;
        int column = ((int) x) / cellWidth;
        if (column < 0)
            column = 0;
        else if (column >= columns)
            column = columns - 1;

        int row = ((int) y) / cellHeight;
        if (row < 0)
            row = 0;
        else if (row >= rows)
            row = rows - 1;
        return column + row * columns;
    }

    /**
     * Returns the column index at the given x pixel coordinate.
     * Returns -1 if off-grid.
     */
    public int columnAtPixel(int x) {
        if (x < 0 || x >= pixelWidth) return -1;
        return x / cellWidth;
    }

    /**
     * Returns the row index at the given y pixel coordinate.
     * Returns -1 if off-grid.
     */
    public int rowAtPixel(int y) {
        if (y < 0 || y >= pixelHeight) return -1;
        return y / cellHeight;
    }

    // --- Float-point conversions with bounds-check -----------------

    /**
     * Returns the column index at the given float x coordinate.
     * Returns -1 if off-grid.
     */
    public int columnAtPoint(float x) {
        if (x < 0 || x >= widthF) return -1;
        int column = ((int) x) / cellWidth;
        if (column < 0)
            column = 0;
        else if (column >= columns)
            column = columns - 1;

        return column;
    }

    /**
     * Returns the row index at the given float y coordinate.
     * Returns -1 if off-grid.
     */
    public int rowAtPoint(float y) {
        if (y < 0 || y >= heightF) return -1;
        int row = ((int) y) / cellHeight;
        if (row < 0)
            row = 0;
        else if (row >= rows)
            row = rows - 1;
        return row;
    }

    /**
     * Converts a column index to its pixel x coordinate.
     * Returns -1 if the column is out of bounds.
     */
    public int columnToPixel(int column) {
        if (column < 0 || column >= columns) return -1;
        return column * cellWidth;
    }

    /**
     * Converts a row index to its pixel y coordinate.
     * Returns -1 if the row is out of bounds.
     */
    public int rowToPixel(int row) {
        if (row < 0 || row >= rows) return -1;
        return row * cellHeight;
    }

    // --- Clamped conversions ---------------------------------------

    /**
     * Converts a pixel x coordinate to a column index, clamping if off-grid.
     * Unlike {@link #columnAtPixel}, never returns -1.
     */
    public int clampColumn(int x) {
        if (x < 0)
            return 0;
        else if (x >= pixelWidth)
            return columns - 1;
        else
            return x / cellWidth;
    }

    /**
     * Converts a pixel y coordinate to a row index, clamping if off-grid.
     * Unlike {@link #rowAtPixel}, never returns -1.
     */
    public int clampRow(int y) {
        if (y < 0)
            return 0;
        else if (y >= pixelHeight)
            return rows - 1;
        else
            return y / cellHeight;
    }

    /**
     * Converts a float x coordinate to a column index, clamping if off-grid.
     * Unlike {@link #columnAtPoint}, never returns -1.
     */
    public int columnAtClamped(float x) {
        if (x < 0)
            return 0;
        else if (x >= pixelWidth)
            return columns - 1;
        else
            return clampColumn((int) x);
    }

    /**
     * Converts a float y coordinate to a row index, clamping if off-grid.
     * Unlike {@link #rowAtPoint}, never returns -1.
     */
    public int rowAtClamped(float y) {
        if (y < 0)
            return 0;
        else if (y >= pixelHeight)
            return rows - 1;
        else
            return clampRow((int) y);
    }

    // --- Raw conversions (no bounds check) --------------------------

    /**
     * Converts a column index to pixels without bounds checking.
     * Use when the column is known valid from a prior query.
     */
    public int columnToPixelRaw(int column) {
        return column * cellWidth;
    }

    /**
     * Converts a row index to pixels without bounds checking.
     * Use when the row is known valid from a prior query.
     */
    public int rowToPixelRaw(int row) {
        return row * cellHeight;
    }

    // --- Validity queries ------------------------------------------

    /** Returns {@code true} if {@code col} is within {@code [0, columns)}. */
    public boolean isValidColumn(int col) {
        return col >= 0 && col < columns;
    }

    /** Returns {@code true} if {@code row} is within {@code [0, rows)}. */
    public boolean isValidRow(int row) {
        return row >= 0 && row < rows;
    }

    /** Called after {@link #setGridSize} changes the dimensions. */
    protected abstract void onGridSizeChanged(int columns, int rows);

    /** Called after {@link #setCellSize} changes the cell dimensions. */
    protected abstract void onCellSizeChanged(int cellWidth, int cellHeight);

    @Override
	public void reuse() {
        reset();
    }

    @Override
	public void recycle() {
        reset();
    }

    @Override
	public abstract void delete();
}
