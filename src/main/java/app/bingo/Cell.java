/*
 * Holds the place, number, sprites, mark and alpha of one bingo card cell in a pooled object:
 * obtain takes one from the shared pool and delete releases it.
 */
package app.bingo;

import neat.system.ObjectPool;
import neat.system.Poolable;
import neat.system.graphics.renderer.Sprite;

/**
 * One cell of a bingo card: its place, number, ball sprite and stamp.
 */
public class Cell implements Poolable {

    private static ObjectPool pool = new ObjectPool(Cell.class);

    public int originX;
    public int originY;
    public int centerX;
    public int centerY;
    public int row;
    public int column;
    public int number;
    public Sprite sprite;
    public Sprite overlay;
    public boolean marked;
    public float alpha;

    public static Cell obtain() {
        return (Cell) pool.obtain();
    }

    public void delete() {
        pool.release(this);
    }

    /**
     * Only the mark and alpha are reset; the place and the number keep their old values.
     */
    public void reuse() {
        marked = false;
        alpha = 0.0f;
    }

    public void recycle() {
        sprite = null;
        overlay = null;
    }
}
