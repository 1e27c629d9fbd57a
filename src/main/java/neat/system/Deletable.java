package neat.system;

/**
 * An object whose owner gives it back when done with it.
 */
public interface Deletable {
	/**
	 * Once deleted, the object may be handed out again, so no reference to it may be kept.
	 */
	public void delete();
}
