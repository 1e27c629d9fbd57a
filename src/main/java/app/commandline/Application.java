package app.commandline;

import java.awt.Frame;

import neat.system.Display;
import neat.system.DisplaySystem;
import neat.system.Task;
import neat.system.WindowHost;
import neat.system.audio.PageCache;
import neat.system.graphics.Surface;
import neat.system.graphics.renderer.Camera;
import neat.system.graphics.renderer.Scene;
import neat.system.graphics.renderer.SceneFactory;
import neat.system.input.InputSystem;
import neat.system.timer.FrameEvent;
import neat.system.timer.Timer;

public class Application
{
    static Frame window;

    public Application()
    {
    }

    public static void main(String args[])
    {
        new Application().start(0L);
    }

    /**
     * Opens the window with the engine's systems and runs the task loop until
     * the window is closed.
     */
    public void start(long lp)
    {
        window = new Frame();
        WindowHost host = new WindowHost(new Object());
        host.setWindow(window);
        Surface surface = new Surface(640, 480);
        window.add(surface);
        window.pack();

        Timer timer = new Timer(host);
        InputSystem input = new InputSystem(host);
        surface.addKeyListener(input);
        surface.addMouseListener(input);
        surface.addMouseMotionListener(input);
        Scene scene = Scene.create(host, new SceneFactory(surface));
        scene.setSurface(surface);
        scene.setCamera(Camera.obtain(640, 480));
        host.addSystem(Timer.ID, timer);
        host.addSystem(InputSystem.ID, input);
        host.addSystem(DisplaySystem.ID, new DisplaySystem(new Display(window)));
        host.addSystem(Scene.ID, scene);
        host.addSystem(PageCache.ID, new PageCache());

        window.setVisible(true);
        surface.requestFocus();
        timer.start();
        host.run(new Task() {
            public void receiveEvent(FrameEvent event)
            {
                ((Scene)getSystem(Scene.ID)).paint();
            }
        });
        timer.stop();
        shutdown();
    }

    public static void shutdown()
    {
        if(window != null)
            window.dispose();
        System.exit(0);
    }
}
