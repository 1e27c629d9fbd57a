/*
 * Extends Node and declares no members of its own.
 */
package app.pool;

import neat.dump.Node;

public class ShadowOverlay extends Node {
}
