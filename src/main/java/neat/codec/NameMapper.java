package neat.codec;

/**
 * Maps class and member names to the names written in node text.
 */
public interface NameMapper {
	/** Returns the name to write for a class, or null to keep it. */
	public ResourceStream mapClassName(ResourceStream className);

	/** Returns the member names of a class, or null. */
	public RelationIndex memberNames(ResourceStream className);
}
