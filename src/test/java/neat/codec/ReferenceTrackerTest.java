/*
 * Checks that a ReferenceTracker cursor keeps its place when poll takes the first element from the
 * tracker.
 */
package neat.codec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class ReferenceTrackerTest
{
    @Test
    void anOpenCursorStaysOnItsElementWhenTheFirstIsPolled()
    {
        ReferenceTracker tracker = ReferenceTracker.obtain();
        tracker.add("a");
        tracker.add("b");
        tracker.add("c");
        Cursor cursor = tracker.cursor();
        assertEquals("a", cursor.next());
        assertEquals("b", cursor.next());

        // The cursor has already moved past a and b. Polling removes a, the head, and the cursor
        // still goes on to c and then ends.
        assertEquals("a", tracker.poll());
        assertEquals("c", cursor.next());
        assertFalse(cursor.hasNext());
        cursor.delete();
        tracker.delete();
    }
}
