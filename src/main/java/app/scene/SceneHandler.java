package app.scene;

import app.bingo.EffectSpec;
import app.commandline.DialogView;
import app.commandline.Screen;
import app.pool.MenuConfig;
import app.scene.commandline.MapRenderer;
import app.ui.text.SpriteSheet;
import app.ui.text.model.CanvasNode;
import app.ui.text.script.TextSource;
import app.ui.text.SceneHost;
import neat.codec.Cursor;
import neat.codec.ResourceStream;
import neat.dump.Node;
import neat.dump.NodeLoader;
import neat.dump.SceneNode;
import neat.system.Display;
import neat.system.DisplaySystem;
import neat.system.ObjectPool;
import neat.system.audio.PageCache;
import neat.system.audio.PageSource;
import neat.system.audio.PooledDxKeyEvent;
import neat.system.audio.PooledInputEvent;
import neat.system.audio.PooledKeyEvent;
import neat.system.audio.PooledMouseEvent;
import neat.system.audio.PooledMouseEventB;
import neat.system.audio.PooledMouseEventC;
import neat.system.graphics.renderer.Background;
import neat.system.graphics.renderer.RenderObject;
import neat.system.graphics.renderer.Sprite;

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

	/** The owner of the widgets, which the program registers as a service. */
	public Screen getScreen() {
		return (Screen) findHandle(Screen.KEY);
	}

	/** A sprite in the scene with the bounds of the canvas node that ref names and ref.index frames. */
	public Sprite createSprite(SceneNode ref) {
		Node node = ref.getNode();
		if (node == null)
			return null;
		Sprite sprite = getRenderer().addSprite();
		if (node instanceof CanvasNode) {
			CanvasNode canvas = (CanvasNode) node;
			sprite.setBounds(canvas.viewX, canvas.viewY, canvas.viewWidth, canvas.viewHeight);
		}
		sprite.setFrameCount(ref.index > 0 ? ref.index : 1);
		node.delete();
		return sprite;
	}

	public void releaseSprite(Sprite sprite) {
		getRenderer().removeSprite(sprite);
	}

	public Background loadBackground(SceneNode ref) {
		Sprite sprite = createSprite(ref);
		return sprite == null ? null : Background.obtain(sprite);
	}

	/** Gives the background the bounds of the canvas node that settings names. */
	public void configureBackground(Background background, SceneNode settings) {
		Node node = settings.getNode();
		if (node instanceof CanvasNode) {
			CanvasNode canvas = (CanvasNode) node;
			background.getSprite().setBounds(canvas.viewX, canvas.viewY, canvas.viewWidth, canvas.viewHeight);
		}
		if (node != null)
			node.delete();
	}

	public void releaseBackground(Background background) {
		releaseSprite(background.getSprite());
		background.delete();
	}

	public Display getDisplay() {
		return ((DisplaySystem) getScreen().getSystem(DisplaySystem.ID)).getDisplay();
	}

	/** A copy of the loaded sprite sheet (font) node of that name, or null. */
	public SpriteSheet loadSpriteSheet(ResourceStream name) {
		Node node = NodeLoader.find(name);
		return node instanceof SpriteSheet ? (SpriteSheet) NodeLoader.copy(node) : null;
	}

	public void releaseSpriteSheet(SpriteSheet sheet) {
		sheet.delete();
	}

	public PageSource getResourceContext() {
		return (PageSource) getScreen().getSystem(PageCache.ID);
	}

	public void releaseRenderObject(RenderObject object) {
		object.dispose(false);
	}

	public int random(int range) {
		return (int) (Math.random() * range);
	}

	public void setRenderer(MapRenderer renderer) {
		this.renderer = renderer;
	}

	/** Makes a layer of each node of the map. */
	public void onStart() {
		Cursor cursor = renderer.cursor();
		MenuConfig menu = null;
		TextSource script = null;
		while (cursor.hasNext()) {
			Object node = cursor.next();
			if (node instanceof EffectSpec) {
				game = (EffectSpec) NodeLoader.copy((Node) node);
				game.start(getRenderer(), System.currentTimeMillis());
			} else if (node instanceof MenuConfig) {
				menu = (MenuConfig) NodeLoader.copy((Node) node);
			} else if (node instanceof TextSource) {
				script = (TextSource) node;
			} else if (node instanceof Node) {
				createNode(NodeLoader.copy((Node) node));
			}
		}
		cursor.delete();
		if (menu != null && script != null)
			getScreen().openDialog(this, menu, script);
	}

	public void onTimer(int elapsed) {
		updateTimer();
		if (game != null)
			game.tick(elapsed);
		DialogView dialog = getScreen().getDialog();
		if (dialog != null)
			dialog.tick(elapsed);
	}

	public void onFrame() {
		DialogView dialog = getScreen().getDialog();
		if (dialog != null)
			dialog.render();
	}

	public void handleEvent(Object event) {
		DialogView dialog = getScreen().getDialog();
		if (dialog == null || !dialog.isShown()) {
			if (game != null && event instanceof PooledInputEvent)
				game.press(((PooledInputEvent) event).x, ((PooledInputEvent) event).y);
			if (game != null && event instanceof PooledMouseEventB)
				game.move(((PooledMouseEventB) event).x, ((PooledMouseEventB) event).y);
			return;
		}
		if (event instanceof PooledInputEvent)
			dialog.mousePressed((PooledInputEvent) event);
		else if (event instanceof PooledMouseEventC)
			dialog.mouseReleased((PooledMouseEventC) event);
		else if (event instanceof PooledMouseEventB)
			dialog.mouseMoved((PooledMouseEventB) event);
		else if (event instanceof PooledMouseEvent)
			dialog.mouseDragged((PooledMouseEvent) event);
		else if (event instanceof PooledKeyEvent)
			dialog.keyPressed((PooledKeyEvent) event);
		else if (event instanceof PooledDxKeyEvent)
			dialog.keyReleased((PooledDxKeyEvent) event);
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
