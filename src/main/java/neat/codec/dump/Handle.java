/*
 * Adds nothing to Node; it differs from it only by type.
 */
package neat.codec.dump;

import neat.dump.Node;

public class Handle extends Node {
}
