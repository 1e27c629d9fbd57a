package engine.scene.base;

import neat.codec.ResourceStream;
import neat.dump.Node;

/**
 * Base of the data nodes that models of widgets and effects are made of.
 */
public class RecyclableBase extends Node {
	/** Returns a copy of the node's name, the key it is found by. */
	public ResourceStream getKey() {
		// A nameless node gives null rather than an empty key.
		return name() == null ? null : name().copy();
	}
}
