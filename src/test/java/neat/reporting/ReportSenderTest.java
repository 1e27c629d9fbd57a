package neat.reporting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import neat.codec.Primitives;
import neat.codec.ResourceStream;

class ReportSenderTest
{
    private static List<?> awaitReports(ReportServer server, int count) throws InterruptedException
    {
        for (int i = 0; i < 200 && server.getReports().size() < count; i++)
            Thread.sleep(50);
        return server.getReports();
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
        assertTrue(reports.get(0).toString().contains("loading\n" + Primitives.describeError(error)));

        sender.sendText("second");
        assertEquals(2, awaitReports(server, 2).size());
        assertEquals("s1", server.getLastToken());
        sender.stop();
        server.stop();
    }
}
