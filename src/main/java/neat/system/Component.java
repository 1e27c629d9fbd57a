package neat.system;

import java.util.Hashtable;

/**
 * A part of the engine attached to an owner under a key. getComponent()
 * looks a key up among the parts attached to this one, then to its owners.
 */
public class Component {
	private Component owner;
	private Object key;
	private final Hashtable components = new Hashtable();

	public Object getComponent(Object key) {
		Object found = components.get(key);
		// A miss climbs the owner chain; past the topmost owner the result is null.
		if ( found == null && owner != null )
			return owner.getComponent(key);
		return found;
	}

	public void attach(Component owner, Object key) {
		// Removes the old entry only if it still maps here, so a part that took the key since then
		// stays attached.
		if ( this.owner != null && this.owner.components.get(this.key) == this )
			this.owner.components.remove(this.key);
		this.owner = owner;
		this.key = key;
		// A null owner just detaches.
		if ( owner != null )
			owner.components.put(key, this);
	}

	public void reuse() {
	}

	public void recycle() {
		if ( owner != null && owner.components.get(key) == this )
			owner.components.remove(key);
		owner = null;
		key = null;
	}
}
