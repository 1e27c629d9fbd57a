/*
 * Runs LevelScene through a WindowHost and checks the handler's start, ticks, frames and events.
 * It also checks the low power timer and poll settings, the deletion of the reporter, and a digest
 * check over six buffers. Hosts here are built on GameScene.lock. The first case runs the loop on
 * its own thread, with a Timer system driving ticks and a posted key event. It then closes the
 * window, which ends the loop, deletes the handler once and leaves the scene in low power.
 */
package app.scene;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Canvas;
import java.awt.event.KeyEvent;
import java.security.MessageDigest;

import org.junit.jupiter.api.Test;

import app.scene.commandline.MapLevel;
import neat.codec.ResourceStream;
import neat.dump.NodeLoader;
import neat.reporting.ReportSender;
import neat.system.WindowHost;
import neat.system.audio.PooledKeyEvent;
import neat.system.graphics.Surface;
import neat.system.graphics.renderer.Camera;
import neat.system.graphics.renderer.Renderer;
import neat.system.graphics.renderer.Scene;
import neat.system.graphics.renderer.SceneFactory;
import neat.system.input.InputSystem;
import neat.system.timer.Timer;

class GameSceneTest
{
    static class RecordingHandler extends SceneHandler
    {
        /**
         * The fields are volatile because the loop thread writes them while the test thread polls
         * them in waitFor.
         */
        volatile int started, ticks, frames, events, deleted;
        public void onStart() { super.onStart(); started++; }
        public void onTimer(int elapsed) { ticks++; }
        public void onFrame() { frames++; }
        public void handleEvent(Object event) { events++; }
        /**
         * Counts the deletion, then recycles the handler.
         */
        public void delete() { deleted++; recycle(); }
    }

    static WindowHost host(Surface surface)
    {
        WindowHost host = new WindowHost(GameScene.lock);
        SceneFactory factory = new SceneFactory(surface);
        Scene scene = Scene.create(host, factory);
        scene.setSurface(surface);
        scene.setCamera(Camera.obtain(64, 48));
        host.addSystem(Scene.ID, scene);
        host.addService(Renderer.KEY, new Renderer(host, scene, factory));
        return host;
    }

    /**
     * Loads a map whose canvas card has color 255 over the view from 8 to 24 in x and y. It then
     * loads a level whose tree targets that map, so the map must be loaded first.
     */
    static MapLevel level()
    {
        NodeLoader loader = NodeLoader.obtain();
        loader.load(null, ResourceStream.fromString("[map=[class=app.scene.commandline.MapRenderer]"
            + "[card=[class=app.ui.text.model.CanvasNode][color=255][viewX=8][viewY=8][viewWidth=16][viewHeight=16]]]"),
            ResourceStream.fromString("map"));
        MapLevel level = (MapLevel) loader.load(null,
            ResourceStream.fromString("[level=[class=app.scene.commandline.MapLevel][tree=[target=\"map\"]]]"),
            ResourceStream.fromString("level"));
        loader.delete();
        return level;
    }

    /**
     * Polls every 10 ms, up to 500 times or about five seconds, until at least one tick, three
     * frames and one event have been recorded.
     */
    static void waitFor(RecordingHandler handler) throws InterruptedException
    {
        for(int i = 0; i < 500 && (handler.ticks == 0 || handler.frames < 3 || handler.events == 0); i++)
            Thread.sleep(10);
    }

