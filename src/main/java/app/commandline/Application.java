package app.commandline;

import java.awt.Frame;
import java.net.MalformedURLException;
import java.net.URL;

import app.scene.GameScene;
import app.scene.LevelScene;
import app.scene.SceneHandler;
import app.scene.commandline.MapLevel;
import neat.codec.ResourceStream;
import neat.dump.Node;
import neat.dump.NodeLoader;
import neat.reporting.ReportSender;
import neat.system.Display;
import neat.system.DisplaySystem;
import neat.system.WindowHost;
import neat.system.audio.AudioEngine;
import neat.system.audio.DataEntry;
import neat.system.audio.PageCache;
import neat.system.audio.StorageService;
import neat.system.graphics.Surface;
import neat.system.graphics.renderer.Camera;
import neat.system.graphics.renderer.Renderer;
import neat.system.graphics.renderer.Scene;
import neat.system.graphics.renderer.SceneFactory;
import neat.system.input.InputSystem;
import neat.system.timer.Timer;

public class Application
{
    static Frame window;

    public Application()
    {
    }

    public static void main(String args[]) throws MalformedURLException
    {
        new Application().start(0L);
    }

    /**
     * Opens the window with the engine's systems and runs the task loop until
     * the window is closed.
     */
    public void start(long lp) throws MalformedURLException
    {
        window = new Frame();
        // The host runs on GameScene.lock.
        WindowHost host = new WindowHost(GameScene.lock);
        host.setWindow(window);
        // The camera uses the same 640 by 480.
        Surface surface = new Surface(640, 480);
        window.add(surface);
        window.pack();

        Timer timer = new Timer(host);
        InputSystem input = new InputSystem(host);
        // Input listens on the surface, so the surface must have focus; it is requested before the
        // loop starts.
        surface.addKeyListener(input);
        surface.addMouseListener(input);
        surface.addMouseMotionListener(input);
        SceneFactory factory = new SceneFactory(surface);
        Scene scene = Scene.create(host, factory);
        scene.setSurface(surface);
        scene.setCamera(Camera.obtain(640, 480));
        host.addSystem(Timer.ID, timer);
        host.addSystem(InputSystem.ID, input);
        host.addSystem(DisplaySystem.ID, new DisplaySystem(new Display(window)));
        host.addSystem(Scene.ID, scene);
        PageCache pages = new PageCache();
        host.addSystem(PageCache.ID, pages);
        host.addService(Renderer.KEY, new Renderer(host, scene, factory));
        // The neat.settings.dir property, or else .bingo in the user's home directory.
        host.addService(StorageService.KEY, new StorageService(host, System.getProperty("neat.settings.dir", System.getProperty("user.home") + "/.bingo")));
        host.addService(AudioEngine.SERVICE_KEY, new AudioEngine(host));
        host.addService(Screen.KEY, new Screen(host, window));
        // Each file is loaded in this order and its node dropped; level.txt is loaded after all of
        // them.
        String[] data = { "font.txt", "dialogpanel.txt", "dialogbutton.txt", "dialogmark.txt", "dialogframe.txt", "buttonSprite.txt", "lampSprite.txt", "defaults.txt", "bonus.txt", "helptext.txt", "helpcell.txt", "sparkle.txt", "sparklebase.txt", "spark.txt", "pages.txt", "map.txt" };
        for (int i = 0; i < data.length; i++)
            load(pages, data[i]);
        LevelScene game = new LevelScene(window);
        // level.txt must give a MapLevel node, or the cast throws ClassCastException.
        game.setLevel((MapLevel)load(pages, "level.txt"));
        String reportUrl = System.getProperty("neat.report.url");
        // Reporting, and the scene handler's debug mode with it, are on only when neat.report.url
        // is set. A malformed value throws MalformedURLException out of start.
        if (reportUrl != null)
        {
            ReportSender reporter = ReportSender.obtain();
            reporter.setUrl(new URL(reportUrl));
            reporter.start("start");
            game.setReporter(reporter);
            SceneHandler.debugEnabled = true;
        }

        window.setVisible(true);
        surface.requestFocus();
        timer.start();
        // Blocks until the loop ends; the timer is stopped only after that.
        host.run(game);
        timer.stop();
        // Ends the process through System.exit.
        shutdown();
    }

    /** Loads the node text of a named resource. */
    private static Node load(PageCache pages, String name)
    {
        ResourceStream path = ResourceStream.fromString(name);
        DataEntry entry = pages.getEntry(path);
        // Only the first length() bytes of the entry are decoded, with the platform default
        // charset.
        ResourceStream text = ResourceStream.fromString(new String(entry.data(), 0, entry.length()));
        NodeLoader loader = NodeLoader.obtain();
        Node node = loader.load(null, text, path);
        // The loader and both streams are temporary; only the node is returned.
        loader.delete();
        text.delete();
        path.delete();
        return node;
    }

    public static void shutdown()
    {
        // window is null if shutdown runs before start.
        if(window != null)
            window.dispose();
        System.exit(0);
    }
}
