/*
 * Tests ItemGrid on a 4 by 3 grid of 10 by 10 cells: which cells a placed rectangle fills, what a
 * repeat placement does, what a rectangle rule iterates and which rectangles fit.
 */
package ui.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import neat.codec.Cursor;
import ui.grid.layout.Bounds;

class ItemGridTest
{
    private static ItemGrid grid()
    {
        Bounds bounds = new Bounds();
        bounds.columns = 4;
        bounds.rows = 3;
        bounds.cellWidth = 10;
        bounds.cellHeight = 10;
        ItemGrid grid = ItemGrid.obtain();
        grid.applyBounds(bounds);
        return grid;
    }

    private static RectPlacement rect(int x, int y, int w, int h)
    {
        RectPlacement rect = RectPlacement.obtain();
        rect.setPosition(x, y);
        rect.setSize(w, h);
        return rect;
    }

    private static List items(Cursor cursor)
    {
        List items = new ArrayList();
        while(cursor.hasNext())
            items.add(cursor.next());
        cursor.delete();
        return items;
    }

    private static List cellsHolding(ItemGrid grid, Object item)
    {
        List cells = new ArrayList();
        // 12 is 4 columns times 3 rows; the expected lists show cells numbered row by row, so
        // index = row * 4 + column.
        for(int i = 0; i < 12; i++)
            if(items(grid.iterateCell(i)).contains(item))
                cells.add(Integer.valueOf(i));
        return cells;
    }

    @Test
    void rectangleCoversTheCellsUnderIt()
    {
        ItemGrid grid = grid();
        RectPlacement rect = rect(10, 10, 20, 20);
        assertTrue(rect.fits(grid));
        assertTrue(grid.placeItem("a", rect));
        // The rectangle spans x 10 to 30 and y 10 to 30, which is columns 1 and 2 of rows 1 and 2,
        // so the cells are 1*4+1 = 5, 6, 9 and 10.
        assertEquals(Arrays.asList(new Integer[] { 5, 6, 9, 10 }), cellsHolding(grid, "a"));

        // Placing the same item again returns false and leaves it in no cell.
        assertFalse(grid.placeItem("a", rect));
        assertTrue(cellsHolding(grid, "a").isEmpty());
        rect.delete();
        grid.delete();
    }

    @Test
    void iteratingARuleGivesEachItemOnce()
    {
        ItemGrid grid = grid();
        assertTrue(grid.addItemAt("p", 5));
        assertTrue(grid.addItemAt("q", 6));
        assertTrue(grid.addItemAt("r", 9));
        assertTrue(grid.addItemAt("s", 10));
        assertTrue(grid.addItemAt("t", 0));
        RectPlacement rect = rect(10, 10, 20, 20);
        // Only the items in cells 5, 6, 9 and 10 are expected, so t in cell 0 lies outside the
        // rule; assertEquals also requires them in cell order, one each.
        assertEquals(Arrays.asList(new Object[] { "p", "q", "r", "s" }), items(grid.iterateRule(rect)));
        rect.delete();
        grid.delete();
    }

    @Test
    void offGridRectangleDoesNotFit()
    {
        ItemGrid grid = grid();
        RectPlacement rect = rect(35, 25, 10, 10);
        // x 35 plus width 10 reaches 45, past the grid's width of 40; position (30, 20) fits
        // because 30+10 = 40 and 20+10 = 30 end exactly on the edges.
        assertFalse(rect.fits(grid));
        rect.setPosition(-1, 0);
        assertFalse(rect.fits(grid));
        rect.setPosition(30, 20);
        assertTrue(rect.fits(grid));
        rect.delete();
        grid.delete();
    }
}
