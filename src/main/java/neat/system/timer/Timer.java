/*
 * A daemon thread posts a TickEvent with the actual elapsed milliseconds, then a FrameEvent, once
 * per interval. The thread field marks the live loop: start replaces it, stop clears it, and run
 * returns as soon as it no longer matches the current thread. setInterval and stop call notifyAll
 * to wake a waiting loop early.
 */
package neat.system.timer;

import neat.system.Host;

/**
 * A thread that sends the host a TickEvent and a FrameEvent every interval.
 */
public class Timer implements Runnable {
	public static final int ID = 1;

	private final Host host;
	private long interval = 10L;
	private Thread thread;

	public Timer(Host host)
	{ this.host = host; }

	public synchronized void setInterval(long interval) {
		this.interval = interval;
		notifyAll();
	}

	public synchronized void start() {
		thread = new Thread(this);
		thread.setDaemon(true);
		thread.start();
	}

	public synchronized void stop() {
		thread = null;
		notifyAll();
	}

	public void run() {
		long last = System.currentTimeMillis();
		while ( true ) {
			synchronized (this) {
				if ( thread != Thread.currentThread() )
					return;
				// wake is recomputed after each wait so a new interval applies at once; with last
				// 1000 and interval 10, the tick is due near 1010.
				long wake = last + interval;
				long now = System.currentTimeMillis();
				while ( now < wake && thread == Thread.currentThread() ) {
					try {
						wait(wake - now);
					} catch (InterruptedException e) {
						return;
					}
					now = System.currentTimeMillis();
					wake = last + interval;
				}
				if ( thread != Thread.currentThread() )
					return;
			}
			long now = System.currentTimeMillis();
			// The posted value is the real gap, which can exceed interval when the thread wakes
			// late.
			host.post(TickEvent.obtain(now - last));
			host.post(FrameEvent.obtain());
			last = now;
		}
	}
}
