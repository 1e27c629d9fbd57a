/*
 * Tracks the scenes of one host in two parallel trackers: slot i of states holds a copy of the
 * state key that was current when scene i was added, or null if there was none. setState sets that
 * current key, getScene and getScenes look scenes up by it, and removeScene, clear and reset
 * delete the stored copies as scenes leave. The trackers exist only between reuse and recycle, so
 * scene and listener calls need a reused Core.
 */
package app.ui.core;

import app.core.Scene;
import app.ui.core.ref.Attachable;
import neat.codec.Cursor;
import neat.codec.ReferenceTracker;
import neat.codec.ResourceStream;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * The scenes of a scene host, each kept under the state that was current
 * when it was added.
 */
public class Core implements Poolable {
	private static ObjectPool pool = new ObjectPool(Core.class);

	private ReferenceTracker scenes;
	private ReferenceTracker states;
	private ReferenceTracker listeners;
	private ResourceStream state;

	public static Core obtain()
	{ return (Core) pool.obtain(); }

	public Scene createScene(Attachable ref) {
		Scene scene = Scene.newScene();
		addScene(scene);
		return scene;
	}

	public Scene createSceneFor(Attachable ref, SceneClient client)
	{ return createScene(ref); }

	public void addScene(Scene scene) {
		scenes.add(scene);
		// The key is copied, so a later setState, which deletes the old key, leaves this stored
		// state intact.
		states.add(state == null ? null : state.copy());
	}

	/** Removes a scene without deleting it. */
	public void removeScene(Scene scene) {
		int i = scenes.indexOf(scene);
		if ( i < 0 )
			return;
		// The state is read before its slot is overwritten. The Core itself is then put in that
		// slot as a marker no other slot holds, so removing it by value takes out slot i and not
		// an earlier slot with an equal or null state.
		Object state = states.get(i);
		scenes.remove(scene);
		states.set(i, this);
		states.remove(this);
		if ( state != null )
			((ResourceStream) state).delete();
	}

	public void setState(ResourceStream key) {
		if ( state != null )
			state.delete();
		state = key == null ? null : key.copy();
	}

	public boolean hasScene(ResourceStream key)
	{ return getScene(key) != null; }

	/**
	 * Returns the first scene whose stored state equals key. Scenes added with no state never
	 * match, and key must not be null.
	 */
	public Scene getScene(ResourceStream key) {
		for ( int i = 0; i < scenes.size(); i++ )
			if ( key.equals(states.get(i)) )
				return (Scene) scenes.get(i);
		return null;
	}

	public Cursor getScenes(ResourceStream key) {
		// Matches go into a new tracker whose cursor is returned; with no match the cursor is
		// empty.
		ReferenceTracker found = ReferenceTracker.obtain();
		for ( int i = 0; i < scenes.size(); i++ )
			if ( key.equals(states.get(i)) )
				found.add(scenes.get(i));
		return found.cursor();
	}

	public Cursor getAllScenes()
	{ return scenes.cursor(); }

	/** Deletes the scenes. */
	public void clear() {
		// Each scene and its state copy are deleted before both trackers are emptied, so clear
		// leaves nothing owned.
		for ( int i = 0; i < scenes.size(); i++ ) {
			((Scene) scenes.get(i)).delete();
			if ( states.get(i) != null )
				((ResourceStream) states.get(i)).delete();
		}
		scenes.clear();
		states.clear();
	}

	public void flush() {
	}

	public void reset() {
		clear();
		setState(null);
	}

	public boolean isBusy()
	{ return false; }

	public void addListener(Listener listener)
	{ listeners.add(listener); }

	public void removeListener(Listener listener)
	{ listeners.remove(listener); }

	public void delete()
	{ pool.release(this); }

	public void reuse() {
		scenes = ReferenceTracker.obtain();
		states = ReferenceTracker.obtain();
		listeners = ReferenceTracker.obtain();
	}

	public void recycle() {
		// reset runs first, while the trackers still exist, because clear reads them.
		reset();
		scenes.delete();
		states.delete();
		listeners.delete();
		scenes = states = listeners = null;
	}
}
