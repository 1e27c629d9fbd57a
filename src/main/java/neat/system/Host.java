package neat.system;

/**
 * The engine host: it answers the systems registered under their ids and
 * takes the events that the systems send to its task.
 */
public interface Host {
	public Object getSystem(int id);

	public void post(Object event);

	/** Returns the service registered under key, or null. */
	public Host getService(Object key);
}
