/*
 * Checks that LogWriter.open gives an inactive writer that creates no file however it is used, and
 * that a null name throws.
 */
package neat.system.log;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogWriterTest
{
    @Test
    void disabledWriterDiscardsOutput(@TempDir Path dir) throws Exception
    {
        File file = dir.resolve("game.log").toFile();
        LogWriter writer = LogWriter.open(file.getPath());
        writer.println("line");
        writer.write("text", 0, 4);
        writer.close();
        assertFalse(writer.active);
        // This is checked after close, so a file made only when output is flushed or closed would
        // also fail the test.
        assertFalse(file.exists());
    }

    @Test
    void openWithoutNameFails()
    {
        assertThrows(RuntimeException.class, () -> LogWriter.open(null));
    }
}
