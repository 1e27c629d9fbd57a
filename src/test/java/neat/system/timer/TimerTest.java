/*
 * Runs a WindowHost loop on its own thread with a Task that counts tick and frame events, and
 * checks what a Timer delivers before and after its interval is shortened.
 */
package neat.system.timer;

import static org.junit.jupiter.api.Assertions.*;

import neat.system.Task;
import neat.system.WindowHost;
import org.junit.jupiter.api.Test;

class TimerTest {
    /**
     * Volatile because the loop thread increments these counters while the test thread reads them.
     */
    volatile int ticks;
    volatile int frames;

    @Test
    void sendsTicksAndFramesToTheTaskAtTheSetInterval() throws Exception {
        WindowHost host = new WindowHost(new Object());
        Timer timer = new Timer(host);
        Thread loop = new Thread(() -> host.run(new Task() {
            public void receiveEvent(TickEvent event) { ticks++; }
            public void receiveEvent(FrameEvent event) { frames++; }
        }));
        loop.start();
        timer.setInterval(5000L);
        timer.start();
        Thread.sleep(500);
        assertEquals(0, ticks);

        timer.setInterval(1L);
        long end = System.currentTimeMillis() + 10000;
        // Polls every 10 ms for at most 10 seconds, so a slow timer fails the assertion below
        // instead of hanging the test.
        while ((ticks < 20 || frames < 20) && System.currentTimeMillis() < end)
            Thread.sleep(10);
        timer.stop();
        host.stop();
        loop.join(5000);
        assertTrue(ticks >= 20 && frames >= 20, ticks + " ticks, " + frames + " frames");
        assertFalse(loop.isAlive());
    }
}
