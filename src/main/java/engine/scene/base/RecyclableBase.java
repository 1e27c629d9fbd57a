package engine.scene.base;

import neat.dump.Node;

/**
 * Base of the data nodes that models of widgets and effects are made of.
 */
public class RecyclableBase extends Node {
}
