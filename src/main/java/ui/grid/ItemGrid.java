package ui.grid;

import neat.codec.Cursor;
import neat.codec.ReferenceTracker;
import neat.system.ObjectPool;

/**
 * Grid-based spatial object registry.
 * <p>
 * Maintains a 2D grid of {@link ObjectSet} cells. Objects of any type can
 * be placed into a single cell by its linear index or into every cell
 * covered by a {@link PlacementRule}, and retrieved via pooled cursors.
 * <p>
 * Cursors returned by {@link #iterateCell} and {@link #iterateRule} are
 * pooled {@link IndexIterator} instances bound to the grid. The grid tracks
 * them until they are released, and releases all of them when it is cleared.
 *
 */
public class ItemGrid extends TileGrid {

    private ObjectSet[] cells = new ObjectSet[0];
    private ReferenceTracker activeIterators = null;

    private static Class poolClass;
    private static String[] strings;
    static {
        String[] strings = new String[2];
        char[] charData = "".toCharArray();
        int length = charData.length;
        int i = 0;
        for (; length > i; i++) {
            charData[i] ^= i % 5 == 0 ? 92 : i % 5 == 1 ? 122 : i % 5 == 2 ? 127 : i % 5 == 3 ? 114 : 69;
        }
        strings[0] = (new String(charData)).intern();
        charData = "".toCharArray();
        length = charData.length;
        i = 0;
        for (; length > i; i++) {
            charData[i] ^= i % 5 == 0 ? 92 : i % 5 == 1 ? 122 : i % 5 == 2 ? 127 : i % 5 == 3 ? 114 : 69;
        }
        strings[1] = (new String(charData)).intern();
        ItemGrid.strings = strings;
    }

    private ObjectSet getCell(int index) {
        if ((index < 0) || (index >= cells.length)) return null;
        return cells[index];
    }

    public boolean addItemAt(Object item, int index) {
        if ((index < 0) || (index >= cells.length)) return false;

        ObjectSet cell = getCell(index);
        if (cell != null) {
            if (cell.contains(item)) return false;
        } else {
            cell = ObjectSet.obtain();
            cells[index] = cell;
        }

        cell.add(item);
        return true;
    }

    public boolean removeItemAt(Object item, int index) {
        ObjectSet cell = getCell(index);
        if (cell == null) return false;
        if (!cell.remove(item)) return false;
        return true;
    }

    /**
     * Removes all objects from every cell. Active iterators are released.
     */
    public void clear() {
        releaseAll();
        for (int i = 0; (i < cells.length); i++)
            if (cells[i] != null) {
                cells[i].delete();
                cells[i] = null;
            }
    }

    // ----------------------------------------------------------------
    // PlacementRule-driven operations
    // ----------------------------------------------------------------

    /**
     * Places {@code item} into every cell covered by {@code rule}.
     * If any {@code addItemAt} call fails, the item is removed from all
     * cells covered by the rule and {@code false} is returned.
     *
     * @return {@code true} if the object was added to all covered cells.
     */
    public boolean placeItem(Object item, PlacementRule rule) {
        int i = 0;
        int index;
        while ((index = rule.nextIndex(this, i)) >= 0) {
            if (!addItemAt(item, index)) {
                removeItem(item, rule);
                return false;
            }
            i++;
        }
        return true;
    }

    /**
     * Removes {@code item} from every cell covered by {@code rule}.
     */
    public boolean removeItem(Object item, PlacementRule rule) {
        boolean ok = true;
        int i = 0;
        int index;
        while ((index = rule.nextIndex(this, i)) >= 0) {
            if (!removeItemAt(item, index)) ok = false;
            i++;
        }
        return ok;
    }

    // ----------------------------------------------------------------
    // Iterator support
    // ----------------------------------------------------------------

    /** Returns a live cell iterator, or {@code null} if the cell has no set. */
    Cursor cellIterator(int index) {
        ObjectSet cell = getCell(index);
        if (cell == null) return null;
        return cell.cursor();
    }

    public Cursor iterateCell(int index) {
        IndexIterator iter = IndexIterator.obtain();
        activeIterators.add(iter);
        iter.bind(this);
        iter.addIndex(index);
        return iter;
    }

    public Cursor iterateRule(PlacementRule region) {
        IndexIterator iter = IndexIterator.obtain();
        activeIterators.add(iter);
        iter.bind(this);
        iter.addFromRule(region);
        return iter;
    }

    public void releaseIterator(Cursor iter) {
        if (!activeIterators.remove(iter))
            throw new RuntimeException((new StringBuffer(strings[0])).append(iter).toString());

        if (iter instanceof IndexIterator) ((IndexIterator) iter).unbind();
    }

    private void releaseAll() {
        Cursor cursor = activeIterators.cursor();
        while (cursor.hasNext()) {
            releaseIterator((Cursor) cursor.next());
        }
        cursor.delete();
        activeIterators.clear();
    }

    // ----------------------------------------------------------------
    // TileGrid overrides
    // ----------------------------------------------------------------

    protected void onGridSizeChanged(int columns, int rows) {
        clear();

        int length = columns * rows;
        if (cells.length < length) cells = new ObjectSet[length];

        for (int i = 0; (i < length); i++)
            cells[i] = null;
    }

    protected void onCellSizeChanged(int cellWidth, int cellHeight) {
    }

    // ----------------------------------------------------------------
    // Pooling
    // ----------------------------------------------------------------

    private static ObjectPool pool = new ObjectPool(ItemGrid.class);

    public static ItemGrid obtain() {
        return (ItemGrid) pool.acquire();
    }

    public void delete() {
        pool.release(this);
    }

    public void reuse() {
        activeIterators = ReferenceTracker.obtain();
    }

    public void recycle() {
        clear();
        activeIterators.delete();
        activeIterators = null;
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
