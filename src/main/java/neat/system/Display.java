package neat.system;

import java.awt.Window;

/**
 * The screen the program shows: dispose() closes its window.
 */
public class Display {
	private Window window;

	public Display(Window window)
	{ this.window = window; }

	/**
	 * With no window, refresh() and dispose() do nothing.
	 */
	public void refresh() {
		if ( window != null )
			window.repaint();
	}

	public void dispose() {
		if ( window != null )
			window.dispose();
	}
}
