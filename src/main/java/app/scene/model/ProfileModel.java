/*
 * Widget data for a profile: its source node, its settings file and its default settings node,
 * taken from a shared pool. recycle deletes each of the three that is set and nulls the field
 * before the widget data's own recycle, so the model owns these parts.
 */
package app.scene.model;

import app.scene.data.WidgetData;
import neat.dump.SceneNode;
import neat.dump.Node;
import neat.system.ObjectPool;

/**
 * The data of a profile: its data source, the settings file and the default settings.
 */
public class ProfileModel extends WidgetData {
	private static ObjectPool pool = new ObjectPool(ProfileModel.class);

	public SceneNode source = null;
	public SettingsFile settingsFile = null;
	public SceneNode defaultSettings = null;

	public static Node newShadow() {
		return (Node) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		if (source != null) {
			source.delete();
			source = null;
		}
		if (settingsFile != null) {
			settingsFile.delete();
			settingsFile = null;
		}
		if (defaultSettings != null) {
			defaultSettings.delete();
			defaultSettings = null;
		}		super.recycle();
	}
}
