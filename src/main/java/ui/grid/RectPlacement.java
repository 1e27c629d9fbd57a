package ui.grid;

import app.ui.text.Area;
import app.ui.text.OffsetBox;

import neat.math.MutableVector2;
import neat.geom.HitPath;
import neat.system.ObjectPool;

/**
 * Rectangular region placement rule with an anchor position, fixed
 * offset, and configurable size.
 * <p>
 * The position defines an anchor point (e.g., center of a drag). An offset
 * is applied to derive the area's top-left corner:
 * <pre>
 *   area_x = posX + offsetX
 *   area_y = posY + offsetY
 * </pre>
 * Typical offsets:
 * <ul>
 *   <li>Center on position: {@code offset = (-width/2, -height/2)}</li>
 *   <li>Top-left to position: {@code offset = (0, 0)}</li>
 * </ul>
 * <p>
 * The rule implements {@link OffsetBox} and participates in
 * bounding-box collision checks against other {@link Area}s.
 *
 * @see PlacementRule
 */
public class RectPlacement extends PlacementRule implements OffsetBox {

    private int posX, posY, offsetX, offsetY, width, height;

    /** Sets the anchor position in pixel coordinates. */
    public void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    /** Sets the offset from position to the area's top-left corner. */
    public void setOffset(int x, int y) {
        this.offsetX = x;
        this.offsetY = y;
    }

    /** Sets the rectangle dimensions in pixels. */
    public void setSize(int w, int h) {
        width = w;
        height = h;
    }

    /**
     * Snaps the anchor position to the center of its containing cell.
     * Updates {@code posX} and {@code posY} to the cell's center pixel
     * coordinates. If the position is outside any cell, it is left unchanged.
     *
     * @param grid the grid providing cell geometry
     */
    public void snapCenter(ItemGrid grid) {
        int column = grid.columnAtPixel(posX);
        if (column >= 0) posX = grid.columnToPixel(column) + grid.getCellWidth() / 2;

        int row = grid.rowAtPixel(posY);
        if (row >= 0) posY = grid.rowToPixel(row) + grid.getCellHeight() / 2;
    }

    /**
     * Sets the rectangle width and height to match a single grid cell
     * and centers it on the current position.
     *
     * @param grid the grid providing cell dimensions
     */
    public void sizeToGrid(ItemGrid grid) {
        width = grid.getCellWidth();
        height = grid.getCellHeight();
        offsetX = -(width / 2);
        offsetY = -(height / 2);
    }

    /**
     * Snaps the anchor position to the top-left corner of its containing cell.
     * Updates {@code posX} and {@code posY} to the cell's top-left pixel
     * coordinates. If the position is outside any cell, it is left unchanged.
     *
     * @param grid the grid providing cell geometry
     */
    public void snapToCell(ItemGrid grid) {
        int column = grid.columnAtPixel(posX);
        if (column >= 0) posX = grid.columnToPixel(column);

        int row = grid.rowAtPixel(posY);
        if (row >= 0) posY = grid.rowToPixel(row);
    }

    /**
     * Sets the offset to {@code (0, 0)} and the area to a single
     * cell's width and height. Use after positioning the anchor
     * at the desired top-left corner.
     *
     * @param grid the grid providing cell dimensions
     */
    public void fillGrid(ItemGrid grid) {
        offsetX = 0;
        offsetY = 0;
        width = grid.getCellWidth();
        height = grid.getCellHeight();
    }

    /** Returns the anchor position x coordinate. */
    public int getPosX() {

        return posX;
    }

    /** Returns the anchor position y coordinate. */
    public int getPosY() {
        return posY;
    }

    /**
     * Returns the absolute grid index at the given iteration index,
     * or -1 when exhausted. Iterates row-major through all cells
     * covered by the area.
     */
    public int nextIndex(ItemGrid grid, int iterationIndex) {
        int areaX = posX + offsetX;
        int areaY = posY + offsetY;
        int right = areaX + width;
        if (width > 0) right--;
        int bottom = areaY + height;
        if (height > 0) bottom--;

        int areaBeginX = grid.clampColumn(areaX);
        int areaBeginY = grid.clampRow(areaY);
        int areaEndX = grid.clampColumn(right);
        int areaEndY = grid.clampRow(bottom);
        int areaWidth = (areaEndX - areaBeginX) + 1;
        int areaHeight = (areaEndY - areaBeginY) + 1;
        if ((areaWidth <= 0) || (areaHeight <= 0)) return -1;

        if (iterationIndex >= (areaWidth * areaHeight)) return -1;

        return grid.indexOf(areaBeginX + (iterationIndex % areaWidth), areaBeginY
                + (iterationIndex / areaWidth));
    }

