package app.bingo;

import neat.codec.IntList;
import neat.codec.ResourceStream;
import neat.codec.TextBuilder;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * Locates the notes of a score along a timeline, giving each timeline
 * position an X, Y and T coordinate.
 */
public class ScoreTimeline implements Poolable {

    public static final int KIND_ZERO = 0;
    public static final int KIND_ONE = 1;
    public static final int KIND_TWO = 2;
    public static final int KIND_DEFAULT = 1;

    public static final int NO_RESULT = -1000000000;

    /**
     * The pool that hands out instances of this class.
     */
    private static ObjectPool pool;

    /**
     * The X coordinate of the start of this timeline.
     */
    private int originX;

    /**
     * The Y coordinate of the start of this timeline.
     */
    private int originY;

    /**
     * The source data, copied from the score. The digits 0 to 7 give
     * the position of a note relative to the previous note: 0 is up-left,
     * 1 is up, 2 is up-right, 3 is to the left, 4 is to the right,
     * 5 is down-left, 6 is down, 7 is down-right. Any other character
     * sets the kind of the notes that follow. If this data is null,
     * this object is in idle state.
     */
    private ResourceStream source = null;

    /**
     * The timeline index given when the data was loaded, or -1 when
     * this object is idle.
     */
    private int selected;

    /**
     * The number of extra positions placed before the start of this
     * timeline.
     */
    private int startIndex;

    /**
     * The number of extra positions filled in at the end of this
     * timeline.
     */
    private int padding;

    /**
     * The timeline scale: the number of positions in each timeline cell.
     */
    private int scale;

    /**
     * The number of cells in this object.
     */
    private int count;

    /**
     * The X coordinate at each timeline index.
     */
    private int[] xs = new int[0];

    /**
     * The Y coordinate at each timeline index.
     */
    private int[] ys = new int[0];

    /**
     * The timestamp at each timeline index.
     */
    private int[] ts = new int[0];

    /**
     * The note kind at each timeline index.
     */
    private char[] kinds = new char[0];

    /**
     * The increment in X coordinate at each timeline index.
     */
    private int[] dxs = new int[0];

    /**
     * The increment in Y coordinate at each timeline index.
     */
    private int[] dys = new int[0];

    /**
     * The increment in timestamp at each timeline index: 1 for the
     * extra positions at the start, -1 for those at the end, 0 elsewhere.
     */
    private int[] dts = new int[0];

    /**
     * The first timeline index with a note that has KIND_DOWN.
     */
    private int topIndex;

    /**
     * The timeline index of the end note.
     */
    private int bottomIndex;

    /**
     * The ready status of the cache. When ready is false, then
     * curve contains no valid data.
     */
    private boolean ready;

    /**
     * The target length that the curve cache is computed for, or -1
     * if none has been set.
     */
    private int targetLength;

    /**
     * The list which is used to cache the computed offsets
     * for the curve.
     */
    private IntList curve = null;

    private static Class cachedClass;
    private static String[] strings;

    /**
     * Loads the contents of a resource stream into this object to
     * create an instance of this timeline.
     *
     * @param origX the X coordinate of this timeline
     * @param origY the Y coordinate of this timeline
     * @param resStream the resource stream that provides the data
     * @param selected the selected timeline index
     * @param startIndex the number of extra positions at the start
     * @param padding the number of extra positions at the end
     */
    public void load(int origX, int origY, ResourceStream resStream, int selected, int startIndex, int padding) {
        // Verify the input and recycle resources.
        clear();
        if (resStream == null) {
            return;
        }

        // Load and parse the timeline.
        this.originX = origX;
        this.originY = origY;
        this.source = resStream.copy();
        this.selected = selected;
        this.startIndex = startIndex;
        this.padding = padding;
        rebuild();
    }

    /**
     * Removes the data from this object and resets this object to idle
     * state. This method has no effect if this object is already in idle
     * state.
     */
    public void clear() {
        // See if we have a resource stream to close.
        if (source != null) {
            // Close the resource stream and reset relevant data.
            source.delete();
            source = null;
            selected = -1;
            rebuild();
        }
    }

    /**
     * Returns the timeline index last selected, or -1 if this object is
     * idle.
     *
     * @return the currently selected timeline
     */
    public int getSelected() {
        return selected;
    }

