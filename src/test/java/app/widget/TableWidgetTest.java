/*
 * Checks TableWidget score tables against a local ScoreServer, and its export and import of rows
 * in text form. PLAYER declares a profile with two tables and a table widget. "fast" ranks by
 * time, is ordered ascending and keeps 2 rows. "best" keeps 3 rows ranked by highest weight.
 * waitFor lets asynchronous transfers finish. rows turns the selected table into "valueweight "
 * pairs that are easy to compare.
 */
package app.widget;

import static app.scene.HandlerFixture.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import app.scene.SceneHandler;

class TableWidgetTest
{
    /**
     * order=1 on "fast" makes its rows ascend by weight. "best" has no order and its rows descend.
     */
    static final String PLAYER = "[player=[class=app.widget.Profile][player=[label=\"me\"][tables="
        + "[fast=[class=app.widget.config.TableEntry][id=\"fast\"][firstCriterion=\"time\"][order=1][maxRows=2]]"
        + "[best=[class=app.widget.config.TableEntry][id=\"best\"][maxRows=3]]]]]"
        + "[scores=[class=app.widget.config.TableWidgetConfig]]";

    /**
     * Sleeps 10 ms and advances the handler timer by 10 on each step. It runs at most 500 steps,
     * about 5 seconds, while the table is busy or a transfer is active and not complete.
     */
    static void waitFor(SceneHandler handler, TableWidget table) throws InterruptedException
    {
        for(int i = 0; i < 500 && (table.isBusy() || handler.isTransferActive() && !handler.isTransferComplete()); i++)
        {
            Thread.sleep(10);
            handler.onTimer(10);
        }
    }

    static String rows(TableWidget table)
    {
        String rows = "";
        // Selects rows from index 0 until selectRow returns false, so an empty table gives "".
        for(int i = 0; table.selectRow(i); i++)
            rows += table.getRowValue() + "" + table.getRowWeight() + " ";
        return rows;
    }

    @Test
    void theTableIsFetchedFromTheScoreServerAndNewScoresAreSubmitted() throws Exception
    {
        ScoreServer server = ScoreServer.start(0);
        // The handler sends its requests to the server's chosen port through this static field.
        SceneHandler.serverPort = server.getPort();
        try
        {
            SceneHandler handler = start(host(Files.createTempDirectory("table").toFile()), PLAYER);
            TableWidget table = (TableWidget) find(handler, TableWidget.class);
            waitFor(handler, table);
            assertFalse(table.hasFailed());
            assertTrue(table.select(true, null, null));
            String[] values = { "a", "b", "c", "d" };
            int[] weights = { 50, 70, 60, 10 };
            for(int i = 0; i < values.length; i++)
            {
                table.addRow(text(values[i]), weights[i]);
                waitFor(handler, table);
            }
            assertEquals("b70 c60 a50 ", rows(table)); // d is below the last of three rows
            // The server receives all four rows in the order they were added, even d, which the
            // table itself left out.
            assertEquals(Arrays.asList("50,best,a,", "70,best,b,", "60,best,c,", "10,best,d,"), server.getRows());

            // A second handler in a new directory has no local rows. It shows the same three rows,
            // so it got them from the server.
            SceneHandler other = start(host(Files.createTempDirectory("table").toFile()), PLAYER);
            TableWidget fetched = (TableWidget) find(other, TableWidget.class);
            waitFor(other, fetched);
            assertTrue(fetched.selectById(true, text("best")));
            assertEquals("b70 c60 a50 ", rows(fetched));
        }
        finally
        {
            server.stop();
        }
    }

    @Test
    void exportedRowsImportIntoThePlayersTablesInTheirOrder() throws Exception
    {
        SceneHandler handler = start(host(Files.createTempDirectory("table").toFile()), PLAYER);
        TableWidget table = (TableWidget) find(handler, TableWidget.class);
        assertTrue(table.prepare(false, text("time"), null));
        assertTrue(table.select(false, text("time"), text("any")));
        table.addRow(text("x"), 30);
        table.addRow(text("y"), 10);
        table.addRow(text("z"), 20);
        // x, y and z go into "fast", which ascends and keeps 2 rows. y10 and z20 stay, and x30
        // falls past the limit.
        assertEquals("y10 z20 ", rows(table));
        assertFalse(table.locateRow(40)); // no place after the last of two rows

        String export = table.exportRows(false).toString();
        // Each exported row is "weight,table id,value," on its own line.
        assertEquals("10,fast,y,\n20,fast,z,\n", export);
        table.clearRows();
        table.importRows(text(export), false);
        assertTrue(table.selectById(false, text("fast")));
        assertEquals("y10 z20 ", rows(table));
        table.importRows(text("not-a-row,fast,w,\n"), false); // a bad weight is no row
        assertEquals("y10 z20 ", rows(table));
        table.importRows(text("0,fast,w,\n9,none,u,\n15,fast,v,\n"), false); // the rows after a bad one still come in
        assertTrue(table.selectById(false, text("fast")));
        // After this import only v15 is listed. The w and u lines bring no row into "fast".
        assertEquals("v15 ", rows(table));
    }
}
