package app.commandline;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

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

    public void start(long lp)
    {
        window = new Frame();
        window.setSize(640, 480);
        window.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event)
            {
                shutdown();
            }
        });
        window.setVisible(true);
    }

    public static void shutdown()
    {
        if(window != null)
            window.dispose();
        System.exit(0);
    }
}
