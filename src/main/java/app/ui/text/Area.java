package app.ui.text;

import neat.geom.HitPath;

/**
 * A shape that takes part in collision checks.
 */
public interface Area {

    /** Returns true if this area at (x, y) overlaps other at (ox, oy). */
    public boolean collides(int x, int y, Area other, int ox, int oy);

    /** Returns where this area at (x, y) meets other at (ox, oy). */
    public HitPath createHitPath(int x, int y, Area other, int ox, int oy);
}
