/*
 * A Node subclass that adds no fields or methods.
 */
package app.pool;

import neat.dump.Node;

public class ShadowAnchor extends Node {
}
