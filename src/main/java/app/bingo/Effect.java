/*
 * A pooled score effect record: obtain takes one from the shared pool and delete releases it.
 */
package app.bingo;

import neat.codec.ResourceStream;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * A queued score effect of a card: its place, score and text.
 */
public class Effect implements Poolable {

    private static ObjectPool pool = new ObjectPool(Effect.class);

    public int x;
    public int y;
    public int points;
    public ResourceStream text;

    public static Effect obtain() {
        return (Effect) pool.obtain();
    }

    public void delete() {
        pool.release(this);
    }

    public void reuse() {
    }

    /**
     * The text stream is deleted before the reference is dropped, and an effect without text is
     * skipped.
     */
    public void recycle() {
        if (text != null) {
            text.delete();
            text = null;
        }
    }
}
