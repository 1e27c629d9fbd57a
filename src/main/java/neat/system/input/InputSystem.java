package neat.system.input;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import neat.system.Host;
import neat.system.audio.PooledDxKeyEvent;
import neat.system.audio.PooledInputEvent;
import neat.system.audio.PooledKeyEvent;
import neat.system.audio.PooledMouseEvent;
import neat.system.audio.PooledMouseEventB;
import neat.system.audio.PooledMouseEventC;

/**
 * Turns the window's AWT key and mouse events into the pooled input events
 * (see {@link InputListener}) and sends them to the host. Mouse moves
 * closer than the poll delay to the previous one are left out.
 */
public class InputSystem implements KeyListener, MouseListener, MouseMotionListener {
	public static final int ID = 2;

	private final Host host;
	/**
	 * In milliseconds; 0, the default, lets every move through.
	 */
	private int pollDelay;
	/**
	 * From MouseEvent.getWhen; it starts at 0, so the first move always passes.
	 */
	private long lastMove;

	public InputSystem(Host host)
	{ this.host = host; }

	public void setPollDelay(int delay)
	{ pollDelay = delay; }

	/**
	 * Runs on the AWT event thread; the event reaches the task only through host.post.
	 */
	public void keyPressed(KeyEvent event)
	{ host.post(PooledKeyEvent.obtain(event)); }

	public void keyReleased(KeyEvent event)
	{ host.post(PooledDxKeyEvent.obtain(event)); }

	/**
	 * Typed keys are not forwarded; only presses and releases are.
	 */
	public void keyTyped(KeyEvent event) {
	}

	public void mousePressed(MouseEvent event)
	{ host.post(PooledInputEvent.obtainFromMouse(event)); }

	public void mouseReleased(MouseEvent event)
	{ host.post(PooledMouseEventC.obtain(event)); }

	public void mouseMoved(MouseEvent event) {
		// Only moves are thinned. With a delay of 16, moves at 0, 10 and 20 ms send only the ones
		// at 0 and 20. Drags, presses and keys always go.
		if ( event.getWhen() - lastMove < pollDelay )
			return;
		lastMove = event.getWhen();
		host.post(PooledMouseEventB.obtain(event));
	}

	public void mouseDragged(MouseEvent event)
	{ host.post(PooledMouseEvent.obtain(event)); }

	public void mouseClicked(MouseEvent event) {
	}

	public void mouseEntered(MouseEvent event) {
	}

	public void mouseExited(MouseEvent event) {
	}
}
