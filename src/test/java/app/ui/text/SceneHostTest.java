/*
 * Checks how SceneHandler moves a rectangle against a blocking one, builds and releases layers and
 * canvases from nodes, keeps the stored trial-timer setting, and sends HTTP input requests. Tests
 * that need rendering start from attached(), which gives the handler a host with a scene and
 * renderer. The movement and network tests use a handler with no host. The timer test changes
 * static SceneHost fields and puts the old values back in finally, so later tests see them
 * unchanged.
 */
package app.ui.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.Test;

import app.scene.SceneHandler;
import app.ui.text.model.CanvasNode;
import app.ui.text.model.ObjectNode;
import neat.codec.ResourceStream;
import neat.system.WindowHost;
import neat.system.graphics.Surface;
import neat.system.graphics.renderer.Camera;
import neat.system.graphics.renderer.Canvas;
import neat.system.graphics.renderer.Layer;
import neat.system.graphics.renderer.Renderer;
import neat.system.graphics.renderer.Scene;
import neat.system.graphics.renderer.SceneFactory;
import neat.system.graphics.renderer.Sprite;
import ui.grid.RectPlacement;

class SceneHostTest
{
    /**
     * Wraps a Java string in the ResourceStream type that the handler API takes for names, keys
     * and addresses.
     */
    static ResourceStream text(String s)
    {
        return ResourceStream.fromString(s);
    }

    /**
     * Builds a 64x48 surface, a scene with a camera of the same size, and a renderer. It registers
     * the renderer as a host service under Renderer.KEY before calling attachHost, and only then
     * returns the handler.
     */
    static SceneHandler attached()
    {
        WindowHost host = new WindowHost(new Object());
        SceneFactory factory = new SceneFactory(new Surface(64, 48));
        Scene scene = Scene.create(host, factory);
        scene.setCamera(Camera.obtain(64, 48));
        host.addService(Renderer.KEY, new Renderer(host, scene, factory));
        SceneHandler handler = SceneHandler.obtain();
        handler.attachHost(host);
        return handler;
    }

    @Test
    void moveStopsAtTheLastFreePointBeforeABlockingArea()
    {
        SceneHandler handler = SceneHandler.obtain();
        RectPlacement mover = RectPlacement.obtain();
        mover.setSize(10, 10);
        RectPlacement wall = RectPlacement.obtain();
        wall.setSize(10, 10);

        // The mover is 10 wide and the wall sits at x 100, so a move to x 50 never touches the
        // wall, returns true and reaches 50.
        assertTrue(handler.moveTo(mover, 0, 0, 50, 0, wall, 100, 0, false));
        assertEquals(50, handler.getReachedX());
        // A move to x 100 would overlap the wall. It returns false and stops at 100 - 10 = 90, the
        // last x where the mover's right edge still meets only free space.
        assertFalse(handler.moveTo(mover, 0, 0, 100, 0, wall, 100, 0, false));
        assertEquals(90, handler.getReachedX());
        assertEquals(0, handler.getReachedY());
        assertEquals(1, handler.getHitPath().x);
        // Starting at x 95 already overlaps the wall, which spans 100 to 110 against the mover's
        // 95 to 105. With the last flag false this throws.
        assertThrows(RuntimeException.class, () -> handler.moveTo(mover, 95, 0, 200, 0, wall, 100, 0, false));
        // The same move with the last flag true returns true instead of throwing.
        assertTrue(handler.moveTo(mover, 95, 0, 200, 0, wall, 100, 0, true));
    }

    @Test
    void layersAndCanvasesAreMadeFromNodesAndReleasedByName()
    {
        SceneHandler handler = attached();
        CanvasNode node = CanvasNode.obtain();
        node.image = text("tiles");
        node.viewWidth = 16;
        node.viewHeight = 8;
        // copyNamed gives the node the name "board", so the layer can be found again by that name.
        Layer layer = handler.createNode(copyNamed(node, "board"));
        assertSame(layer, handler.getNodeByName(text("board")));
        Sprite sprite = layer.getSprite();
        assertEquals("tiles", sprite.getName().toString());
        assertEquals(16, layer.getWidth());

        // The sprite is cleared from the layer before its handle is released. The second release
        // throws, so each sprite name can be released only once here.
        layer.clearSprite();
        handler.releaseHandle(text("tiles"));
        assertThrows(RuntimeException.class, () -> handler.releaseHandle(text("tiles")));
        // Removing the layer also drops its name, so the lookup returns null.
        handler.removeLayer(layer);
        assertNull(handler.getNodeByName(text("board")));

        ObjectNode object = ObjectNode.obtain();
        object.image = text("ball");
        object.x = 5;
        object.width = 10;
        // The canvas takes its sprite name from the object node's image.
        Canvas canvas = handler.createCanvas(object);
        assertEquals("ball", canvas.getSprite().getName().toString());
        handler.disposeCanvas(canvas);
        // A canvas that has already been disposed can't be disposed again.
        assertThrows(RuntimeException.class, () -> handler.disposeCanvas(canvas));
    }

