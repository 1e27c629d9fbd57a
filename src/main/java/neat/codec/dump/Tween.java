/*
 * Inherits everything from Node and declares nothing further.
 */
package neat.codec.dump;

import neat.dump.Node;

public class Tween extends Node {
}
