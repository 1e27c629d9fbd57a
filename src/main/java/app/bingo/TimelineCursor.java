package app.bingo;

import neat.system.Poolable;

/**
 * A TimelineCursor object is used to determine the X, Y and T component of
 * the timeline at a given timeline position.
 */
public abstract class TimelineCursor implements Poolable {

    /**
     * The EffectSpec this object applies to.
     */
    protected EffectSpec owner = null;

    /**
     * The index in the owner of the ScoreTimeline to read.
     */
    private int layoutIndex;

    /**
     * The current timeline position.
     */
    private int position;

    /**
     * The X value of the current timeline position, or -1 for
     * idle state.
     */
    private int x;

    /**
     * The Y value of the current timeline position, or -1 for
     * idle state.
     */
    private int y;

    /**
     * The T value of the current timeline position, or -1 for
     * idle state.
     */
    private int time;

    // *************************************************************************
    //                       MEASUREMENT METHODS
    // *************************************************************************

    /**
     * Sets the index in the layout array that this cursor
     * must refer to, and moves the cursor to position 0.
     *
     * @param layoutIndex the index in the owner layout
     */
    public void setLayoutIndex(int layoutIndex) {
        this.layoutIndex = layoutIndex;
        this.position = 0;
        refresh();
    }

    /**
     * Returns the index in the ScoreTimeline array that this cursor
     * refers to.
     *
     * @return the layout index
     */
    public int getLayoutIndex() {
        return this.layoutIndex;
    }

    /**
     * Returns the ScoreTimeline object that this cursor is associated with. This
     * method returns the ScoreTimeline associated with the layout index.
     *
     * @return the associated ScoreTimeline
     */
    public ScoreTimeline getTimeline() {
        return this.owner.getTimeline(layoutIndex);
    }

    /**
     * Moves this cursor to the given timeline position, clamped to the
     * length of the timeline.
     *
     * @param position the desired timeline position
     */
    public void setPosition(int position) {
        // Verify our validity.
        if (position < 0) {
            position = 0;
        }
        ScoreTimeline timeline = getTimeline();
        int length = timeline.getTotalLength();
        if (position >= length) {
            position = length-1;
        }

        // See if we're already at that position. If so, return.
        if (this.position == position) {
            return;
        }
        this.position = position;
        refresh();
    }

    /**
     * Returns the currently selected position.
     *
     * @return the selected position
     */
    public int getPosition() {
        return position;
    }

    /**
     * Refreshes the timeline caches of this cursor. This should be
     * called every time something relevant on this timeline has changed.
     */
    protected void refresh() {
        // Refresh the caches.
        ScoreTimeline timeline = owner.getTimeline(layoutIndex);
        x = timeline.getXAt(position);
        y = timeline.getYAt(position);
        time = timeline.getTAt(position);
    }

    /**
     * Returns the X position of this cursor.
     *
     * @return the X position
     */
    public int getX() {
        return x;
    }

    /**
     * Returns the Y position of this cursor.
     *
     * @return the Y position
     */
    public int getY() {
        return y;
    }

    /**
     * Returns the T position of this cursor.
     *
     * @return the T position
     */
    public int getTime() {
        return time;
    }

    // *************************************************************************
    //                       SUPPORT METHODS
    // *************************************************************************

    /**
     * Reuses the contents of this cursor. This method is invoked
     * when the pool hands out this object.
     */
    public void reuse() {
        layoutIndex = -1;
        position = -1;
        x = -1;
        y = -1;
        time = -1;
    }

    /**
     * Recycles this cursor, dropping the reference to its owner.
     */
    public void recycle() {
        owner = null;
    }

    /**
     * Disposes of this cursor; implemented by subclasses.
     */
    public abstract void delete();

}
