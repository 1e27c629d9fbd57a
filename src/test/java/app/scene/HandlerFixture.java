/*
 * Shared setup for scene handler tests. host builds a WindowHost with a 64 by 48 scene and
 * renderer, storage rooted at the given directory, audio, and a Screen service. start loads the
 * given children under a MapRenderer named map, attaches the host, gives the handler a copy of the
 * map as its renderer and starts it. find walks the handler's nodes, and mouse feeds it pooled
 * events.
 */
package app.scene;

import java.awt.Canvas;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;

import app.scene.commandline.MapRenderer;
import neat.codec.Cursor;
import neat.codec.ResourceStream;
import neat.dump.Node;
import neat.dump.NodeLoader;
import neat.system.WindowHost;
import neat.system.audio.AudioEngine;
import neat.system.audio.PooledInputEvent;
import neat.system.audio.PooledMouseEventB;
import neat.system.audio.PooledMouseEventC;
import neat.system.audio.StorageService;
import neat.system.graphics.Surface;
import neat.system.graphics.renderer.Camera;
import neat.system.graphics.renderer.Renderer;
import neat.system.graphics.renderer.Scene;
import neat.system.graphics.renderer.SceneFactory;

/** Starts a handler on a map of widget data, with the services the program registers. */
public class HandlerFixture
{
    public static ResourceStream text(String s)
    {
        return ResourceStream.fromString(s);
    }

    /** Loads node text, kept under its root's name. */
    public static Node load(String text)
    {
        NodeLoader loader = NodeLoader.obtain();
        Node node = loader.load(null, text(text), text("test"));
        loader.delete();
        return node;
    }

    public static WindowHost host(File settingsDir)
    {
        // Each host is built on a new Object of its own.
        WindowHost host = new WindowHost(new Object());
        Surface surface = new Surface(64, 48);
        SceneFactory factory = new SceneFactory(surface);
        Scene scene = Scene.create(host, factory);
        scene.setSurface(surface);
        scene.setCamera(Camera.obtain(64, 48));
        host.addSystem(Scene.ID, scene);
        host.addService(Renderer.KEY, new Renderer(host, scene, factory));
        // Storage is rooted at settingsDir, which is where ProfileSettingsTest looks for the files
        // it saves.
        host.addService(StorageService.KEY, new StorageService(host, settingsDir.getPath()));
        host.addService(AudioEngine.SERVICE_KEY, new AudioEngine(host));
        host.addService(app.commandline.Screen.KEY, new app.commandline.Screen(host, null));
        return host;
    }

    public static SceneHandler start(WindowHost host, String children)
    {
        return start(SceneHandler.obtain(), host, children);
    }

    /** Attaches the handler and starts it on a map of the children, as the level scene does. */
    public static SceneHandler start(SceneHandler handler, WindowHost host, String children)
    {
        MapRenderer map = (MapRenderer) load("[map=[class=app.scene.commandline.MapRenderer]" + children + "]");
        handler.attachHost(host);
        // The handler gets a NodeLoader copy of the loaded map as its renderer.
        handler.setRenderer((MapRenderer) NodeLoader.copy(map));
        handler.onStart();
        return handler;
    }

    /** Returns the handler's first widget of a type. */
    public static Object find(SceneHandler handler, Class type)
    {
        Cursor cursor = handler.getNodeListAll();
        Object found = null;
        // Stops at the first widget of the type. The cursor is deleted either way, and null means
        // no widget matched.
        while(found == null && cursor.hasNext())
        {
            Object widget = cursor.next();
            if(type.isInstance(widget))
                found = widget;
        }
        cursor.delete();
        return found;
    }

    /** Gives the handler a pooled mouse event as the input system makes it. */
    public static void mouse(SceneHandler handler, int id, int x, int y, int button)
    {
        // The button mask goes in the modifiers argument, with a click count of 1 and no popup
        // trigger.
        MouseEvent event = new MouseEvent(new Canvas(), id, 0L, button, x, y, 1, false);
        // Each event id takes a different pooled wrapper: presses use PooledInputEvent, releases
        // use PooledMouseEventC, and moves and all other ids use PooledMouseEventB.
        if(id == MouseEvent.MOUSE_PRESSED)
            handler.handleEvent(PooledInputEvent.obtainFromMouse(event));
        else if(id == MouseEvent.MOUSE_RELEASED)
            handler.handleEvent(PooledMouseEventC.obtain(event));
        else
            handler.handleEvent(PooledMouseEventB.obtain(event));
    }

    /**
     * These masks are what callers pass as the button argument of mouse.
     */
    public static final int LEFT = InputEvent.BUTTON1_MASK;
    public static final int RIGHT = InputEvent.BUTTON3_MASK;
}
