/*
 * Walks the objects stored in a chosen set of ItemGrid cells as one Cursor sequence. Cell indices
 * are gathered up front, from a single index or from a PlacementRule's index sequence, into a
 * growing int array. hasNext then opens a cursor on each cell in turn through the grid, skipping
 * cells with no set or no items. The iterator must be bound to a grid before indices are added,
 * because addFromRule passes the grid to the rule and hasNext returns false while none is bound.
 */
package ui.grid;

import neat.codec.Cursor;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * {@link Cursor} for iterating over the contents of one or more
 * {@link ItemGrid} cells. Chains consecutive cell iterators seamlessly.
 * <p>
 * Obtained from {@link ItemGrid#iterateCell} or
 * {@link ItemGrid#iterateRule}. Instances are pooled; {@link #recycle()}
 * also releases them from the grid.
 *
 * <pre>{@code
 * Cursor iter = grid.iterateRule(region);
 * while (iter.hasNext()) {
 *     Object obj = iter.next();
 *     // process obj
 * }
 * iter.delete();
 * }</pre>
 *
 * @see ItemGrid#iterateCell
 * @see ItemGrid#iterateRule
 */
public class IndexIterator implements Cursor, Poolable {

    private ItemGrid grid = null;
    /**
     * Holds the gathered cell indices; only the first count entries are valid.
     */
    private int indices[] = new int[1];
    /**
     * position is the slot of the cell being read; -1 before the first hasNext call.
     */
    private int count, position;
    /**
     * Cursor over the cell at indices[position], or null between cells.
     */
    private Cursor cellIterator = null;

    void bind(ItemGrid grid) {
        // Clears indices and the open cell cursor left from any earlier grid.
        unbind();
        this.grid = grid;
    }

    void unbind() {
        if (grid == null) return;
        clearIndices();
        grid = null;
    }

    private int nextSlot() {
        // Takes the slot at the old count, then grows the array once count reaches its length, so
        // indices[count - 1] is always in range. Example: with length 1, the first call returns 0,
        // count becomes 1, and the array grows to (1 + 1) * 2 = 4.
        int pos = count++;
        if (count >= indices.length) {
            int[] newIndices = new int[(count + 1) * 2];
            System.arraycopy(indices, 0, newIndices, 0, indices.length);
            indices = newIndices;
        }
        return pos;
    }

    public void addIndex(int index) {
        clearIndices();
        // A negative index leaves the iterator empty rather than failing.
        if (index < 0) return;
        nextSlot(); indices[count - 1] = index;
    }

    public void addFromRule(PlacementRule region) {
        clearIndices();
        int i = 0;
        int index;
        // Asks the rule for successive iteration indices until it returns a negative value.
        while ((index = region.nextIndex(grid, i)) >= 0) {
            nextSlot(); indices[count - 1] = index;
            i++;
        }
    }

    private void clearIndices() {
        count = 0;
        // -1 makes the first increment in hasNext land on slot 0.
        position = -1;
        if (cellIterator != null) {
            cellIterator.delete();
            cellIterator = null;
        }
    }

    // ----------------------------------------------------------------
    // Cursor
    // ----------------------------------------------------------------

    public boolean hasNext() {
        if (grid == null || position >= count) return false;

        // Advances until a cell yields an item. For example, with indices {5, 7} where cell 5 has
        // no set, cellIterator(5) returns null, so the loop moves on to cell 7.
        while (cellIterator == null || !(cellIterator.hasNext())) {
            if (cellIterator != null) {
                // Each exhausted cell cursor is deleted before the next one is opened.
                cellIterator.delete();
                cellIterator = null;
            }
            position++;
            if (position >= count) return false;

            cellIterator = grid.cellIterator(indices[position]);
        }

        return true;
    }

    public Object next() {
        // hasNext may move to the next cell, so cellIterator is current afterwards.
        if (!hasNext()) throw new java.util.NoSuchElementException(strings[1]);
        return cellIterator.next();
    }

    public boolean hasCurrent() {
        if (grid == null || cellIterator == null) return false;
        return cellIterator.hasCurrent();
    }

    public Object current() {
        if (!hasCurrent()) throw new java.util.NoSuchElementException(strings[0]);
        return cellIterator.current();
    }

    public int index() {
        if (!hasCurrent()) throw new java.util.NoSuchElementException(strings[0]);
        // Gives the grid index of the cell holding the current element, not a count of elements.
        return indices[position];
    }

    public boolean canRemove() {
        return hasCurrent();
    }

    public void remove() {
        if (!hasCurrent()) throw new java.util.NoSuchElementException(strings[0]);
        cellIterator.remove();
    }

    // ----------------------------------------------------------------
    // Pooling / Poolable
    // ----------------------------------------------------------------

    private static java.lang.Class iteratorClass;
    private static java.lang.String strings[];
    static {
        String strings[] = new java.lang.String[3];
        char chars[] = "".toCharArray();
        for (int i = 0; chars.length > i; i++)
            chars[i] ^= i % 5 == 0 ? 16 : i % 5 == 1 ? 75 : i % 5 == 2 ? 92 : i % 5 == 3 ? 120 : 27;
        strings[0] = new java.lang.String(chars).intern();
        chars = "".toCharArray();
        for (int i = 0; chars.length > i; i++)
            chars[i] ^= i % 5 == 0 ? 16 : i % 5 == 1 ? 75 : i % 5 == 2 ? 92 : i % 5 == 3 ? 120 : 27;
        strings[1] = new java.lang.String(chars).intern();
        chars = "".toCharArray();
        for (int i = 0; chars.length > i; i++)
            chars[i] ^= i % 5 == 0 ? 16 : i % 5 == 1 ? 75 : i % 5 == 2 ? 92 : i % 5 == 3 ? 120 : 27;
        strings[2] = new java.lang.String(chars).intern();
        IndexIterator.strings = strings;
    }

    /**
     * Shared by all instances; obtain and delete are the only entry and exit points.
     */
    private static ObjectPool pool = new ObjectPool(IndexIterator.class);

    static IndexIterator obtain() {
        return (IndexIterator) pool.acquire();
    }

    public void delete() {
        pool.release(this);
    }

    /**
     * Drops indices but keeps any bound grid.
     */
    public void reuse() {
        clearIndices();
    }

    public void recycle() {
        clearIndices();
        if (grid != null) {
            // The grid drops this iterator from its tracker and unbinds it, and throws a
            // RuntimeException if the iterator is not tracked.
            grid.releaseIterator(this);
            grid = null;
        }
    }

    static java.lang.Class loadClass(java.lang.String className) {
        // Turns the checked lookup failure into NoClassDefFoundError.
        try {
            return java.lang.Class.forName(className);
        } catch (java.lang.ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }
}
