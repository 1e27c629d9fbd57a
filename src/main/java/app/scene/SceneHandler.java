package app.scene;

import app.bingo.EffectSpec;
import app.scene.commandline.MapRenderer;
import app.ui.text.SceneHost;
import neat.codec.Cursor;
import neat.codec.ResourceStream;
import neat.dump.Node;
import neat.dump.NodeLoader;
import neat.system.audio.PooledInputEvent;
import neat.system.audio.PooledMouseEventB;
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

	private EffectSpec game = null;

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

	public void setRenderer(MapRenderer renderer) {
		this.renderer = renderer;
	}

	/** Makes a layer of each node of the map. */
	public void onStart() {
		Cursor cursor = renderer.cursor();
		while (cursor.hasNext()) {
			Object node = cursor.next();
			if (node instanceof EffectSpec) {
				game = (EffectSpec) NodeLoader.copy((Node) node);
				game.start(getRenderer(), System.currentTimeMillis());
			} else if (node instanceof Node) {
				createNode(NodeLoader.copy((Node) node));
			}
		}
		cursor.delete();
	}

	public void onTimer(int elapsed) {
		updateTimer();
		if (game != null)
			game.tick(elapsed);
	}

	public void onFrame() {
	}

	public void handleEvent(Object event) {
		if (game != null && event instanceof PooledInputEvent)
			game.press(((PooledInputEvent) event).x, ((PooledInputEvent) event).y);
		if (game != null && event instanceof PooledMouseEventB)
			game.move(((PooledMouseEventB) event).x, ((PooledMouseEventB) event).y);
	}

	public void delete() {
		pool.release(this);
	}

	public void recycle() {
		super.recycle();
		if (game != null) {
			game.delete();
			game = null;
		}
		if (renderer != null) {
			renderer.delete();
			renderer = null;
		}
	}
}