    /**
     * Sets the scale value of this timeline. This value indicates how
     * many positions are contained in each cell of the timeline.
     *
     * @param scale the new scale value
     */
    public void setScale(int scale) {
        if (scale <= 0) {
            throw new RuntimeException(strings[1]);
        }
        this.scale = scale;
        layoutCurve();
    }

    /**
     * Verifies whether a given timeline position falls within the
     * bounds defined.
     *
     * @param position the position to verify
     *
     * @return true if the position falls within the limits
     */
    public boolean isInBounds(int position) {
        return position >= 0 && position < count * scale;
    }

    /**
     * Returns the X component of the requested position. This method will
     * return -1 if this object is in idle state.
     *
     * @param position the timeline position
     *
     * @return the X component
     */
    public int getXAt(int position) {
        // Find the index in the arrays.
        int index = toIndex(position);
        if (index < 0) {
            return -1;
        }

        // Return the value.
        return xs[index];
    }

    /**
     * Returns the Y component of the requested position. This method will
     * return -1 if this object is in idle state.
     *
     * @param position the timeline position
     *
     * @return the Y component
     */
    public int getYAt(int position) {
        // Find the index in the arrays.
        int index = toIndex(position);
        if (index < 0) {
            return -1;
        }

        // Return the value.
        return ys[index];
    }

    /**
     * Returns the T component of the requested position. This method will
     * return -1 if this object is in idle state.
     *
     * @param position the timeline position
     *
     * @return the T component
     */
    public int getTAt(int position) {
        // Find the index in the arrays.
        int index = toIndex(position);
        if (index < 0) {
            return -1;
        }

        // Return the value.
        return ts[index];
    }

    /**
     * Returns the timeline position of the first index that has a
     * KIND_DOWN note, or of the first index if there is none.
     *
     * @return the top position, or -1 if this object is idle
     */
    public int getTopPosition() {
        return indexToPosition(topIndex);
    }

    /**
     * Returns the timeline position of the end note.
     *
     * @return the bottom position, or -1 if this object is idle
     */
    public int getBottomPosition() {
        return indexToPosition(bottomIndex);
    }

    /**
     * Returns the total length of the timeline in positions.
     *
     * @return the length of the timeline
     */
    public int getTotalLength() {
        return count * scale;
    }

    /**
     * Returns the note kind at a given position.
     *
     * @param position the position to verify
     *
     * @return the note kind at the position, or '-' if this object is idle
     */
    public char getKindAt(int position) {
        // Find the index in the arrays.
        int index = toIndex(position);
        if (index < 0) {
            return '-';
        }

        // Return the kind of this index.
        return kinds[index];
    }

    /**
     * Collects the distinct note kinds between two timeline positions,
     * in the order in which they first appear.
     *
     * @param start the starting point on this timeline
     * @param end the ending point on this timeline
     *
     * @return the kinds as a new resource stream; or null if there are
     *    none, the range is empty or this object is in idle state
     */
    public ResourceStream buildSegment(int start, int end) {
        // Check to see if this object is valid.
        if (start > end || source == null) {
            return null;
        }

        // Convert the position indices to useful indices.
        int startIndex = toIndex(start);
        int endIndex = toIndex(end);
        if (startIndex < 0 || endIndex < 0) {
            return null;
        }

        // Build a resource stream with all the KIND values in the
        // indicated range, each value added only once.
        TextBuilder tb = TextBuilder.obtain();
        char previous = ScoreCodes.DASH;
        for (int index = startIndex; index <= endIndex; index++) {
            // Check to see if we must add this kind.
            char kind = kinds[index];
            if (previous != kind) {
                // Yep. But are we a duplicate?
                previous = kind;
                boolean duplicate = false;
                for (int i = tb.length() - 1; i >= 0; i--) {
                    // See if this is a duplicate.
                    if (tb.charAt(i) == kind) {
                        duplicate = true;
                        break;
                    }
                }

                // See if we have to add this kind.
                if (!duplicate) {
                    // Yes. Add it.
                    tb.append(kind);
                }
            }
        }

        // Build a result string. If the resulting string is empty,
        // we return null.
        if (tb.length() == 0) {
            tb.delete();
            return null;
        }
        return tb.toStream();
    }

