/*
 * A Node subclass that adds no members or behavior of its own.
 */
package neat.codec.dump;

import neat.dump.Node;

public class DataNode extends Node {
}
