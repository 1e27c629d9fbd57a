/*
 * Drives PageLoader against an embedded HTTP server, the file system and the class path. load
 * starts a loader, polls until it finishes or fails, and copies the taken entries into a map of
 * ISO-8859-1 strings, where each byte is one char. Tests cover nested archives and page entries, a
 * scrambled pack opened with its key, refusal of junk and missing resources, raw loading of a disk
 * file, closing of streams, and progress for data of unknown length.
 */
package neat.system.audio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import neat.codec.BlockScrambler;
import neat.codec.Cursor;
import neat.codec.PooledHashtable;
import neat.codec.ResourceStream;

class PageLoaderTest
{
    /**
     * Bodies served per test, keyed by the request path after /res/. A missing name yields 404.
     */
    private final Map<String, byte[]> served = new HashMap<>();
    private HttpServer server;
    private URL base;

    @BeforeEach
    void serve() throws Exception
    {
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/res/", exchange -> {
            // substring(5) drops the five characters of /res/ and leaves the entry name.
            byte[] body = served.get(exchange.getRequestURI().getPath().substring(5));
            // A length of -1 sends a 404 with no body. A 200 declares exactly the body's length.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null)
                exchange.getResponseBody().write(body);
            exchange.close();
        });
        // A handler that blocks, as in the unknown-length test, runs on its own pool thread and
        // does not hold up other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/res/");
    }

    @AfterEach
    void stop()
    {
        server.stop(0);
    }

    /**
     * Arguments alternate name and data. String data is encoded as ISO-8859-1 so each char becomes
     * one byte, and byte arrays are written as they are.
     */
    private static byte[] zip(Object... namesAndData) throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (int i = 0; i < namesAndData.length; i += 2) {
            zip.putNextEntry(new ZipEntry((String) namesAndData[i]));
            Object data = namesAndData[i + 1];
            zip.write(data instanceof String ? ((String) data).getBytes("ISO-8859-1") : (byte[]) data);
            zip.closeEntry();
        }
        zip.close();
        return bytes.toByteArray();
    }

    /**
     * The third flag passed to start is always false here. Polling allows 500 rounds of 10 ms. A
     * failed loader yields null, and one still running afterwards fails the progress check.
     */
    private static Map<String, String> load(String name, boolean synchronous, boolean update, String key, URL url, String prefix)
        throws Exception
    {
        PageLoader loader = PageLoader.obtain();
        loader.start(ResourceStream.of(name), synchronous, update, false, key == null ? null : ResourceStream.of(key),
            url, prefix == null ? null : ResourceStream.of(prefix));
        for (int i = 0; i < 500 && !loader.isFinished() && !loader.isFailed(); i++)
            Thread.sleep(10);
        if (loader.isFailed())
            return null;
        assertEquals(100, loader.getProgress());
        Map<String, String> result = new HashMap<>();
        PooledHashtable entries = loader.takeEntries();
        Cursor cursor = entries.iterator();
        while (cursor.hasNext()) {
            Object entryName = cursor.next();
            DataEntry entry = (DataEntry) entries.get(entryName);
            // Only the first length() bytes of data() belong to the entry.
            result.put(entryName.toString(), new String(entry.data(), 0, entry.length(), "ISO-8859-1"));
        }
        cursor.delete();
        loader.delete();
        return result;
    }

    @Test
    void packFromServerUnpacksNestedArchiveAndMergesPage() throws Exception
    {
        byte[] inner = zip("x.txt", "nested");
        String page = "base.bin\0" + "\1\0\0\0\0\0\5HELLO" + "\377\5WORLD" + "\0";
        // out.bin.page builds out.bin from base.bin, and the nested archive's names gain the sub/
        // folder. The page and index entries are not kept themselves, which is why exactly three
        // entries remain.
        served.put("pack.zip", zip("base.bin", "hello world", "out.bin.page", page, "sub/inner.index", inner));

        // The server only answers /res/pack.zip, so this passes only if the prefix is left out of
        // the request when a base URL is given.
        Map<String, String> entries = load("pack.zip", false, true, null, base, "ignored/");

        assertEquals("HELLO WORLD", entries.get("out.bin"));
        assertEquals("hello world", entries.get("base.bin"));
        assertEquals("nested", entries.get("sub/x.txt"));
        assertEquals(3, entries.size());
    }

    @Test
    void scrambledPackDecryptsWithItsKey() throws Exception
    {
        byte[] plain = zip("a.txt", "secret text");
        BlockScrambler scrambler = BlockScrambler.obtain(500);
        // The output buffer is sized by paddedLength for the plain length, and encrypt with the
        // key must report success.
        byte[] scrambled = new byte[scrambler.paddedLength(plain, plain.length)];
        assertTrue(scrambler.encrypt(ResourceStream.of("key"), plain, plain.length, scrambled));
        scrambler.delete();
        served.put("pack.dat", scrambled);

        // Loading with the same key must give back the archive's single entry.
        assertEquals(Map.of("a.txt", "secret text"), load("pack.dat", true, true, "key", base, null));
    }

    @Test
    void dataThatIsNeitherArchiveNorScrambledPackFails() throws Exception
    {
        served.put("junk.dat", "not an archive".getBytes());

        // null means the loader reported failure.
        assertEquals(null, load("junk.dat", true, true, null, base, null));
    }

    @Test
    void fileOnDiskLoadsRawUnderItsName(@TempDir Path dir) throws Exception
    {
        byte[] pack = zip("a.txt", "on disk");
        Files.write(dir.resolve("pack.zip"), pack);

        // With no URL and update off, the file is read from prefix plus name and kept as one raw
        // entry under its own name, still packed.
        Map<String, String> entries = load("pack.zip", true, false, null, null, dir + "/");

        assertArrayEquals(pack, entries.get("pack.zip").getBytes("ISO-8859-1"));
    }

    @Test
    void missingResourceFails() throws Exception
    {
        // The server answers 404 for this name.
        assertEquals(null, load("missing.zip", true, true, null, base, null));
    }

    /**
     * Counts this process's open descriptors through /proc/self/fd, so the check needs Linux.
     */
    private static int openFiles()
    {
        return new File("/proc/self/fd").list().length;
    }

    @Test
    void eachSourceClosesItsStream(@TempDir Path dir) throws Exception
    {
        Files.write(dir.resolve("pack.zip"), zip("a.txt", "on disk"));
        served.put("pack.zip", zip("a.txt", "served"));
        load("pack.zip", true, false, null, base, "ignored/"); // the kept-alive connection, which may close meanwhile
        // The baseline is read after one HTTP load, so a connection kept open by it is already
        // counted. Because that connection may close, later checks use <= rather than equality.
        int before = openFiles();
        // Twenty loads per source: a descriptor left open by each load would push the count about
        // twenty above the baseline.
        for (int i = 0; i < 20; i++)
            load("level.txt", true, false, null, null, null);
        assertTrue(openFiles() <= before, "class path");
        for (int i = 0; i < 20; i++)
            load("pack.zip", true, false, null, null, dir + "/");
        assertTrue(openFiles() <= before, "file");
        for (int i = 0; i < 20; i++)
            load("pack.zip", true, false, null, base, "ignored/");
        assertTrue(openFiles() <= before, "base URL");
    }

    @Test
    void progressOfDataOfUnknownLengthStaysWithinAHundred() throws Exception
    {
        CountDownLatch sent = new CountDownLatch(1), end = new CountDownLatch(1);
        server.createContext("/big/", exchange -> {
            // The handler then blocks until end, so the transfer stays open after two million
            // bytes with no total length known.
            exchange.sendResponseHeaders(200, 0); // chunked, no length
            exchange.getResponseBody().write(new byte[2000000]);
            exchange.getResponseBody().flush();
            sent.countDown();
            try { end.await(); } catch (InterruptedException e) {}
            exchange.close();
        });
        PageLoader loader = PageLoader.obtain();
        loader.start(ResourceStream.of("big.bin"), false, false, false, null, new URL(base, "/big/"), null);
        sent.await();
        int progress = 0;
        // The loop ends once progress has reached at least 90 and stayed the same across a 100 ms
        // sleep, or after 100 rounds. It must settle at exactly 90, not 100, while the length is
        // unknown.
        for (int i = 0; i < 100 && (progress < 90 || progress != loader.getProgress()); i++) {
            progress = loader.getProgress();
            Thread.sleep(100);
        }
        end.countDown();
        loader.delete();
        assertEquals(90, progress);
    }
}
