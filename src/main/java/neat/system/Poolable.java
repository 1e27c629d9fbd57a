package neat.system;

/**
 * An object kept in an {@link ObjectPool}: reuse() is called when the pool
 * hands it out, recycle() when it is given back.
 */
public interface Poolable
extends Deletable {
	/**
	 * Runs before every use, so it must reset whatever a previous use left.
	 */
	public void reuse();

	/**
	 * Runs when the object goes back to the pool; it should drop what the last use held.
	 */
	public void recycle();
}
