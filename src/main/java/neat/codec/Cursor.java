package neat.codec;

import neat.system.Deletable;

/**
 * A pooled iterator. next() moves to the following element and makes it
 * the current one; remove() removes the current one.
 */
public interface Cursor
extends Deletable {
	public boolean hasNext();

	/**
	 * current and remove need a prior next; hasCurrent and canRemove tell whether one is set.
	 */
	public Object next();

	public boolean hasCurrent();

	public Object current();

	public boolean canRemove();

	/** Returns the position of the current element. */
	public int index();

	public void remove();
}
