package neat.system;

import neat.system.timer.FrameEvent;
import neat.system.timer.TickEvent;

/**
 * A task run by a {@link WindowHost}: reuse(), onStart(), then the tick,
 * frame and input events, then onStop(), onDestroy() and recycle().
 */
public abstract class Task implements Host {
	/**
	 * Set by WindowHost.run before reuse() and cleared by recycle(); while null, getSystem and
	 * getService return null.
	 */
	Host host;
	/**
	 * The host loop checks this after each event; reuse() clears it.
	 */
	boolean stopped;

	public Object getSystem(int id) {
		if ( host == null )
			return null;
		return host.getSystem(id);
	}

	public void post(Object event)
	{ host.post(event); }

	public Host getService(Object key)
	{ return host == null ? null : host.getService(key); }

	public void receiveEvent(TickEvent event) {
	}

	public void receiveEvent(FrameEvent event) {
	}

	protected void onStart() {
	}

	/** Ends the task: the host stops delivering events to it. */
	protected void onStop()
	{ stopped = true; }

	protected void onDestroy() {
	}

	protected int getPriority()
	{ return 0; }

	public void onPause() {
	}

	public void reuse()
	{ stopped = false; }

	public void recycle()
	{ host = null; }
}