    /**
     * Rebuilds the timeline arrays from the source data.
     */
    private void rebuild() {
        // Delete the old data, if any.
        resetCurve();
        count = 0;
        topIndex = -1;
        bottomIndex = -1;
        if (source == null) {
            return;
        }

        // Verify the input data and count the active positions.
        int len = source.length();
        if (len == 0) {
            return;
        }

        // Count the positions: one for the start plus one for each
        // digit in the source.
        count++;
        for (int i = 0; i < len; i++) {
            char ch = source.charAt(i);
            if (ch >= ScoreCodes.DIGIT_ZERO && ch <= ScoreCodes.DIGIT_SEVEN) {
                count++;
            }
        }

        // Add the number of extra positions to the count.
        count += startIndex * 2 + padding;

        // (Re)allocate space if needed.
        if (xs.length < count) {
            xs = new int[count];
            ys = new int[count];
            ts = new int[count];
            kinds = new char[count];
            dxs = new int[count];
            dys = new int[count];
            dts = new int[count];
        }

        // Add the data.
        int i = 0, j = startIndex;
        char kind = ScoreCodes.KIND_PLAIN;
        int x = originX;
        int y = originY;
        int t = 0;
        while (true) {
            // Add the note to the array.
            xs[j] = x;
            ys[j] = y;
            ts[j] = t;
            kinds[j] = kind;
            dxs[j] = 0;
            dys[j] = 0;
            dts[j] = 0;

            // Switch on the kind of the note.
            if (kind == ScoreCodes.KIND_DOWN) {
                // Remember the first index with this kind.
                if (topIndex == -1) {
                    topIndex = j;
                }
                kind = ScoreCodes.KIND_PLAIN;
            } else if (kind == ScoreCodes.KIND_END) {
                // Remember the end note.
                bottomIndex = j;

                // Build the extra elements for the beginning of the timeline.
                if (startIndex > 0) {
                    // Fill in the extra positions before the start.
                    for (int k = startIndex-1; k >= 0; k--) {
                        xs[k] = xs[k+1];
                        ys[k] = ys[k+1];
                        ts[k] = ts[k+1] - 1;
                        kinds[k] = ScoreCodes.KIND_PLAIN;
                        dxs[k] = 0;
                        dys[k] = 0;
                        dts[k] = 1;
                    }

                    // Verify the top.
                    if (topIndex == startIndex) {
                        topIndex = 0;
                    }
                }

                // Build the extra elements for the end of the timeline.
                for (int k = count-startIndex-padding; k < count; k++) {
                    xs[k] = xs[k-1];
                    ys[k] = ys[k-1];
                    ts[k] = ts[k-1] + dts[k-1];
                    kinds[k] = ScoreCodes.KIND_PLAIN;
                    dxs[k] = 0;
                    dys[k] = 0;
                    dts[k] = -1;
                }

                // Verify that we have a valid topIndex and bottomIndex.
                if (topIndex < 0) {
                    topIndex = 0;
                }
                if (bottomIndex < 0) {
                    if (startIndex > 0) {
                        bottomIndex = count-startIndex-1;
                    } else {
                        bottomIndex = count-1;
                    }
                }

                // Rebuild the curve cache, and we have finished this part
                // of the processing.
                layoutCurve();
                return;
            }

            // Determine which kind of note we have to add, if any at all.
            if (i >= len) {
                // We are adding the last position. It's an end note,
                // and the X-coordinate remains the same.
                kind = ScoreCodes.KIND_END;
            } else {
                char note = source.charAt(i);
                if (note < ScoreCodes.DIGIT_ZERO || note > ScoreCodes.DIGIT_SEVEN) {
                    // The character is not a position. It sets the kind
                    // of the following notes.
                    kind = note;
                } else {
                    // It's a true note. Compute the deltas of the position.
                    int dx = 0, dy = 0;
                    switch (note) {
                    case ScoreCodes.DIGIT_ZERO:
                        dx = -1;
                        dy = -1;
                        break;
                    case '1':
                        dx = 0;
                        dy = -1;
                        break;
                    case '2':
                        dx = 1;
                        dy = -1;
                        break;
                    case '3':
                        dx = -1;
                        dy = 0;
                        break;
                    case '4':
                        dx = 1;
                        dy = 0;
                        break;
                    case '5':
                        dx = -1;
                        dy = 1;
                        break;
                    case '6':
                        dx = 0;
                        dy = 1;
                        break;
                    case ScoreCodes.DIGIT_SEVEN:
                        dx = 1;
                        dy = 1;
                        break;
                    }

                    // Update the dx and dy values.
                    dxs[j] = dx;
                    dys[j] = dy;

                    // Update the location.
                    x += dx;
                    y += dy;
                    t = 0;
                    j++;
                }
            }

            // Update the input index.
            i++;
        }
    }

