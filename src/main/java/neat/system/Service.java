package neat.system;

/**
 * A service registered with a host: it answers as a host by handing on to
 * the host it belongs to, as Host.getService requires of what it returns.
 */
public class Service implements Host {
	/**
	 * Every call is handed to this host, so a null host throws on the first call.
	 */
	protected final Host host;

	public Service(Host host)
	{ this.host = host; }

	public Object getSystem(int id)
	{ return host.getSystem(id); }

	public void post(Object event)
	{ host.post(event); }

	public Host getService(Object key)
	{ return host.getService(key); }
}
