package neat.dump;

import neat.codec.ResourceStream;
import neat.system.Poolable;

/**
 * Base of the data nodes that describe settings, levels, widgets and
 * records. Public fields are the node's members. A pooled subclass
 * returns itself to its own pool in release().
 */
public class Node
implements Poolable {
	/** Line separator of the node text format. */
	public static final ResourceStream NEWLINE = ResourceStream.fromString("\n");

	/** Member name of the line that names a node's class. */
	public static final ResourceStream MEMBER_CLASS_CHILD = ResourceStream.fromString("class");

	/** Prefix of an encoded member name. */
	public static final ResourceStream MEMBER_ENCODED_NAME_PREP = ResourceStream.fromString("@");

	/**
	 * A copy owned by this node, deleted on rename and on recycle.
	 */
	private ResourceStream name;

	public ResourceStream name()
	{ return name; }

	public ResourceStream getName()
	{ return name; }

	public ResourceStream getId()
	{ return name; }

	public void setName(ResourceStream name) {
		if ( this.name != null )
			this.name.delete();
		// The caller keeps ownership of the name it passed.
		this.name = name == null ? null : name.copy();
	}

	public void reuse() {
	}

	public void recycle() {
		if ( name != null ) {
			// Drops the node from the loader's table so find() can't hand out a node that went
			// back to a pool.
			NodeLoader.forget(this);
			setName(null);
		}
	}

	/**
	 * The base class has no pool, so this only recycles.
	 */
	public void release()
	{ recycle(); }

	public void delete()
	{ release(); }
}