    // *************************************************************************
    //                   POSITION CONVERSION METHODS
    // *************************************************************************

    /**
     * Converts a timeline position to a timeline index.
     *
     * @param position the timeline position
     *
     * @return the index at that position, or -1 if this object is in
     *    idle state
     */
    public int toIndex(int position) {
        // Verify the input and scale the position to the count.
        if (source == null) {
            return -1;
        }

        // Add half a scale to the input position and divide the
        // extended position by the scale.
        if (position < 0) {
            position = 0;
        }
        int index = (position + scale / 2) / scale;
        if (index >= count) {
            index = count-1;
        }
        return index;
    }

    /**
     * Converts a timeline index to a timeline position. The index is
     * clamped to the indices of this timeline.
     *
     * @param index the timeline index
     *
     * @return the position at that index, or -1 if this object is in
     *    idle state
     */
    private int indexToPosition(int index) {
        // Verify that this object holds actual data and return
        // the scaled index.
        if (source == null) {
            return -1;
        }
        if (index < 0) {
            index = 0;
        } else if (index >= count) {
            index = count-1;
        }
        return index * scale;
    }

    /**
     * Converts a timeline position to a cell value.
     *
     * @param position the timeline position
     * @return the cell which is affected by this position
     */
    public int toCell(int position) {
        return position / scale;
    }

    /**
     * Converts a timeline cell value to a position.
     *
     * @param cell the timeline cell
     * @return the position which points to this cell
     */
    public int fromCell(int cell) {
        return cell * scale;
    }

    /**
     * Returns the X position on the timeline for the provided raw
     * position. This method interpolates between available data points
     * to obtain a smooth curve.
     *
     * @param position the timeline position to evaluate
     *
     * @return the X position on the curve, or 0 if this object is empty
     */
    private int interpolatedX(int position) {
        // Obtain the index and position of this object.
        int index = toIndex(position - scale / 2);
        if (index < 0) {
            return 0;
        }
        int indexX = xs[index] * scale;

        // Return if we are the last point on the timeline. In this case
        // we can't interpolate.
        if (index >= count-1) {
            return indexX;
        }

        // Interpolate linearly until the next point.
        int distance = xs[index+1] * scale - indexX;
        return indexX + distance * (position % scale) / scale;
    }

    /**
     * Returns the Y position on the timeline for the provided raw
     * position. This method interpolates between available data points
     * to obtain a smooth curve.
     *
     * @param position the timeline position to evaluate
     *
     * @return the Y position on the curve, or 0 if this object is empty
     */
    private int interpolatedY(int position) {
        // Obtain the index and position of this object.
        int index = toIndex(position - scale / 2);
        if (index < 0) {
            return 0;
        }
        int indexY = ys[index] * scale;

        // Return if we are the last point on the timeline. In this case
        // we can't interpolate.
        if (index >= count-1) {
            return indexY;
        }

        // Interpolate linearly until the next point.
        int distance = ys[index+1] * scale - indexY;
        return indexY + distance * (position % scale) / scale;
    }

    /**
     * Returns the T position on the timeline for the provided raw
     * position. This method interpolates between available data points
     * to obtain a smooth curve.
     *
     * @param position the timeline position to evaluate
     *
     * @return the T position on the curve, or 0 if this object is empty
     */
    private int interpolatedT(int position) {
        // Obtain the index and position of this object.
        int index = toIndex(position - scale / 2);
        if (index < 0) {
            return 0;
        }
        int indexT = ts[index] * scale;

        // Return if we are the last point on the timeline. In this case
        // we can't interpolate.
        if (index >= count-1) {
            return indexT;
        }

        // Interpolate linearly until the next point.
        int distance = ts[index+1] * scale - indexT;
        return indexT + distance * (position % scale) / scale;
    }

