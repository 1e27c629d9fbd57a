package app.scene;

import app.commandline.ActionWidget;
import app.commandline.EffectSprite;
import app.commandline.PooledTween;
import app.commandline.Screen;
import app.commandline.Stepper;
import app.pool.ActionConfig;
import app.pool.MeshNode;
import app.pool.PooledMetrics;
import app.core.Scene;
import app.scene.commandline.MapRenderer;
import app.scene.data.ButtonData;
import app.ui.text.SpriteSheet;
import app.ui.text.SceneHost;
import app.ui.text.model.CanvasNode;
import app.ui.text.model.ObjectNode;
import neat.codec.Cursor;
import neat.codec.ReferenceTracker;
import neat.codec.ResourceStream;
import neat.dump.Node;
import neat.dump.NodeLoader;
import neat.dump.SceneNode;
import neat.system.ObjectPool;
import neat.system.audio.PooledInputEvent;
import neat.system.audio.PooledMouseEvent;
import neat.system.audio.PooledMouseEventB;
import neat.system.audio.PooledMouseEventC;
import neat.system.graphics.renderer.Canvas;
import neat.system.graphics.renderer.Sprite;
import neat.system.graphics.renderer.Viewport;

/**
 * The scene host that a {@link GameScene} drives: it is attached to the
 * game scene while it handles a tick, a frame or an input event, and it
 * shows the layers of the level's map.
 */
public class SceneHandler extends SceneHost {

	public static boolean debugEnabled;

	private static ObjectPool pool = new ObjectPool(SceneHandler.class);

