package neat.codec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

/**
 * Checks that PooledTask runs a job once on a thread other than the caller's, is no longer running
 * once that thread ends, and can be used again after a job throws. Once deleted, the task refuses
 * execute, and the next obtain returns that same instance.
 */
class PooledTaskTest
{
    @Test
    void runsOnceOnItsOwnThreadAndGoesBackToThePool() throws Exception
    {
        final AtomicInteger runs = new AtomicInteger();
        final AtomicReference thread = new AtomicReference();
        final CountDownLatch done = new CountDownLatch(1);
        Runnable job = new Runnable() {
            public void run()
            {
                runs.incrementAndGet();
                thread.set(Thread.currentThread());
                done.countDown();
            }
        };

        PooledTask task = PooledTask.obtain();
        task.execute(job);
        // The latch shows that the job ran, and the join waits for the worker thread to end before
        // isRunning is checked.
        done.await(5, TimeUnit.SECONDS);
        ((Thread) thread.get()).join(5000);
        assertEquals(1, runs.get());
        assertNotSame(Thread.currentThread(), thread.get());
        assertFalse(task.isRunning());

        task.delete();
        // A deleted task throws on execute, and the job does not run a second time.
        assertThrows(RuntimeException.class, () -> task.execute(job));
        // obtain hands back the instance that was just deleted, so the pool holds it and gives it
        // out again.
        assertSame(task, PooledTask.obtain());
        task.delete();
        assertEquals(1, runs.get());
    }

    @Test
    void aJobThatThrowsLeavesTheTaskReadyForTheNext() throws Exception
    {
        final AtomicReference thread = new AtomicReference();
        final CountDownLatch started = new CountDownLatch(1);
        PooledTask task = PooledTask.obtain();
        task.execute(new Runnable() {
            public void run()
            {
                thread.set(Thread.currentThread());
                started.countDown();
                // The job throws on the worker thread. The test then checks that the task reports
                // it is not running and still takes the next job.
                throw new IllegalStateException("failing job");
            }
        });
        started.await(5, TimeUnit.SECONDS);
        ((Thread) thread.get()).join(5000);
        assertFalse(task.isRunning());

        CountDownLatch done = new CountDownLatch(1);
        task.execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        task.delete();
    }
}