    /**
     * Measures the distance along this timeline between two positions.
     * Returns 0 if this object is in idle state.
     *
     * @param position1 the starting timeline position
     * @param position2 the ending timeline position
     *
     * @return the distance between the positions
     */
    private int measureSpan(int position1, int position2) {
        // Order the input points.
        if (position1 > position2) {
            int position = position1;
            position1 = position2;
            position2 = position;
        }

        // Validate the positions.
        int index1 = toIndex(position1 - scale / 2);
        int index2 = toIndex(position2 - scale / 2);
        if (index1 < 0 || index2 < 0) {
            return 0;
        }

        // Verify that we get the distance to cover.
        int totalDistance = 0;
        for (int index = index1; index <= index2; index++) {
            // Compute a distance factor based on the number of non-zero
            // deltas. The factor is 10000 for one delta, 14142 for two,
            // 17320 for three and 20000 for none.
            int deltaCount = 0;
            if (dxs[index] != 0) {
                deltaCount++;
            }
            if (dys[index] != 0) {
                deltaCount++;
            }
            if (dts[index] != 0) {
                deltaCount++;
            }
            int distanceFactor;
            if (deltaCount == 1) {
                distanceFactor = 10000;
            } else if (deltaCount == 2) {
                distanceFactor = 14142;
            } else if (deltaCount == 3) {
                distanceFactor = 17320;
            } else {
                distanceFactor = 20000;
            }

            // Scale the distance factor to one cell.
            int scaledDistance = distanceFactor * scale / 10000;

            // At the end-points only the covered part of the cell counts.
            if (index == index1) {
                scaledDistance = scaledDistance * ((index == index2 ? position2%scale : scale) - position1%scale) / scale;
            } else if (index == index2) {
                scaledDistance = scaledDistance * (position2%scale) / scale;
            }

            // Add the distance to the total distance.
            totalDistance += scaledDistance;
        }

        // Return the resulting distance.
        return totalDistance;
    }

    // *************************************************************************
    //                 SCROLLER DETERMINING METHODS
    // *************************************************************************

    /**
     * Determines whether two points on this timeline are closer to each
     * other than the reach given by start and length.
     *
     * @param position1 the first position
     * @param start the starting timeline cell
     * @param position2 the second position
     * @param length the timeline cell length
     *
     * @return true if both positions are inside the scroller.
     */
    public boolean isWithinReach(int position1, int start, int position2, int length) {
        return isInBounds(position1) && isInBounds(position2) &&
                ((long) (interpolatedX(position1) - interpolatedX(position2))) *
                ((long) (interpolatedX(position1) - interpolatedX(position2))) +
                ((long) (interpolatedY(position1) - interpolatedY(position2))) *
                ((long) (interpolatedY(position1) - interpolatedY(position2))) +
                ((long) (interpolatedT(position1) - interpolatedT(position2))) *
                ((long) (interpolatedT(position1) - interpolatedT(position2))) <
                ((long) fromCell(start+length-1)) *
                ((long) fromCell(start+length-1)) &&
                (long) (position2 - position1) * (position2 - position1) <
                ((long) fromCell(start+length-1)) * ((long) fromCell(start+length-1));
    }

    /**
     * Determines whether the distance between two points on this
     * timeline is at most the difference of the two given cells.
     *
     * @param position1 the first position
     * @param start the starting timeline cell
     * @param position2 the second position
     * @param end the ending timeline cell
     *
     * @return true if the distance is within the radius
     */
    public boolean isWithinRadius(int position1, int start, int position2, int end) {
        return start <= end && isInBounds(position1) && isInBounds(position2) &&
                ((long) (interpolatedX(position1) - interpolatedX(position2))) *
                ((long) (interpolatedX(position1) - interpolatedX(position2))) +
                ((long) (interpolatedY(position1) - interpolatedY(position2))) *
                ((long) (interpolatedY(position1) - interpolatedY(position2))) +
                ((long) (interpolatedT(position1) - interpolatedT(position2))) *
                ((long) (interpolatedT(position1) - interpolatedT(position2))) <=
                ((long) fromCell(end-start)) *
                ((long) fromCell(end-start));
    }

