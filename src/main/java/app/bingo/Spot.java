/*
 * A pooled spot record holding two sprite pairs, a centre, half sizes, four flags and a phase;
 * obtain and delete take it from the shared pool and release it.
 */
package app.bingo;

import neat.system.ObjectPool;
import neat.system.Poolable;
import neat.system.graphics.renderer.Sprite;

/**
 * A spot effect of the panel: front and back sprites with overlays around a centre.
 */
public class Spot implements Poolable {

    private static ObjectPool pool = new ObjectPool(Spot.class);

    public Sprite frontSprite;
    public Sprite frontOverlay;
    public Sprite backSprite;
    public Sprite backOverlay;
    public int centerX;
    public int centerY;
    public int halfWidth;
    public int halfHeight;
    public boolean primaryFront;
    public boolean primaryBack;
    public boolean secondaryFront;
    public boolean secondaryBack;
    public float phase;

    public static Spot obtain() {
        return (Spot) pool.obtain();
    }

    public void delete() {
        pool.release(this);
    }

    /**
     * Only phase is reset; the centre, the half sizes and the four flags keep their values.
     */
    public void reuse() {
        phase = 0.0f;
    }

    /**
     * All four sprite references are cleared together.
     */
    public void recycle() {
        frontSprite = frontOverlay = backSprite = backOverlay = null;
    }
}