    /** Returns true if the entire area is within the grid bounds. */
    public boolean fits(ItemGrid grid) {
        int areaX = posX + offsetX;
        if (grid.columnAtPixel(areaX) < 0) return false;
        int areaY = posY + offsetY;
        if (grid.rowAtPixel(areaY) < 0) return false;
        int areaX2 = areaX + width;
        if (width > 0) areaX2--;
        if (grid.columnAtPixel(areaX2) < 0) return false;
        int areaY2 = areaY + height;
        if (height > 0) areaY2--;
        return grid.rowAtPixel(areaY2) >= 0;
    }

    public boolean collides(int x, int y, Area box, int bx, int by) {
        if (box instanceof OffsetBox) {
            final OffsetBox obox = (OffsetBox) box;
            int rx1 = x + offsetX;
            int ry1 = y + offsetY;
            int rx2 = rx1 + width;
            int ry2 = ry1 + height;
            bx += obox.getOffsetX();
            by += obox.getOffsetY();
            int bx2 = bx + obox.getWidth();
            int by2 = by + obox.getHeight();
            return (rx1 < bx2) && (rx2 > bx) && (ry1 < by2) && (ry2 > by);
        }
        throw new RuntimeException((new StringBuffer(strings[0])).append(box).toString());
    }

    public HitPath createHitPath(int x, int y, Area box, int bx, int by) {
        if (box instanceof OffsetBox) {
            final OffsetBox obox = (OffsetBox) box;
            int rx1 = x + offsetX;
            int ry1 = y + offsetY;
            int rx2 = rx1 + width;
            int ry2 = ry1 + height;
            bx += obox.getOffsetX();
            by += obox.getOffsetY();
            int bx2 = bx + obox.getWidth();
            int by2 = by + obox.getHeight();
            MutableVector2 normal = MutableVector2.obtain();
            if (rx1 >= bx2)
                normal.x = -1;
            else if (rx2 <= bx) normal.x = +1;
            if (ry1 >= by2)
                normal.y = -1;
            else if (ry2 <= by) normal.y = +1;
            HitPath n = normal.toVector();
            normal.delete();
            return n;
        }
        throw new RuntimeException((new StringBuffer(strings[0])).append(box).toString());
    }

    // --- OffsetBox ---

    /** The offset x to the area's top-left corner. */
    public int getOffsetX() {
        return offsetX;
    }

    /** The offset y to the area's top-left corner. */
    public int getOffsetY() {
        return offsetY;
    }

    /** The area width. */
    public int getWidth() {
        return width;
    }

    /** The area height. */
    public int getHeight() {
        return height;
    }

    // --- Pooling ---

    private static java.lang.Class rectClass;
    private static java.lang.String strings[];
    static {
        String strings[] = new java.lang.String[2];
        char chars[] = "".toCharArray();
        for (int i = 0; chars.length > i; i++)
            chars[i] ^= i % 5 == 0 ? 53 : i % 5 == 1 ? 80 : i % 5 == 2 ? 24 : i % 5 == 3 ? 71 : 59;
        strings[0] = new java.lang.String(chars).intern();
        chars = "".toCharArray();
        for (int i = 0; chars.length > i; i++)
            chars[i] ^= i % 5 == 0 ? 53 : i % 5 == 1 ? 80 : i % 5 == 2 ? 24 : i % 5 == 3 ? 71 : 59;
        strings[1] = new java.lang.String(chars).intern();
        RectPlacement.strings = strings;
    }

    private static ObjectPool pool = new ObjectPool(RectPlacement.class);

    public static RectPlacement obtain() {
        return (RectPlacement) RectPlacement.pool.acquire();
    }

    public void delete() {
        RectPlacement.pool.release(this);
    }

    public void reuse() {
        super.reuse();
        posX = 0;
        posY = 0;
        offsetX = 0;
        offsetY = 0;
        width = 0;
        height = 0;
    }

    public void recycle() {
        super.recycle();
    }

    static java.lang.Class loadClass(java.lang.String className) {
        try {
            return java.lang.Class.forName(className);
        } catch (java.lang.ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }
}