    @Test
    void startRunsTheHandlerUntilTheWindowCloses() throws Exception
    {
        Surface surface = new Surface(64, 48);
        final WindowHost host = host(surface);
        Timer timer = new Timer(host);
        host.addSystem(Timer.ID, timer);
        final RecordingHandler handler = new RecordingHandler();
        // reuse is called on the handler built with new before createHandler hands it to the
        // scene.
        handler.reuse();
        final LevelScene game = new LevelScene(null) {
            protected SceneHandler createHandler() { return handler; }
        };
        game.setLevel(level());
        // host.run is given its own thread so the test thread can start the timer, post the event
        // and wait.
        Thread loop = new Thread() { public void run() { host.run(game); } };
        loop.start();
        timer.start();
        host.post(PooledKeyEvent.obtain(new KeyEvent(new Canvas(), KeyEvent.KEY_PRESSED, 0L, 0, KeyEvent.VK_A, 'a')));
        waitFor(handler);
        assertEquals(1, handler.started);
        assertTrue(handler.ticks > 0 && handler.frames > 0 && handler.events > 0);
        // Pixel 10,10 lies inside the card's view, so its low 24 bits hold the card color 255.
        assertEquals(255, surface.image.getRGB(10, 10) & 0xffffff);

        // windowClosing is called with a null event. join waits at most 5 seconds, and isAlive
        // then shows the loop has ended.
        new WindowCloseHandler(game).windowClosing(null);
        loop.join(5000);
        timer.stop();
        assertFalse(loop.isAlive());
        assertEquals(1, handler.deleted);
        assertTrue(game.isLowPower());
    }

    @Test
    void lowPowerRunsTheTimerFastAndPollsAtOnce()
    {
        final long[] interval = new long[1];
        final int[] poll = new int[1];
        WindowHost host = new WindowHost(GameScene.lock);
        host.addSystem(Timer.ID, new Timer(host) {
            public synchronized void setInterval(long ms) { interval[0] = ms; }
        });
        host.addSystem(InputSystem.ID, new InputSystem(host) {
            public void setPollDelay(int delay) { poll[0] = delay; }
        });
        // run is called on the test thread. onStart makes its checks and then calls onStop, so run
        // returns.
        host.run(new LevelScene(null) {
            protected void onStart()
            {
                // Low power on gives a 1 ms timer interval and a poll delay of 0. Off gives 10 ms
                // and 100.
                setLowPower(true, 0L);
                assertEquals(1L, interval[0]);
                assertEquals(0, poll[0]);
                setLowPower(false, 0L);
                assertEquals(10L, interval[0]);
                assertEquals(100, poll[0]);
                onStop();
            }
        });
    }

    @Test
    void theSceneDeletesItsReporterWhenItEnds()
    {
        final boolean[] deleted = new boolean[1];
        LevelScene game = new LevelScene(null) {
            protected void onStart() { onStop(); }
        };
        game.setReporter(new ReportSender() {
            public void delete() { deleted[0] = true; }
        });
        // By the time run returns after onStop, the reporter's delete must have been called.
        new WindowHost(GameScene.lock).run(game);
        assertTrue(deleted[0]);
    }

    static ResourceStream text(String s)
    {
        return ResourceStream.fromString(s);
    }

    @Test
    void buffersAreKeptOnlyWhileTheirDigestMatches() throws Exception
    {
        String[] parts = { "one", "two", "three", "four", "five", "six" };
        // The signature is the MD5 digest of the six parts joined together, one char per digest
        // byte. Masking with 0xff keeps each char in 0 to 255.
        byte[] hash = MessageDigest.getInstance("MD5").digest("onetwothreefourfivesix".getBytes("ISO-8859-1"));
        char[] signature = new char[hash.length];
        for(int i = 0; i < hash.length; i++)
            signature[i] = (char) (hash[i] & 0xff);
        LevelScene game = new LevelScene(null);
        game.setBuffers(text(parts[0]), text(parts[1]), text(parts[2]), text(parts[3]), text(parts[4]), text(parts[5]), text(new String(signature)));
        assertTrue(game.checkIntegrity());
        assertEquals("one", game.getBufferOne().toString());
        assertEquals("six", game.getBufferSix().toString());

        // Changing one part breaks the match, so the check fails and both buffers read null
        // afterwards.
        game.setBuffers(text("onf"), text(parts[1]), text(parts[2]), text(parts[3]), text(parts[4]), text(parts[5]), text(new String(signature)));
        assertFalse(game.checkIntegrity());
        assertNull(game.getBufferOne());
        assertNull(game.getBufferSix());
    }
}
