/*
 * Window listener that disposes its host's window when the user asks to close it.
 */
package neat.system;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CloseListener extends WindowAdapter
{

    public void windowClosing(WindowEvent event)
    {
        owner.window.dispose();
    }

    CloseListener(WindowHost host)
    {
        owner = host;
    }

    private final WindowHost owner;
}
