/*
 * Checks that a ReferenceLoader failing on unterminated node text read from a file leaves the
 * object pool usage count where it was before the load.
 */
package neat.codec.dump;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import neat.codec.ResourceStream;
import neat.dump.NodeLoader;
import neat.system.ObjectPool;
import neat.system.audio.StorageService;

class ReferenceLoaderTest
{
    @Test
    void malformedNodeTextGivesEverythingBackToThePools(@TempDir Path dir) throws Exception
    {
        // The file holds only the opening of a node and no closing bracket, so parsing it must
        // fail.
        File file = new File(dir.toFile(), "refs.txt");
        FileWriter out = new FileWriter(file);
        out.write("[refs=");
        out.close();
        StorageService storage = new StorageService(null, dir.toString());
        ResourceStream text = ResourceStream.fromString("[refs=");
        ResourceStream base = ResourceStream.fromString(dir.toString());
        ResourceStream path = ResourceStream.fromString(file.getName());
        ReferenceLoader loader = ReferenceLoader.obtain();

        // One failing parse runs before the baseline is read. Any pooled objects that a first
        // parse keeps are then already counted and are not mistaken for a leak.
        NodeLoader warm = NodeLoader.obtain();
        assertThrows(RuntimeException.class, () -> warm.load(null, text, path));
        warm.delete();

        int used = ObjectPool.getUsage();
        assertThrows(RuntimeException.class, () -> loader.load(storage, base, path));
        // An equal count means every pooled object taken during the failed load was given back.
        assertEquals(used, ObjectPool.getUsage());
        loader.delete();
    }
}
