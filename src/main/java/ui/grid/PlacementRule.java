package ui.grid;

import neat.system.Poolable;

/**
 * Defines a spatial placement of an object across an {@link ItemGrid}.
 * <p>
 * Implemented by {@link RectPlacement}. A rule generates a
 * sequence of grid indices via {@link #nextIndex(ItemGrid, int)}; the
 * iteration protocol is identical for all placement types.
 *
 * @see RectPlacement
 */
public abstract class PlacementRule implements Poolable {

    /**
     * Returns the grid index at position {@code iterationIndex} in the
     * rule's ordered sequence, or -1 when exhausted.
     */
    public abstract int nextIndex(ItemGrid grid, int iterationIndex);

    /** Returns {@code true} if this rule fits within the grid bounds. */
    public abstract boolean fits(ItemGrid grid);

    @Override
    public void reuse() {
    }

    @Override
    public void recycle() {
    }

    @Override
    public abstract void delete();
}
