/*
 * Keeps children in insertion order in one tracker and their names, or null, in a parallel tracker
 * at the same indices, so every change moves both together. Names are copied on add and deleted on
 * remove, while children are deleted only by clear() and recycle(). Both trackers are made in
 * reuse() and freed in recycle().
 */
package neat.dump;

import neat.codec.Cursor;
import neat.codec.ReferenceTracker;
import neat.codec.ResourceStream;
import neat.system.Deletable;
import neat.system.ObjectPool;

/**
 * A node whose children are kept in order, each with an optional name.
 * Children are nodes or text.
 */
public class IndexedNode extends Node {
	private static ObjectPool pool = new ObjectPool(IndexedNode.class);

	private ReferenceTracker children;
	private ReferenceTracker names;

	public void add(ResourceStream name, Object child) {
		children.add(child);
		names.add(name == null ? null : name.copy());
	}

	public Cursor cursor()
	{ return children.cursor(); }

	public ResourceStream childName(int index)
	{ return (ResourceStream) names.get(index); }

	public int size()
	{ return children.size(); }

	public Object get(int index)
	{ return children.get(index); }

	/** A cursor over the children's names. */
	public Cursor keys()
	{ return names.cursor(); }

	/** The child named name, or null. */
	public Object find(ResourceStream name) {
		int index = names.indexOf(name);
		return index < 0 ? null : children.get(index);
	}

	public Object elementAt(int index)
	{ return get(index); }

	/**
	 * Adds at the end, then shifts each entry from index onward up one place and writes the child
	 * and its copied name into the gap; for example, index 1 in [a, b] first gives [a, b, child],
	 * then [a, child, b].
	 */
	public void insert(int index, ResourceStream name, Object child) {
		add(name, child);
		// The copied name is saved because the shift overwrites the last slot.
		Object added = names.get(names.size() - 1);
		for ( int i = children.size() - 1; i > index; i-- ) {
			children.set(i, children.get(i - 1));
			names.set(i, names.get(i - 1));
		}
		children.set(index, child);
		names.set(index, added);
	}

	/** Removes the child at index without deleting it. */
	public void remove(int index) {
		// Each slot is first overwritten with this node, so removing by value takes out this index
		// and not an earlier equal entry.
		Object name = names.get(index);
		children.set(index, this);
		children.remove(this);
		names.set(index, this);
		names.remove(this);
		if ( name != null )
			((Deletable) name).delete();
	}

	/** Deletes the children. */
	public void clear() {
		while ( size() > 0 ) {
			// The child is read before remove(0) takes it out, then deleted.
			Deletable child = (Deletable) get(0);
			remove(0);
			child.delete();
		}
	}

	public Object get(ResourceStream name)
	{ return find(name); }

	public Cursor values()
	{ return cursor(); }

	public ResourceStream keyAt(int index)
	{ return childName(index); }

	public Object valueAt(int index)
	{ return get(index); }

	public static Node newShadow()
	{ return (Node) pool.obtain(); }

	public static IndexedNode obtain()
	{ return (IndexedNode) pool.obtain(); }

	public void release()
	{ pool.release(this); }

	public void reuse() {
		super.reuse();
		children = ReferenceTracker.obtain();
		names = ReferenceTracker.obtain();
	}

	public void recycle() {
		// Each child and each non-null name is deleted before the trackers themselves go.
		for ( int i = 0; i < children.size(); i++ ) {
			((Deletable) children.get(i)).delete();
			if ( names.get(i) != null )
				((Deletable) names.get(i)).delete();
		}
		children.delete();
		children = null;
		names.delete();
		names = null;
		super.recycle();
	}
}