	private MapRenderer renderer = null;
	private ReferenceTracker emitters = null;
	private ReferenceTracker tweens = null;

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
		sprite.setFrameCount(ref.index > 0 ? ref.index : 1);
		if (node instanceof CanvasNode) {
			CanvasNode canvas = (CanvasNode) node;
			sprite.setBounds(canvas.viewX, canvas.viewY, canvas.viewWidth, canvas.viewHeight);
		} else if (node instanceof ObjectNode) {
			ObjectNode object = (ObjectNode) node;
			sprite.setFrameCount(object.imageFlags);
			sprite.setBounds(object.x, object.y, object.width, object.height);
			sprite.setDepth(0);
		}
		node.delete();
		return sprite;
	}

	public void releaseSprite(Sprite sprite) {
		getRenderer().removeSprite(sprite);
	}

	public int random(int range) {
		return (int) (Math.random() * range);
	}

	/** Returns the widget made from the data node of that name, or null. */
	public Scene findElement(ResourceStream name) {
		Cursor cursor = getNodeListAll();
		while (cursor.hasNext()) {
			Scene widget = (Scene) cursor.next();
			if (widget.getData() != null && name.equals(widget.getData().name())) {
				cursor.delete();
				return widget;
			}
		}
		cursor.delete();
		return null;
	}

	/** A copy of the loaded sprite sheet (font) node of that name, or null. */
	public SpriteSheet loadSpriteSheet(ResourceStream name) {
		Node node = NodeLoader.find(name);
		return node instanceof SpriteSheet ? (SpriteSheet) NodeLoader.copy(node) : null;
	}

	public void releaseSpriteSheet(SpriteSheet sheet) {
		sheet.delete();
	}

	public SpriteSheet loadSheet(ResourceStream name) {
		return loadSpriteSheet(name);
	}

	public void releaseSheet(SpriteSheet sheet) {
		releaseSpriteSheet(sheet);
	}

	public SpriteSheet loadFont(SceneNode ref) {
		return loadSpriteSheet(ref.target);
	}

	public void removeSprite(Sprite sprite) {
		releaseSprite(sprite);
	}

	public Viewport getViewport() {
		return new Viewport(getRenderer().getWidth(), getRenderer().getHeight());
	}

	public Cursor elements() {
		return getNodeListAll();
	}

	public Scene findEntity(ResourceStream name) {
		return findElement(name);
	}

	/** Makes the button of data, kept as a scene until removeEntity. */
	public Button createEntity(ButtonData data) {
		Button button = Button.getInstance();
		button.setScene(this);
		button.readAttributes(data);
		addNode(button);
		button.refresh();
		return button;
	}

	public void removeEntity(Button button) {
		getCore().removeScene(button);
		Node data = button.getData();
		button.delete();
		data.delete();
	}

	/** An emitter whose particles show as the canvas node that ref names. */
	public ParticleSystem createEmitter(SceneNode ref, Stepper stepper) {
		Canvas spawn = getRenderer().createCanvas();
		applyNodeState(spawn, ref);
		ParticleSystem emitter = ParticleSystem.obtain(stepper, spawn);
		emitters.add(emitter);
		return emitter;
	}

	public void destroyEmitter(ParticleSystem emitter) {
		emitters.remove(emitter);
		getRenderer().destroyCanvas(emitter.getSpawn());
		emitter.delete();
	}

	public void register(ParticleListener listener) {
	}

	/** Moves on the emitters of the stepper. */
	public void refresh(Stepper stepper, int delta) {
		for (int i = 0; i < emitters.size(); i++)
			if (((ParticleSystem) emitters.get(i)).getStepper() == stepper)
				((ParticleSystem) emitters.get(i)).update(delta);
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
				Node copy = NodeLoader.copy((Node) node);
				if (copy instanceof ActionConfig) {
					getScreen().openHelp(this, (ActionConfig) copy);
				} else if (copy instanceof PooledMetrics) {
					getScreen().openEffect(this, (PooledMetrics) copy);
				} else if (copy instanceof MeshNode) {
					PooledTween tween = (PooledTween) ((MeshNode) copy).getSource();
					tween.bind(copy, createSprite(((MeshNode) copy).node));
					tweens.add(tween);
				} else if (copy instanceof SceneNode && getScreen().getEffect() != null) {
					getScreen().getEffect().load((SceneNode) copy);
					copy.delete();
				} else {
					createNode(copy);
				}
			}
		}
		cursor.delete();
	}

	public void onTimer(int elapsed) {
		updateTimer();
		ActionWidget help = getScreen().getActionWidget();
		if (help != null)
			help.onTick(elapsed);
		EffectSprite effect = getScreen().getEffect();
		if (effect != null)
			effect.update(elapsed);
		for (int i = 0; i < tweens.size(); i++)
			((PooledTween) tweens.get(i)).advance(elapsed);
	}

	public void onFrame() {
		ActionWidget help = getScreen().getActionWidget();
		if (help != null)
			help.obtain();
	}

	/** The help bubbles show while the mouse button is down; a tap may end the effect. */
	public void handleEvent(Object event) {
		ActionWidget help = getScreen().getActionWidget();
		EffectSprite effect = getScreen().getEffect();
		if (help != null && event instanceof PooledInputEvent) {
			help.press();
			help.onPointerDown((PooledInputEvent) event);
		} else if (help != null && event instanceof PooledMouseEvent) {
			help.onPointerDrag((PooledMouseEvent) event);
		} else if (help != null && event instanceof PooledMouseEventB) {
			help.onPointerCancel((PooledMouseEventB) event);
		} else if (event instanceof PooledMouseEventC) {
			if (help != null) {
				help.onPointerUp((PooledMouseEventC) event);
				help.release();
			}
			if (effect != null)
				effect.handleTap((PooledMouseEventC) event);
		}
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		super.reuse();
		emitters = ReferenceTracker.obtain();
		tweens = ReferenceTracker.obtain();
	}

	public void recycle() {
		super.recycle();
		emitters.delete();
		emitters = null;
		for (int i = 0; i < tweens.size(); i++)
			((PooledTween) tweens.get(i)).delete();
		tweens.delete();
		tweens = null;
		if (renderer != null) {
			renderer.delete();
			renderer = null;
		}
	}
}
