/*
 * A plain Node subclass with no members or overrides of its own.
 */
package neat.codec.dump;

import neat.dump.Node;

public class TailNode extends Node {
}
