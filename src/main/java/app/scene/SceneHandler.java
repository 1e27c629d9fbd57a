package app.scene;

import app.commandline.Screen;
import app.scene.commandline.MapRenderer;
import app.ui.text.SceneHost;
import neat.codec.Cursor;
import neat.codec.ResourceStream;
import neat.dump.Node;
import neat.dump.NodeLoader;
import neat.system.ObjectPool;

/**
 * The scene host that a {@link GameScene} drives: it is attached to the
 * game scene while it handles a tick, a frame or an input event, and it
 * shows the layers of the level's map.
 */
public class SceneHandler extends SceneHost {

	public static boolean debugEnabled;

	private static ObjectPool pool = new ObjectPool(SceneHandler.class);

	private MapRenderer renderer = null;

	public static SceneHandler obtain() {
		return (SceneHandler) pool.obtain();
	}

	public void attach(GameScene scene) {
		attachHost(scene);
	}

	public void detach(GameScene scene) {
		detachHost(scene);
	}

	public void setLowPower(boolean lowPower, long delay) {
		setOnline(lowPower, delay);
	}

	public void setStateBuffer(ResourceStream state) {
		setStateASlot(state);
	}

	public void setPageBuffers(ResourceStream pageA, ResourceStream pageB) {
		setStateBC(pageA, pageB);
	}

	/** The owner of the widgets, which the program registers as a service. */
	public Screen getScreen() {
		return (Screen) findHandle(Screen.KEY);
	}

	public void setRenderer(MapRenderer renderer) {
		this.renderer = renderer;
	}

	/** Makes a layer of each node of the map. */
	public void onStart() {
		Cursor cursor = renderer.cursor();
		while (cursor.hasNext()) {
			Object node = cursor.next();
			if (node instanceof Node) {
				createNode(NodeLoader.copy((Node) node));
			}
		}
		cursor.delete();
	}

	public void onTimer(int elapsed) {
		updateTimer();
	}

	public void onFrame() {
	}

	public void handleEvent(Object event) {
	}

	public void delete() {
		pool.release(this);
	}

	public void recycle() {
		super.recycle();
		if (renderer != null) {
			renderer.delete();
			renderer = null;
		}
	}
}
