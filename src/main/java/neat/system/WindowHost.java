/*
 * Runs one task on the calling thread. Systems and services share one table, keyed by boxed id or
 * by service key. Other threads post events into a queue, and run() takes them out one at a time,
 * delivers each under the shared lock and then deletes it. Ticks merge and a duplicate frame is
 * dropped while one waits. Closing the window calls stop(), which wakes run() and ends the loop.
 */
package neat.system;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;
import java.util.Vector;

import neat.system.audio.PooledDxKeyEvent;
import neat.system.audio.PooledInputEvent;
import neat.system.audio.PooledKeyEvent;
import neat.system.audio.PooledMouseEvent;
import neat.system.audio.PooledMouseEventB;
import neat.system.audio.PooledMouseEventC;
import neat.system.input.InputListener;
import neat.system.timer.FrameEvent;
import neat.system.timer.TickEvent;

/**
 * The program's window and its task loop: the systems are registered under
 * their ids, and the events they post are delivered to the task, one at a
 * time, under the lock. Closing the window ends the loop.
 */
public class WindowHost extends Component implements Host {
	Window window;
	private final Object lock;
	private final Hashtable systems = new Hashtable();
	private final Vector queue = new Vector();
	private boolean running = true;

	public WindowHost(Object lock)
	{ this.lock = lock; }

	public void setWindow(Window window) {
		this.window = window;
		window.addWindowListener(new CloseListener(this));
		window.addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent event) {
				stop();
			}
		});
	}

	/**
	 * Ids are boxed, and Integer keys compare by value, so getSystem finds the entry with a fresh
	 * Integer.
	 */
	public void addSystem(int id, Object system)
	{ systems.put(new Integer(id), system); }

	public Object getSystem(int id)
	{ return systems.get(new Integer(id)); }

	public void addService(Object key, Host service)
	{ systems.put(key, service); }

	public Host getService(Object key)
	{ return (Host) systems.get(key); }

	/** Queues an event; a tick or frame already waiting takes in the new one. */
	public synchronized void post(Object event) {
		for ( int i = 0; i < queue.size(); i++ ) {
			Object queued = queue.elementAt(i);
			// Example: with a tick of id 2 waiting, posting a tick of id 3 leaves one tick of id 5
			// and deletes the new one.
			if ( queued instanceof TickEvent && event instanceof TickEvent ) {
				((TickEvent) queued).id += ((TickEvent) event).id;
				((TickEvent) event).delete();
				return;
			}
			if ( queued instanceof FrameEvent && event instanceof FrameEvent ) {
				((FrameEvent) event).delete();
				return;
			}
		}
		// notifyAll wakes run(), which waits on this object while the queue is empty.
		queue.addElement(event);
		notifyAll();
	}

	public synchronized void stop() {
		running = false;
		notifyAll();
	}

	/** Runs the task until it stops or the host is stopped. */
	public void run(Task task) {
		task.host = this;
		task.reuse();
		task.onStart();
		while ( !task.stopped ) {
			Object event;
			synchronized (this) {
				while ( running && queue.isEmpty() ) {
					try {
						wait();
					} catch (InterruptedException e) {
						// An interrupt counts as stop(), so the loop ends after this wait.
						running = false;
					}
				}
				if ( !running )
					break;
				event = queue.remove(0);
			}
			// Delivery runs outside this object's monitor, so post() from other threads does not
			// wait on a handler; the lock passed in keeps delivery in step with other code that
			// holds it.
			synchronized (lock) {
				deliver(task, event);
			}
			((Deletable) event).delete();
		}
		// A task that did not stop itself still gets onStop() before onDestroy() and recycle().
		if ( !task.stopped )
			task.onStop();
		task.onDestroy();
		task.recycle();
		// Events still queued after the loop are deleted here, just as delivered ones are.
		synchronized (this) {
			while ( !queue.isEmpty() )
				((Deletable) queue.remove(0)).delete();
		}
	}

	/**
	 * An event of none of these types, or input for a task that is not an InputListener, is still
	 * deleted by run() without being delivered.
	 */
	private static void deliver(Task task, Object event) {
		if ( event instanceof TickEvent )
			task.receiveEvent((TickEvent) event);
		else if ( event instanceof FrameEvent )
			task.receiveEvent((FrameEvent) event);
		else if ( task instanceof InputListener ) {
			InputListener listener = (InputListener) task;
			if ( event instanceof PooledKeyEvent )
				listener.receiveEvent((PooledKeyEvent) event);
			else if ( event instanceof PooledDxKeyEvent )
				listener.receiveEvent((PooledDxKeyEvent) event);
			else if ( event instanceof PooledInputEvent )
				listener.receiveEvent((PooledInputEvent) event);
			else if ( event instanceof PooledMouseEventC )
				listener.receiveEvent((PooledMouseEventC) event);
			else if ( event instanceof PooledMouseEventB )
				listener.receiveEvent((PooledMouseEventB) event);
			else if ( event instanceof PooledMouseEvent )
				listener.receiveEvent((PooledMouseEvent) event);
		}
	}
}