    /**
     * Searches along the timeline from the first position for the point
     * at which its distance to the second position crosses the reach
     * given by start and length.
     *
     * @param firstPosition the first position on the timeline
     * @param start the starting timeline cell
     * @param secondPosition the second position on the timeline
     * @param length the timeline cell length
     * @param reversal the search direction; 0 to search both directions,
     *    negative to search backward only, positive to search forward only
     *
     * @return the offset from the first position to the crossing point,
     *    0 if the positions are not within reach, or NO_RESULT if no
     *    crossing point is found
     */
    public int findNextCrossing(int firstPosition, int start, int secondPosition, int length, int reversal) {
        // Check if we've already cached this data.
        if (matchesTarget(start, length, reversal)) {
            return lookupOffset(firstPosition, secondPosition);
        }

        // Verify the validity of these positions. Invalid inputs are
        // never within reach.
        if (!isInBounds(firstPosition) || !isInBounds(secondPosition)) {
            return 0;
        }

        // Keep the starting point as a reference for the result.
        int originPosition = firstPosition;
        int secondInsideIndex = 0;

        // Get the initial deltas. If the initial positions are already
        // further apart than the scroller bounds, we return 0.
        long firstX = interpolatedX(firstPosition);
        long firstY = interpolatedY(firstPosition);
        long firstT = interpolatedT(firstPosition);
        long secondX = interpolatedX(secondPosition);
        long secondY = interpolatedY(secondPosition);
        long secondT = interpolatedT(secondPosition);
        long distance = fromCell(start+length-1);
        int maximumDistance = fromCell(count);
        if (((firstX - secondX) * (firstX - secondX) + (firstY - secondY) *
                (firstY - secondY) + (firstT - secondT) * (firstT - secondT)) >= distance * distance ||
                (long) (secondPosition - firstPosition) * (secondPosition - firstPosition) >= distance * distance) {
            return 0;
        }

        // Make up to two passes on the timeline; one in each direction
        // if the reversal is zero, otherwise only one.
        for (long pass = 0; pass < 2; pass++) {
            // Determine the direction in which to search.
            long direction = 0;
            if (reversal == 0) {
                // The first pass moves away from the second position,
                // the second pass towards it.
                direction = ((firstPosition < secondPosition) ? -1 : 1);
                if (pass != 0) {
                    direction *= -1;
                }
            } else {
                // With a given reversal, only one pass is made.
                if (pass != 0) {
                    return NO_RESULT;
                }

                // The direction is the sign of the reversal.
                direction = (reversal < 0) ? -1 : 1;
            }

            // Jump to the edge of the reach on the side of the direction.
            long speed;
            if (direction < 0) {
                speed = secondPosition - distance - firstPosition;
            } else {
                speed = secondPosition + distance - firstPosition;
            }

            // Always move at least one position.
            if (speed == 0) {
                speed = direction; // always 1 or -1
            }

            // Retrieve the initial point.
            firstPosition += speed;
            if (firstPosition < 0) {
                firstPosition = 0;
            } else if (firstPosition >= maximumDistance) {
                firstPosition = maximumDistance-1;
            }
            long previousX = interpolatedX(firstPosition);
            long previousY = interpolatedY(firstPosition);
            long previousT = interpolatedT(firstPosition);

            // Get the deltas.
            long previousDeltaX = previousX - secondX;
            long previousDeltaY = previousY - secondY;
            long previousDeltaT = previousT - secondT;
            long deltaU = secondPosition - firstPosition;

            // See if we are inside. We are inside if the distance between
            // the points and the difference of the positions are both
            // smaller than the maximum distance.
            boolean insideSegment = previousDeltaX*previousDeltaX +
                    previousDeltaY*previousDeltaY +
                    previousDeltaT*previousDeltaT <
                    distance*distance &&
                    deltaU*deltaU < distance*distance;

            // If we are inside then we step further in the direction,
            // otherwise we step back.
            speed = insideSegment ? direction : -direction;
            int nextFirstPosition = firstPosition;
            boolean insideBoundsSegment = insideSegment;

            // Step along the timeline until the inside status changes or
            // the end of the timeline is reached.
            do {
                // Increment the firstIndex.
                firstPosition += speed;

                // If we've reached the end point, we must stop.
                if (firstPosition < 0 || firstPosition >= maximumDistance) {
                    break;
                }

                // Determine whether this position is inside.
                previousX = interpolatedX(firstPosition);
                previousY = interpolatedY(firstPosition);
                previousT = interpolatedT(firstPosition);
                previousDeltaX = previousX - secondX;
                previousDeltaY = previousY - secondY;
                previousDeltaT = previousT - secondT;
                deltaU = secondPosition-firstPosition;
                insideBoundsSegment = previousDeltaX*previousDeltaX +
                        previousDeltaY*previousDeltaY +
                        previousDeltaT*previousDeltaT <
                        distance*distance &&
                        deltaU*deltaU < distance*distance;

                // See if we must jump out of the loop.
                if (insideSegment != insideBoundsSegment) {
                    break;
                }

                // Save the last position with the starting status.
                nextFirstPosition = firstPosition;
            } while (true);

            // Starting outside, the result is the last outside position.
            // Starting inside and still inside at the end of the timeline,
            // try the next pass. Otherwise the result is the first outside
            // position.
            if (!insideSegment) {
                firstPosition = nextFirstPosition;
            } else if (insideBoundsSegment) {
                continue;
            }
            return firstPosition - originPosition;
        }

        // No crossing point was found.
        return NO_RESULT;
    }

