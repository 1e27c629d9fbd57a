package neat.system;

/**
 * Heap figures: the number of pooled objects in use.
 */
public class Heap {
	/**
	 * Counts handouts across all pools, not objects waiting in free lists.
	 */
	public static int objectCount()
	{ return ObjectPool.getUsage(); }
}
