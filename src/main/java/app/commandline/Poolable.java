package app.commandline;

import app.core.Scene;
import app.scene.SceneHandler;
import engine.scene.base.RecyclableBase;

/**
 * Base of the widgets that the Screen owns (DialogView, ActionWidget,
 * EffectSprite, PagerView): they draw through the scene handler host and
 * reach the game through their owner. The owner and model accessors are
 * one each, under the names the widgets call them by.
 */
public abstract class Poolable extends Scene {
	/**
	 * This is the SceneHandler. host() returns the Screen owner, not this field.
	 */
	protected SceneHandler host = null;
	private Screen owner = null;

	public void setScene(SceneHandler host, Screen owner) {
		this.host = host;
		this.owner = owner;
	}

	public Screen getOwner() {
		return owner;
	}

	public Screen host() {
		return owner;
	}

	public Screen getScreen() {
		return owner;
	}

	public Screen getGame() {
		return owner;
	}

	public Board getBoard() {
		return owner == null ? null : owner.getBoard();
	}

	public RecyclableBase getModel() {
		return model;
	}

	public RecyclableBase config() {
		return model;
	}

	public RecyclableBase getData() {
		return model;
	}

	/**
	 * Both only read attributes. getModel returns the model field that the Scene base holds.
	 */
	protected void bindModel(RecyclableBase model) {
		readAttributes(model);
	}

	protected void setData(RecyclableBase data) {
		readAttributes(data);
	}

	public void recycle() {
		// The base class recycles first; then both references are dropped.
		super.recycle();
		host = null;
		owner = null;
	}

	public abstract void delete();
}