    // *************************************************************************
    //                       SLIDE CACHE METHODS
    // *************************************************************************

    /**
     * Sets the target length and rebuilds the curve cache for it if
     * it changed.
     *
     * @param targetLength the target length
     */
    public void setTargetLength(int targetLength) {
        if (targetLength <= 0) {
            throw new RuntimeException(strings[0] + targetLength);
        }
        if (this.targetLength == targetLength) {
            return;
        }
        this.targetLength = targetLength;
        layoutCurve();
    }

    /**
     * Rebuilds the curve cache for the current target length.
     */
    private void layoutCurve() {
        // Verify our status.
        resetCurve();
        if (source == null || targetLength <= 0) {
            return;
        }
        int length = fromCell(count);

        // Set the curve length.
        curve.setSize(length);

        // Walk the timeline slide by slide, filling in the cache between
        // the previous slide and the current one.
        int slideLow = -1;
        int slideHigh = 0;
        while (true) {
            // Find the end of the slide starting at the current position.
            int slideLength = findNextCrossing(slideHigh,
                    targetLength, slideHigh, targetLength,
                    1);
            if (slideLength == NO_RESULT || slideLength == 0) {
                // The last slide and the tail hold the direct answers.
                for (int i = Math.max(slideLow, 0); i < length; i++) {
                    curve.set(i, findNextCrossing(i, targetLength, i, targetLength, 1));
                }
                break;
            }
            int nextSlideHigh = slideHigh + slideLength;

            // Fill in the cache from the previous slide start up to the
            // current one, in pieces.
            if (slideLow >= 0) {
                int pieces = 2;
                int pieceLow = slideLow;
                int previousSlideHigh = slideHigh;
                for (int c = 1; c <= pieces; c++) {
                    // Determine the start of this piece.
                    int newSlideLow = slideLow + c * (slideHigh - slideLow) / pieces;

                    // Find the end of the slide starting there.
                    int newSlideLength = findNextCrossing(newSlideLow,
                            targetLength, newSlideLow, targetLength,
                            1);
                    if (newSlideLength == NO_RESULT) {
                        break;
                    }
                    int newSlideHigh = newSlideLow + newSlideLength;

                    // Keep the end between the previous end and the next
                    // slide end.
                    if (newSlideHigh < previousSlideHigh) {
                        newSlideHigh = previousSlideHigh;
                    } else if (newSlideHigh > nextSlideHigh) {
                        newSlideHigh = nextSlideHigh;
                    }

                    // Save all items in this piece, interpolating the ends.
                    for (int i = pieceLow; i < newSlideLow; i++) {
                        int newPosition = previousSlideHigh + (i - pieceLow) *
                                (newSlideHigh - previousSlideHigh) /
                                (newSlideLow - pieceLow);
                        if (newPosition >= 0 && newPosition < length) {
                            curve.set(i, newPosition - i);
                        } else {
                            curve.set(i, NO_RESULT);
                        }
                    }

                    pieceLow = newSlideLow;
                    previousSlideHigh = newSlideHigh;
                }
            }

            // Update the pointer.
            slideLow = slideHigh;
            if (slideLow >= length-1) {
                break;
            }
            slideHigh = nextSlideHigh;
            if (slideHigh > length) {
                slideHigh = length-1;
            }
        }

        // The cache is now valid.
        ready = true;
    }

