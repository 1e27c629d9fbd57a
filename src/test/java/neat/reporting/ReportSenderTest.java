/*
 * Runs ReportSender against a local ReportServer or bare sockets. An error report and a plain text
 * must both arrive, and the server records the token s1. Stopping with an empty queue must return
 * the cipher and the spare list to their pools. A server that accepts a connection but never
 * answers must not keep the worker thread alive after stop.
 */
package neat.reporting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import neat.codec.BlockScrambler;
import neat.codec.Primitives;
import neat.codec.ReferenceTracker;
import neat.codec.ResourceStream;

class ReportSenderTest
{
    /**
     * Polls every 50 ms, up to 200 times (about 10 s), until enough reports arrive. The list is
     * returned even when short, so the caller's size assertion shows the shortfall.
     */
    private static List<?> awaitReports(ReportServer server, int count) throws InterruptedException
    {
        for (int i = 0; i < 200 && server.getReports().size() < count; i++)
            Thread.sleep(50);
        return server.getReports();
    }

    /** Starts the sender and returns the threads that the start made. */
    private static List<Thread> startWorker(ReportSender sender)
    {
        // Snapshots the live threads before and after start. The difference is the threads the
        // start created, provided nothing else starts a thread meanwhile.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        assertTrue(sender.start("test"));
        List<Thread> made = new ArrayList<Thread>(Thread.getAllStackTraces().keySet());
        made.removeAll(before);
        return made;
    }

    /**
     * Gives each thread up to 10 s to end, then requires every one of them to be dead.
     */
    private static void join(List<Thread> threads) throws InterruptedException
    {
        for (Thread thread : threads)
            thread.join(10000);
        for (Thread thread : threads)
            assertFalse(thread.isAlive());
    }

    @Test
    void errorReportReachesTheServerDecryptedAndTheTokenComesBack() throws Exception
    {
        ReportServer server = ReportServer.start(0);
        ReportSender sender = ReportSender.obtain();
        sender.setUrl(server.getUrl());
        assertTrue(sender.start("test"));
        Exception error = new IllegalStateException("boom");

        sender.reportError(ResourceStream.create("loading"), error);
        List<?> reports = awaitReports(server, 1);
        assertEquals(1, reports.size());
        // The decrypted body holds the context text, a newline, then describeError's text for the
        // exception.
        assertTrue(reports.get(0).toString().contains("loading\n" + Primitives.describeError(error)));

        sender.sendText("second");
        assertEquals(2, awaitReports(server, 2).size());
        // After the second report, the last token the server recorded is s1.
        assertEquals("s1", server.getLastToken());
        sender.stop();
        server.stop();
    }

    @Test
    void stopWithNothingQueuedGivesBackTheCipherAndTheSpareList() throws Exception
    {
        ReportSender sender = ReportSender.obtain();
        sender.setUrl(new URL("http://127.0.0.1:1/"));
        // Obtaining and deleting a cipher and a tracker first puts these exact instances on their
        // pools. If the sender takes them and gives them back, later obtains return them again.
        BlockScrambler cipher = BlockScrambler.obtain(ReportSender.blockSize);
        cipher.delete();
        ReferenceTracker spare = ReferenceTracker.obtain();
        spare.delete();
        List<Thread> worker = startWorker(sender);
        sender.stop();
        join(worker);
        assertSame(cipher, BlockScrambler.obtain(ReportSender.blockSize));
        // The spare may not come out first, so two trackers are obtained.
        assertTrue(Arrays.asList(ReferenceTracker.obtain(), ReferenceTracker.obtain()).contains(spare));
    }

    @Test
    void aServerThatNeverRepliesDoesNotHoldTheSenderForEver() throws Exception
    {
        // The listener accepts connections into its backlog but never reads or replies. The
        // sender's request therefore waits for an answer that never comes.
        ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        ReportSender sender = ReportSender.obtain();
        sender.setUrl(new URL("http", "127.0.0.1", silent.getLocalPort(), "/"));
        List<Thread> worker = startWorker(sender);
        sender.sendText("stalled");
        sender.stop();
        // The connection is taken only after stop. join then requires the worker to end within 10
        // s while that connection is still open and silent, and it is closed only afterwards.
        Socket held = silent.accept();
        silent.close();
        join(worker);
        held.close();
    }
}
