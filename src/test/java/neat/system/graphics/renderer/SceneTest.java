/*
 * Paints Scene into a 100x60 surface image and reads pixels back. The tests check that only
 * changed areas are repainted, that sprites and objects are drawn in depth order, that
 * waitWhileBusy keeps waiting across an interrupt and keeps the interrupt flag, and that deleting
 * a scene returns its tracker lists to the pool.
 */
package neat.system.graphics.renderer;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import neat.codec.ReferenceTracker;

import neat.system.graphics.Surface;
import org.junit.jupiter.api.Test;

class SceneTest {
    /**
     * Each test instance gets its own surface and scene, with a camera the size of the surface.
     */
    final Surface surface = new Surface(100, 60);
    final Scene scene = Scene.create(null, new SceneFactory(surface));

    SceneTest() {
        scene.setCamera(Camera.obtain(100, 60));
    }

    int pixel(int x, int y) {
        return surface.image.getRGB(x, y);
    }

    /**
     * A sprite's shade is the top-left pixel of its image.
     */
    static int shade(Sprite sprite) {
        return ((BufferedImage) sprite.getImage()).getRGB(0, 0);
    }

    @Test
    void movedSpriteIsRepaintedOverItsOldAndNewAreaOnly() {
        Sprite sprite = scene.addSprite();
        sprite.setBounds(10, 10, 20, 20);
        scene.paint();
        // The scene's first sprite is what shows where no added sprite lies, as pixel (55,15)
        // confirms.
        int back = shade(scene.getFirstSprite());
        assertEquals(shade(sprite), pixel(15, 15));
        assertEquals(back, pixel(55, 15));

        // This marked pixel is outside both the old area (10..30) and the new area (50..70). Its
        // surviving the repaint shows that only those two areas are redrawn.
        surface.image.setRGB(80, 50, 0x123456);
        sprite.setBounds(50, 10, 20, 20);
        scene.paint();
        assertEquals(back, pixel(15, 15));
        assertEquals(shade(sprite), pixel(55, 15));
        assertEquals(0x123456, pixel(80, 50) & 0xffffff);

        // Nothing moved this time, so the paint redraws nothing and the mark at (55,15) stays.
        surface.image.setRGB(55, 15, 0x123456);
        scene.paint();
        assertEquals(0x123456, pixel(55, 15) & 0xffffff);
    }

    @Test
    void spritesAndObjectsStaySortedByDepth() {
        Sprite a = scene.addSprite();
        a.setBounds(0, 0, 40, 40);
        a.setDepth(50);
        Sprite b = scene.addSprite();
        b.setBounds(20, 20, 40, 40);
        b.setDepth(10);
        GameObject o1 = scene.addObject();
        o1.setBounds(70, 0, 20, 20);
        o1.setDepth(5);
        GameObject o2 = scene.addObject();
        o2.setBounds(80, 10, 20, 20);
        o2.setDepth(1);
        scene.paint();
        // At the overlap, b at depth 10 shows over a at depth 50, and o2 at depth 1 over o1 at
        // depth 5, so lower depth draws on top.
        assertEquals(shade(b), pixel(30, 30));
        assertEquals(o2.color.getRGB(), pixel(85, 15));

        b.setDepth(60);
        o2.setDepth(9);
        // Changing depths must re-sort both lists, so a and o1 are now on top.
        scene.paint();
        assertEquals(shade(a), pixel(30, 30));
        assertEquals(o1.color.getRGB(), pixel(85, 15));
    }

    @Test
    void waitWhileBusyWaitsThroughAnInterruptAndKeepsIt() throws Exception {
        final CountDownLatch painting = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        // beginPaint blocks on release, keeping the scene busy. painting tells the test that the
        // paint has begun.
        final Scene busy = Scene.create(null, new SceneFactory(surface) {
            public void beginPaint() {
                painting.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                }
                super.beginPaint();
            }
        });
        busy.setCamera(Camera.obtain(100, 60));
        new Thread(busy::paint).start();
        painting.await();
        final boolean[] interrupted = new boolean[1];
        Thread waiter = new Thread(() -> {
            busy.waitWhileBusy();
            interrupted[0] = Thread.currentThread().isInterrupted();
        });
        waiter.start();
        // The waiter is interrupted as soon as it starts. Still being alive after 500 ms shows it
        // did not return on the interrupt, and after release it must return with the flag still
        // set.
        waiter.interrupt();
        waiter.join(500);
        boolean waited = waiter.isAlive();
        release.countDown();
        waiter.join(5000);
        assertTrue(waited);
        assertTrue(interrupted[0]);
    }

    @Test
    void recycledSceneGivesBackAllItsLists() {
        // Deleting the three trackers in reverse order leaves them on the pool. A scene that takes
        // lists and gives them all back leaves the same three to be obtained again.
        ReferenceTracker a = ReferenceTracker.obtain();
        ReferenceTracker b = ReferenceTracker.obtain();
        ReferenceTracker c = ReferenceTracker.obtain();
        c.delete();
        b.delete();
        a.delete();
        Scene.create(null, new SceneFactory(surface)).delete();
        assertTrue(Arrays.asList(ReferenceTracker.obtain(), ReferenceTracker.obtain(), ReferenceTracker.obtain())
            .containsAll(Arrays.asList(a, b, c)));
    }
}