    @Test
    void replacingALayerReleasesTheSpriteItShowed()
    {
        SceneHandler handler = attached();
        // From here on the suffix is appended to each image name, so "tiles" becomes the sprite
        // "tiles-night".
        handler.setSpriteSuffix(text("-night"));
        CanvasNode node = CanvasNode.obtain();
        node.image = text("tiles");
        Layer layer = handler.createNode(copyNamed(node, "board"));
        node.image = text("balls");
        // replaceNode finds the layer by the node name "board" and returns that same layer, now
        // showing "balls-night".
        assertSame(layer, handler.replaceNode(copyNamed(node, "board")));
        assertEquals("balls-night", layer.getSprite().getName().toString());
        // Replacing the layer already released "tiles-night", so a second release throws.
        assertThrows(RuntimeException.class, () -> handler.releaseHandle(text("tiles-night")));
        handler.releaseHandle(text("balls-night"));
    }

    /**
     * Makes a renamed copy by serializing the node under the given name and loading it back under
     * that name. The dumper and loader are deleted once the copy exists.
     */
    static CanvasNode copyNamed(CanvasNode node, String name)
    {
        neat.dump.NodeLoader loader = neat.dump.NodeLoader.obtain();
        neat.dump.ObjectDumper dumper = neat.dump.ObjectDumper.get();
        CanvasNode copy = (CanvasNode) loader.load(text(name), dumper.serialize(node, text(name)), text(name));
        dumper.delete();
        loader.delete();
        return copy;
    }

    @Test
    void aTamperedTrialTimerReadsAsNoTimeLeft()
    {
        // Keeps the static timer settings so that finally can restore them whatever the test does.
        boolean enabled = SceneHost.timerEnabled;
        int minutes = SceneHost.timerMinutes;
        SceneHost.timerEnabled = true;
        SceneHost.timerMinutes = 60;
        try
        {
            SceneHandler handler = attached();
            assertEquals(60, handler.getTimerMinutesLeft());
            // The renderer keeps the timer's stored value as a setting. The test needs it to be
            // non-null so it can be copied and altered below.
            ResourceStream stored = handler.getRenderer().readSetting(text(""));
            assertNotNull(stored);

            SceneHandler next = attached();
            // A fresh handler given the same stored value still reports the full 60 minutes.
            next.getRenderer().writeSetting(text(""), stored);
            assertEquals(60, next.getTimerMinutesLeft());

            SceneHandler tampered = attached();
            // The stored value is parsed as a long and increased by one. A handler that reads this
            // changed value reports 0 minutes and an invalid timer.
            tampered.getRenderer().writeSetting(text(""), text(String.valueOf(Long.parseLong(stored.toString()) + 1)));
            assertEquals(0, tampered.getTimerMinutesLeft());
            assertFalse(tampered.isTimerValid());
        }
        finally
        {
            SceneHost.timerEnabled = enabled;
            SceneHost.timerMinutes = minutes;
        }
    }

    @Test
    void aRequestWhoseAnswerBreaksOffClosesItsConnection() throws Exception
    {
        // Port 0 lets the system choose a free port. The backlog of 1 and the loopback address
        // keep the server to this one local client.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        try
        {
            SceneHandler handler = SceneHandler.obtain();
            // queueInput returns true at once, and the request is then read on the test thread.
            assertTrue(handler.queueInput(text("127.0.0.1"), server.getLocalPort(), text("score"), false));
            Socket socket = server.accept();
            BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            // Reads the request up to the blank line that ends its headers. The response is
            // written only after that line.
            while (request.readLine().length() > 0)
                ;
            // The response announces chunked encoding but then sends a chunk-size line that is not
            // a hexadecimal number, so no body can be read from it.
            socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\nzz\r\n".getBytes());
            socket.setSoTimeout(5000);
            // A read of -1 means the handler closed its end. If it doesn't, the 5 second timeout
            // makes the read throw, and the test fails.
            assertEquals(-1, socket.getInputStream().read());
            socket.close();
        }
        finally
        {
            server.close();
        }
    }

    @Test
    void requestsAreAnsweredOneAtATime() throws Exception
    {
        // A loopback server on a free port. It answers every path with "got " followed by the
        // request URI.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = ("got " + exchange.getRequestURI()).getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try
        {
            SceneHandler handler = SceneHandler.obtain();
            int port = server.getAddress().getPort();
            // awaitInput blocks until the answer arrives and returns the body.
            assertEquals("got /score?a=1", handler.awaitInput(text("127.0.0.1"), port, text("/score?a=1"), false, 25).toString());
            // The target "next" comes back as "/next", so the handler sends it as a path starting
            // with a slash.
            assertTrue(handler.queueInput(text("127.0.0.1"), port, text("next"), false));
            // Polls at most 250 times at 10 ms, about 2.5 seconds, until the queued answer is
            // ready.
            for(int i = 0; i < 250 && !handler.isInputReady(); i++)
                Thread.sleep(10);
            assertEquals("got /next", handler.pollInput().toString());
            // Nothing is listening on port 1, so awaitInput returns null instead of an answer.
            assertNull(handler.awaitInput(text("127.0.0.1"), 1, text("x"), false, 25));
        }
        finally
        {
            server.stop(0);
        }
    }
}
