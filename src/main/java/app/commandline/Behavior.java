package app.commandline;

import app.core.Scene;
import neat.dump.Node;
import neat.system.graphics.renderer.Sprite;

/**
 * Base of the behaviours that drive an owner sprite from a data node.
 */
public abstract class Behavior extends Scene {
	private Node node = null;
	private Sprite owner = null;

	/** Attaches the behaviour to its data node and the sprite it drives. */
	public void bind(Node node, Sprite owner) {
		// The owner is set before attach, so an overriding attach can already read getOwner.
		this.owner = owner;
		attach(node);
	}

	protected void attach(Node node) {
		this.node = node;
	}

	public Node getNode() {
		return node;
	}

	public Sprite getOwner() {
		return owner;
	}

	public void recycle() {
		// The base class recycles first; then both references are dropped.
		super.recycle();
		node = null;
		owner = null;
	}
}
