package app.bingo;

import java.util.Random;
import java.util.Vector;

import neat.codec.ResourceStream;
import neat.dump.SceneNode;
import neat.system.graphics.renderer.Renderer;

/**
 * The effect services of the running bingo game, and one instance for each
 * layout (timeline) that pieces travel on.
 */
public class EffectManager {

    private static EffectSpec game;
    private static Renderer service;
    private static int drawableSize;
    private static Random random = new Random();
    /**
     * Grown on demand by forLayout and emptied on every install, so managers of an earlier game
     * are dropped.
     */
    private static Vector layouts = new Vector();

    private int position;

    /** Makes the game's effects run in the given game, drawn by the renderer service (none when headless). */
    public static void install(EffectSpec spec, Renderer renderer, int size) {
        game = spec;
        service = renderer;
        drawableSize = size;
        layouts.clear();
    }

    /**
     * A negative index gives null. Missing managers are created up to index, so index 3 on an
     * empty list creates four.
     */
    public static EffectManager forLayout(int index) {
        if (index < 0) {
            return null;
        }
        while (layouts.size() <= index) {
            layouts.add(new EffectManager());
        }
        return (EffectManager) layouts.get(index);
    }

    /**
     * Needs install first; before it, game is null and this throws a NullPointerException.
     */
    public static int getCellCount() {
        return game.getBallCount();
    }

    /** Game events of the pieces; the bingo level listens to none. */
    public static void postEvent(int event, int x, int y) {
    }

    /** Scheduled piece events; the bingo level schedules none. */
    public static void schedule(PooledEffect effect, int event, int time, int duration, int mode) {
    }

    public static void play(ResourceStream sound) {
        game.playSound(sound);
    }

    /**
     * The node is ignored. Each call makes a square renderer of drawableSize; null when no service
     * was installed.
     */
    public static Renderer createRenderer(SceneNode node) {
        return service == null ? null : new Renderer(service, drawableSize, drawableSize);
    }

    public static void releaseRenderer(Renderer renderer) {
        renderer.release();
    }

    /** A wait of up to n ms, counted up to 0. */
    public static int randomDelay(int n) {
        // The result lies in -(n-1)..0, so n = 500 gives -499..0. n must be positive, or nextInt
        // throws IllegalArgumentException.
        return -random.nextInt(n);
    }

    public static boolean isPaused() {
        return game.isPaused();
    }

    public static void finishEffect(PooledEffect effect) {
        effect.delete();
    }

    public static void cancelEffect(PooledEffect effect) {
        effect.delete();
    }

    /** A timed piece reached its end: it stops there. */
    public static void notifyArrival(PooledEffect effect, int delay, int loopMode) {
        // The piece is restarted with the given delay and loop mode.
        effect.start(delay, loopMode);
    }

    /**
     * Null renderers are skipped; the result is always true.
     */
    public static boolean placeOverlays(Renderer a, Renderer b, int layout, int position, int x, int y) {
        if (a != null) {
            a.setPosition(x, y);
        }
        if (b != null) {
            b.setPosition(x, y);
        }
        return true;
    }

    public void prepare(int position, char kind, int flags) {
        this.position = position;
    }

    /**
     * 10 per unit of size, so size 5 gives 50.
     */
    public int getOffsetDuration(int size) {
        return size * 10;
    }

    public int getSizeDuration(int size) {
        return size * 10;
    }
}
