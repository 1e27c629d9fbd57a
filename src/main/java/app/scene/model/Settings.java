/*
 * Holds the player's settings: eight named streams and the list of entries, in a pooled node. The
 * node owns every field it holds, and recycle is the only place that frees them.
 */
package app.scene.model;

import neat.codec.ResourceStream;
import neat.dump.Node;
import neat.system.ObjectPool;

/**
 * The player's settings.
 */
public class Settings extends Node {
	private static ObjectPool pool = new ObjectPool(Settings.class);

	public ResourceStream path = null;
	public ResourceStream primaryFilter = null;
	public ResourceStream secondaryFilter = null;
	public ResourceStream sourceName = null;
	public ResourceStream sourceTitle = null;
	public ResourceStream sourceInfo = null;
	public ResourceStream registeredName = null;
	public ResourceStream registrationKey = null;
	public EntryList entries = null;

	public static Node newShadow() {
		return (Node) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	/**
	 * Each of the nine fields is deleted only if set and then nulled, so recycling a partly filled
	 * node works and a later recycle finds nothing left; the entry list goes as a whole, with the
	 * entries it holds.
	 */
	public void recycle() {
		if (path != null) {
			path.delete();
			path = null;
		}
		if (primaryFilter != null) {
			primaryFilter.delete();
			primaryFilter = null;
		}
		if (secondaryFilter != null) {
			secondaryFilter.delete();
			secondaryFilter = null;
		}
		if (sourceName != null) {
			sourceName.delete();
			sourceName = null;
		}
		if (sourceTitle != null) {
			sourceTitle.delete();
			sourceTitle = null;
		}
		if (sourceInfo != null) {
			sourceInfo.delete();
			sourceInfo = null;
		}
		if (registeredName != null) {
			registeredName.delete();
			registeredName = null;
		}
		if (registrationKey != null) {
			registrationKey.delete();
			registrationKey = null;
		}
		if (entries != null) {
			entries.delete();
			entries = null;
		}		super.recycle();
	}
}
