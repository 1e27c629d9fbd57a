package app.bingo;

import neat.codec.ResourceStream;
import neat.dump.Node;

/**
 * The bingo game's host, loaded from the map: it owns the timeline that the
 * called balls run on.
 */
public class EffectSpec extends Node {

    /** The ball rail: direction digits and kinds, from (railX, railY). */
    public ResourceStream rail = null;
    public int railX;
    public int railY;
    public int railScale;

    private ScoreTimeline timeline = null;

    public ScoreTimeline getTimeline(int index) {
        if (timeline == null && rail != null) {
            timeline = ScoreTimeline.obtain();
            timeline.setScale(railScale);
            timeline.load(railX, railY, rail, index, 0, 0);
        }
        return timeline;
    }

    public void reuse() {
        super.reuse();
        railScale = 10;
    }

    public void recycle() {
        if (timeline != null) {
            timeline.delete();
            timeline = null;
        }
        if (rail != null) {
            rail.delete();
            rail = null;
        }
        super.recycle();
    }
}
