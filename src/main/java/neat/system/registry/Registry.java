package neat.system.registry;

import java.util.Hashtable;

/**
 * A table of shared objects, looked up among the components under KEY.
 */
public class Registry {
	public static final Object KEY = Registry.class;

	private final Hashtable entries = new Hashtable();

	/**
	 * Gives null for an absent key; a null key throws, as Hashtable does.
	 */
	public Object lookup(Object key)
	{ return entries.get(key); }
}