    /**
     * Resets the data in the curve cache.
     */
    private void resetCurve() {
        // Reset the cache.
        ready = false;
        curve.clear();
    }

    /**
     * Verifies whether the last known length equals the desired length.
     *
     * @param length the length to verify
     * @return true if the last determined length equals this length
     */
    private boolean isTargetLength(int length) {
        if (!ready) {
            return false;
        }
        return length == targetLength;
    }

    /**
     * Returns whether the requested parameters can be answered from
     * the curve cache.
     *
     * @param start the start value to compare with the target length
     * @param length the length value to compare with the target length
     * @param reversal the reversal type to search for
     * @return true if the cache holds the answer
     */
    private boolean matchesTarget(int start, int length, int reversal) {
        // We match the targetLength if the length matches and if we're
        // searching forward.
        if (!ready) {
            return false;
        }
        return start == targetLength &&
                length == targetLength &&
                reversal > 0;
    }

    /**
     * Returns the cached offset from the given position to the end of
     * the slide that starts at the given index.
     *
     * @param position the position to evaluate
     * @param index the index to look up
     *
     * @return the offset, 0 if there is none, or NO_RESULT if the cache
     *    is not ready or holds no result
     */
    private int lookupOffset(int position, int index) {
        // Verify that the cache is ready.
        if (!ready) {
            return NO_RESULT;
        }

        // Verify our input.
        if (!isInBounds(position) || !isInBounds(index)) {
            return 0;
        }

        // Return the second position if that index is greater
        // than the first position.
        int value, originPosition = position;
        if (index < 0 || index >= curve.size()) {
            return 0;
        }
        value = curve.get(index);
        if (value == NO_RESULT) {
            return NO_RESULT;
        }
        index += value;
        if (index > position) {
            position = index;
        }
        if (position == originPosition) {
            return 0;
        }
        return position - originPosition;
    }

    // *************************************************************************
    //                       SUPPORT METHODS
    // *************************************************************************

    /**
     * Obtains a ScoreTimeline from the class pool.
     *
     * @return the new timeline
     */
    public static ScoreTimeline obtain() {
        return (ScoreTimeline) pool.obtain();
    }

    /**
     * Returns this ScoreTimeline to the class pool.
     */
    public void delete() {
        pool.release(this);
    }

    /**
     * Reuses the data in this ScoreTimeline for another use. This method
     * is invoked when the pool hands out the object.
     */
    public void reuse() {
        originX = 0;
        originY = 0;
        selected = -1;
        startIndex = 0;
        padding = 0;
        scale = 10;
        count = 0;
        topIndex = -1;
        bottomIndex = -1;
        ready = false;
        targetLength = -1;
        curve = IntList.obtain();
    }

    /**
     * Recycles the data in this object, releasing all resources held
     * by it.
     */
    public void recycle() {
        clear();
        resetCurve();
        curve.delete();
        curve = null;
    }

    /**
     * Converts a class name to a real class object. This method will throw
     * an error if the given class does not exist.
     *
     * @param name the name of the class to retrieve
     * @return the class that matches
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

    /**
     * Decodes a string constant of this class.
     *
     * @param encoded the encoded string
     * @return the decoded, interned string
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 117;
                    break;
                default:
                    key = 21;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }

    /**
     * Decodes the string constants and creates the pool for this class.
     */
    static {
        String[] decoded = new String[3];
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        strings = decoded;
        pool = new ObjectPool(ScoreTimeline.class);
    }
}
