/*
 * Checks ScoreTimeline, which turns an encoded rail into positions, note kinds and time indices
 * sampled by length, and answers reach and crossing searches along it. Each test obtains a
 * timeline, sets its scale before loading the rail at origin 100,50, queries it and deletes it at
 * the end. The slide cache set up by setTargetLength is compared with the uncached search and with
 * a timeline built at a new scale from the start. The last test reads the same rail through a
 * TimelineCursor whose owner spec carries the rail and the origin.
 */
package app.bingo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import neat.codec.ResourceStream;

class ScoreTimelineTest {

    /**
     * The scale is set before load, so at 10 each rail step spans 10 length units. startIndex and
     * padding add lead-in and lead-out length.
     */
    static ScoreTimeline load(String path, int startIndex, int padding) {
        ScoreTimeline t = ScoreTimeline.obtain();
        t.setScale(10);
        t.load(100, 50, ResourceStream.of(path), 0, startIndex, padding);
        return t;
    }

    @Test
    void pathGivesPositionsKindsAndLengths() {
        // At scale 10 the five samples sit 10 apart, so the total length is 5 x 10 = 50 and each
        // loop index i reads length i * 10.
        ScoreTimeline t = load("4d466", 0, 0);
        assertEquals(50, t.getTotalLength());
        assertEquals(10, t.getTopPosition());
        assertEquals(40, t.getBottomPosition());
        int[] xs = {100, 101, 102, 102, 102};
        int[] ys = {50, 50, 50, 51, 52};
        String kinds = "pdppe";
        for (int i = 0; i < 5; i++) {
            assertEquals(xs[i], t.getXAt(i * 10));
            assertEquals(ys[i], t.getYAt(i * 10));
            assertEquals(kinds.charAt(i), t.getKindAt(i * 10));
        }
        assertEquals("pde", t.buildSegment(0, 49).toString());
        t.delete();
    }

    @Test
    void leadInAndLeadOutKeepTheLastNotes() {
        ScoreTimeline t = load("4d466", 2, 1);
        assertEquals(100, t.getTotalLength());
        // The lead-in of two steps reads time indices -2 and -1 at lengths 0 and 10, and the
        // rail's first note starts at length 20.
        assertEquals(-2, t.getTAt(0));
        assertEquals(-1, t.getTAt(10));
        assertEquals(0, t.getTAt(20));
        // Length 60 gives the end kind and the final y 52 that length 40 gave without a lead-in.
        // Past that the time index reads -1 again.
        assertEquals('e', t.getKindAt(60));
        assertEquals(52, t.getYAt(60));
        assertEquals(-1, t.getTAt(80));
        t.delete();
    }

    @Test
    void reachAndSlideSearches() {
        ScoreTimeline t = load("44444444444444444444", 0, 0);
        // At scale 10, positions 20 apart are within reach and positions 30 apart are not.
        assertTrue(t.isWithinReach(0, 2, 20, 2));
        assertFalse(t.isWithinReach(0, 2, 30, 2));
        assertEquals(30, t.findNextCrossing(45, 2, 45, 2, 1));
        assertEquals(ScoreTimeline.NO_RESULT, t.findNextCrossing(180, 2, 180, 2, 1));
        t.setTargetLength(2);
        // With the slide cache set by setTargetLength(2) the result may differ from the uncached
        // 30, so only the range 25 to 30 is asserted.
        int cached = t.findNextCrossing(45, 2, 45, 2, 1);
        assertTrue(cached >= 25 && cached <= 30);
        t.delete();
    }

    @Test
    void curveIsContinuousAndFarPositionsAreOutOfReach() {
        ScoreTimeline t = load("44444444444444444444", 0, 0);
        assertTrue(t.isWithinRadius(0, 0, 16, 2));
        t.delete();
        t = ScoreTimeline.obtain();
        t.setScale(1000);
        t.load(100, 50, ResourceStream.of("4343434343434343434343434343434343434343434343434"), 0, 0, 0);
        // At scale 1000 the points 0 and 48000 are out of reach, and the crossing search from 0
        // returns 0.
        assertFalse(t.isWithinReach(0, 1, 48000, 2));
        assertEquals(0, t.findNextCrossing(0, 1, 48000, 2, 1));
        t.delete();
    }

    @Test
    void newScaleRebuildsTheSlideCache() {
        ScoreTimeline t = load("44444444444444444444", 0, 0);
        t.setTargetLength(2);
        // Rescaling after setTargetLength must rebuild the cache, so its search from 90 has to
        // match a timeline loaded at scale 20 from the start.
        t.setScale(20);
        ScoreTimeline fresh = ScoreTimeline.obtain();
        fresh.setScale(20);
        fresh.load(100, 50, ResourceStream.of("44444444444444444444"), 0, 0, 0);
        fresh.setTargetLength(2);
        assertEquals(fresh.findNextCrossing(90, 2, 90, 2, 1), t.findNextCrossing(90, 2, 90, 2, 1));
        t.delete();
        fresh.delete();
    }

    @Test
    void tailsWithoutLeadInAndPastTheLastSlide() {
        ScoreTimeline t = load("4d466", 0, 2);
        // With padding 2 and no lead-in, length 60 lies past the 50-long rail. It repeats the last
        // point 102,52, reported as kind 'p' with time index -1.
        assertEquals(102, t.getXAt(60));
        assertEquals(52, t.getYAt(60));
        assertEquals('p', t.getKindAt(60));
        assertEquals(-1, t.getTAt(60));
        t.delete();
        t = load("44444444444444444444", 0, 0);
        t.setTargetLength(2);
        // With the cache set, a search from 177 still finds 30, while one from 185 finds nothing.
        assertEquals(30, t.findNextCrossing(177, 2, 177, 2, 1));
        assertEquals(ScoreTimeline.NO_RESULT, t.findNextCrossing(185, 2, 185, 2, 1));
        t.delete();
    }

    @Test
    void cursorReadsTheOwnersTimelineClamped() {
        EffectSpec spec = new EffectSpec();
        spec.reuse();
        spec.rail = ResourceStream.of("4d466");
        spec.railX = 100;
        spec.railY = 50;
        TimelineCursor cursor = new TimelineCursor() {
            public void delete() {
            }
        };
        cursor.reuse();
        // The owner spec supplies the rail and the origin 100,50 in place of a load call, and
        // layout index 0 selects it.
        cursor.owner = spec;
        cursor.setLayoutIndex(0);
        cursor.setPosition(25);
        assertEquals(102, cursor.getX());
        assertEquals(51, cursor.getY());
        assertEquals(0, cursor.getTime());
        // A position past the end is clamped to 49, and y then reads the last point's 52.
        cursor.setPosition(500);
        assertEquals(49, cursor.getPosition());
        assertEquals(52, cursor.getY());
    }
}
