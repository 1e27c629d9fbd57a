/*
 * Joins a game scene to a level's map and widgets. onStart walks the map's nodes, copies each one
 * and routes it to the screen's game, dialog, pager, help or effect, to a tween, or to a widget
 * built from its data. onTimer, onFrame and handleEvent then pass each tick, frame and input event
 * to those parts and to the widgets in the node list. While a dialog shows a menu, that dialog
 * takes all input. Widget data, performers, emitters and tweens are kept in trackers that exist
 * only between reuse and recycle.
 */
package app.scene;

import app.bingo.EffectSpec;
import app.commandline.ActionWidget;
import app.commandline.Board;
import app.commandline.DialogView;
import app.commandline.EffectSprite;
import app.commandline.PagerView;
import app.commandline.PooledTween;
import app.commandline.Screen;
import app.commandline.Stepper;
import app.pool.ActionConfig;
import app.core.Lifecycle;
import app.core.Scene;
import app.core.SceneCallback;
import app.pool.MenuConfig;
import app.pool.MeshNode;
import app.pool.ShadowLayout;
import app.pool.PooledMetrics;
import app.scene.commandline.MapRenderer;
import app.scene.data.ButtonData;
import app.scene.data.Sequence;
import app.scene.data.Trigger;
import app.scene.model.DataSource;
import app.scene.model.ProfileModel;
import app.scene.model.SceneInfo;
import app.scene.model.SceneRequest;
import app.ui.text.SpriteSheet;
import app.ui.text.model.CanvasNode;
import app.ui.text.script.TextSource;
import app.ui.text.SceneHost;
import app.ui.text.model.ObjectNode;
import app.widget.Profile;
import app.widget.SoundWidget;
import app.widget.TableWidget;
import app.widget.config.SoundWidgetConfig;
import app.widget.config.TableWidgetConfig;
import engine.scene.base.RecyclableBase;
import neat.codec.Cursor;
import neat.codec.Primitives;
import neat.codec.ReferenceTracker;
import neat.codec.ResourceStream;
import neat.dump.IndexedNode;
import neat.dump.Node;
import neat.dump.NodeLoader;
import neat.dump.SceneNode;
import neat.system.Display;
import neat.system.DisplaySystem;
import neat.system.Host;
import neat.system.ObjectPool;
import neat.system.audio.MouseEventData;
import neat.system.audio.PageCache;
import neat.system.audio.PageSource;
import neat.system.audio.PooledDxKeyEvent;
import neat.system.audio.PooledInputEvent;
import neat.system.audio.PooledKeyEvent;
import neat.system.audio.PooledMouseEvent;
import neat.system.audio.PooledMouseEventB;
import neat.system.audio.PooledMouseEventC;
import neat.system.audio.StorageService;
import neat.system.graphics.renderer.Background;
import neat.system.graphics.renderer.Canvas;
import neat.system.graphics.renderer.RenderObject;
import neat.system.graphics.renderer.Sprite;
import neat.system.graphics.renderer.Viewport;
import neat.system.input.MouseHoverEvent;
import neat.system.input.MouseMoveEvent;
import neat.system.input.MousePressEvent;
import neat.system.input.MouseReleaseEvent;

/**
 * The scene host that a {@link GameScene} drives: it is attached to the
 * game scene while it handles a tick, a frame or an input event, and it
 * shows the layers of the level's map and runs the widgets made from its
 * widget data.
 */
public class SceneHandler extends SceneHost implements ButtonListener {

	public static boolean debugEnabled;
	public static boolean keyCheckEnabled = true;
	public static boolean filterEnabled = true;
	public static ResourceStream filterPath = null;
	public static ResourceStream filterPrefix = ResourceStream.fromString("");
	public static ResourceStream filterFormat = null;
	public static ResourceStream filterKey = ResourceStream.fromString("filter");
	public static int filterMode = 0;
	public static ResourceStream filterDefault = null;
	public static int tableFormat = 0;
	/**
	 * The score server host comes from the neat.score.host system property, with a built-in
	 * default, and the port comes from neat.score.port. sendRequest always uses this port,
	 * whatever host it is given.
	 */
	public static ResourceStream serverHost = ResourceStream.fromString(System.getProperty("neat.score.host", "127.0.0.1"));
	public static int serverPort = Integer.getInteger("neat.score.port", 8766).intValue();
	public static ResourceStream serverPath = ResourceStream.fromString("/scores?");
	public static int requestMode = 0;
	public static ResourceStream fetchQuery = ResourceStream.fromString("");
	public static ResourceStream fetchIdParameter = ResourceStream.fromString("table");
	public static ResourceStream submitQuery = ResourceStream.fromString("submit=1&");
	public static ResourceStream tableParameter = ResourceStream.fromString("table");
	public static ResourceStream valueParameter = ResourceStream.fromString("value");
	public static ResourceStream weightParameter = ResourceStream.fromString("weight");

	/**
	 * Used as both the section and the key of the profile entry that onPressed increments.
	 */
	private static final ResourceStream PRESSES = ResourceStream.fromString("presses");

	private static ObjectPool pool = new ObjectPool(SceneHandler.class);

	/**
	 * The map root that setRenderer sets and onStart opens. recycle deletes it.
	 */
	private MapRenderer renderer = null;
	private Profile profile = null;
	/**
	 * Data nodes of the widgets made by createWidget, kept here so that recycle deletes them with
	 * the handler.
	 */
	private ReferenceTracker models = null;
	/**
	 * Performers of triggers, looked up by the trigger's name, each held once.
	 */
	private ReferenceTracker performers = null;

	/**
	 * The game copied from the map. It is ticked only when neither a dialog nor the pager is in
	 * the way.
	 */
	private EffectSpec game = null;
	private ReferenceTracker emitters = null;
	private ReferenceTracker tweens = null;
	/**
	 * The profile widget that last accepted a scene request. finishProfile completes it once and
	 * then clears it.
	 */
	private ProfileSettings requester = null;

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
		setSpriteSuffix(state);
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
		// Example: an index of 0 or below gives one frame, and an index of 4 gives four frames.
		sprite.setFrameCount(ref.index > 0 ? ref.index : 1);
		if (node instanceof CanvasNode) {
			CanvasNode canvas = (CanvasNode) node;
			sprite.setBounds(canvas.viewX, canvas.viewY, canvas.viewWidth, canvas.viewHeight);
		} else if (node instanceof ObjectNode) {
			ObjectNode object = (ObjectNode) node;
			// Object nodes replace that frame count with their image flags and are placed at depth
			// 0.
			sprite.setFrameCount(object.imageFlags);
			sprite.setBounds(object.x, object.y, object.width, object.height);
			sprite.setDepth(0);
		}
		// The node is deleted once it has been read, so the sprite keeps only the numbers passed
		// to it.
		node.delete();
		return sprite;
	}

	public void releaseSprite(Sprite sprite) {
		getRenderer().removeSprite(sprite);
	}

	public Background loadBackground(SceneNode ref) {
		Sprite sprite = createSprite(ref);
		// Returns null when the ref names no node, because createSprite then makes no sprite.
		return sprite == null ? null : Background.obtain(sprite);
	}

	/** Gives the background the bounds of the canvas node that settings names. */
	public void configureBackground(Background background, SceneNode settings) {
		Node node = settings.getNode();
		if (node instanceof CanvasNode) {
			CanvasNode canvas = (CanvasNode) node;
			background.getSprite().setBounds(canvas.viewX, canvas.viewY, canvas.viewWidth, canvas.viewHeight);
		}
		// The node is deleted even when it is not a canvas, so a node of any other type leaves the
		// bounds unchanged.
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
		// The caller owns the copy and frees it with releaseSpriteSheet. A missing node, or one
		// that is not a sheet, gives null.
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
		// A new viewport is built on each call, sized from the renderer at that moment.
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
		// Tracked so that refresh can step the emitter and destroyEmitter can untrack it.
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
		// Only emitters whose stepper is that same object (==) move on, so each stepper advances
		// its own emitters.
		for (int i = 0; i < emitters.size(); i++)
			if (((ParticleSystem) emitters.get(i)).getStepper() == stepper)
				((ParticleSystem) emitters.get(i)).update(delta);
	}

	public int random(int range) {
		// For a positive range the result runs from 0 to range - 1. A range of 0 always gives 0.
		return (int) (Math.random() * range);
	}

	public void setRenderer(MapRenderer renderer) {
		this.renderer = renderer;
	}

	/** Makes a layer of each canvas node of the map and a widget of each widget node. */
	public void onStart() {
		// setRenderer must be called first, because open walks the renderer's nodes.
		open(renderer);
	}

	private void open(IndexedNode nodes) {
		Cursor cursor = nodes.cursor();
		MenuConfig menu = null;
		TextSource script = null;
		MeshNode from = null;
		while (cursor.hasNext()) {
			Object node = cursor.next();
			if (node instanceof EffectSpec) {
				// The game copy is started at the current wall-clock time and handed to the screen
				// before the remaining nodes are read.
				game = (EffectSpec) NodeLoader.copy((Node) node);
				game.start(getRenderer(), System.currentTimeMillis());
				getScreen().setGame(game);
			} else if (node instanceof MenuConfig) {
				menu = (MenuConfig) NodeLoader.copy((Node) node);
			} else if (node instanceof TextSource) {
				// The script is kept as the node itself, not a copy, and is used after the walk.
				script = (TextSource) node;
			} else if (node instanceof Node) {
				Node copy = NodeLoader.copy((Node) node);
				if (copy instanceof Profile) {
					profile = (Profile) copy;
				} else if (copy instanceof ActionConfig) {
					getScreen().openHelp(this, (ActionConfig) copy);
				} else if (copy instanceof PooledMetrics) {
					getScreen().openEffect(this, (PooledMetrics) copy);
				} else if (copy instanceof Board) {
					getScreen().setBoard((Board) copy);
				} else if (copy instanceof ShadowLayout) {
					getScreen().openPager(this, (ShadowLayout) copy);
				} else if (copy instanceof MeshNode && ((MeshNode) copy).node == null) {
					from = (MeshNode) copy;
				} else if (copy instanceof MeshNode) {
					PooledTween tween = (PooledTween) ((MeshNode) copy).getSource();
					tween.bind(copy, createSprite(((MeshNode) copy).node));
					tween.setState(from, 0);
					from = null;
					tweens.add(tween);
				} else if (copy instanceof SceneRequest) {
					requestScene((SceneRequest) copy);
				} else if (copy instanceof ObjectNode) {
					createCanvas(copy);
				} else if (copy instanceof SceneNode && getScreen().getEffect() != null) {
					getScreen().getEffect().load((SceneNode) copy);
					copy.delete();
				} else if (createWidget(copy) == null) {
					createNode(copy);
				}
			}
		}
		cursor.delete();
		// The dialog opens only after the whole list has been read, and only when both a menu and
		// a script were found.
		if (menu != null && script != null)
			getScreen().openDialog(this, menu, script);
	}

	// Makes, binds and starts the widget of a widget data node; null for other nodes.
	private Widget createWidget(Node data) {
		Widget widget;
		if (data instanceof ButtonData) {
			widget = Button.getInstance();
		} else if (data instanceof ProfileModel) {
			widget = ProfileSettings.obtain();
		} else if (data instanceof Sequence) {
			widget = ScriptRunner.obtain();
		} else if (data instanceof SoundWidgetConfig) {
			widget = SoundWidget.obtain();
		} else if (data instanceof TableWidgetConfig) {
			widget = TableWidget.obtain();
		} else {
			return null;
		}
		models.add(data);
		widget.setScene(this);
		widget.readAttributes((RecyclableBase) data);
		addNode(widget);
		// Buttons report to this handler, so onPressed counts their presses. They are then
		// refreshed and made active.
		if (widget instanceof Button) {
			((Button) widget).addObserver(this);
			((Button) widget).refresh();
			((Button) widget).setActive(true);
		} else if (widget instanceof ProfileSettings) {
			((ProfileSettings) widget).onStart();
		} else if (widget instanceof ScriptRunner) {
			((ScriptRunner) widget).start();
		} else {
			((Lifecycle) widget).activate();
			// The other types made above are a sound widget and a table widget, so this branch
			// handles those two. A table refreshes only if it prepares.
			if (widget instanceof SoundWidget) {
				((SoundWidget) widget).startSound();
			} else if (((TableWidget) widget).prepare(true, null, null)) {
				((TableWidget) widget).refresh();
			}
		}
		return widget;
	}

	public void onTimer(int elapsed) {
		updateTimer();
		PagerView pager = getScreen().getPager();
		if (pager != null)
			pager.update(elapsed);
		DialogView dialog = getScreen().getDialog();
		// The game pauses while a dialog shows or the pager is open.
		boolean waits = dialog != null && dialog.isShown() || pager != null && pager.isOpen();
		// A tick that returns true ends a round, and its score goes to the score tables.
		if (game != null && !waits && game.tick(elapsed))
			submitScore(game.getScore());
		if (dialog != null)
			dialog.tick(elapsed);
		// A shown dialog without a menu is hidden right after its tick. Any pending profile then
		// finishes, and a pager that has never shown a page (last index below 0) opens at page 0.
		if (dialog != null && dialog.isShown() && !dialog.hasMenu()) {
			dialog.hide();
			finishProfile();
			if (pager != null && pager.getLastIndex() < 0)
				pager.open(0);
		}
		Cursor cursor = getNodeListAll();
		while (cursor.hasNext()) {
			Object widget = cursor.next();
			if (widget instanceof Button) {
				((Button) widget).onTick(elapsed);
			} else if (widget instanceof ScriptRunner) {
				((ScriptRunner) widget).step(elapsed);
			} else if (widget instanceof Lifecycle) {
				((Lifecycle) widget).update(elapsed);
			}
		}
		cursor.delete();
		// Performers count down after the widgets, in the order they were added.
		for (int i = 0; i < performers.size(); i++) {
			((Performer) performers.get(i)).update(elapsed);
		}
		ActionWidget help = getScreen().getActionWidget();
		if (help != null)
			help.onTick(elapsed);
		EffectSprite effect = getScreen().getEffect();
		if (effect != null)
			effect.update(elapsed);
		for (int i = 0; i < tweens.size(); i++) {
			PooledTween tween = (PooledTween) tweens.get(i);
			tween.advance(elapsed);
			// A mesh with a state moves the owner to the tween's position. An alpha below 0 leaves
			// the owner's blend untouched.
			if (((MeshNode) tween.getNode()).state != null)
				tween.getOwner().setPosition(tween.getLeft(), tween.getTop());
			if (tween.getAlpha() >= 0f)
				tween.getOwner().setBlend(tween.getAlpha(), 1f);
		}
	}

	/** Hands the level's scene request to the profile, which opens that scene when it finishes. */
	private void requestScene(SceneRequest request) {
		Cursor cursor = getNodeListAll();
		while (cursor.hasNext()) {
			Object widget = cursor.next();
			// Every profile is offered the request, and the last one that accepts it becomes the
			// requester. The request is deleted after all profiles have seen it.
			if (widget instanceof ProfileSettings && ((ProfileSettings) widget).setScene(request))
				requester = (ProfileSettings) widget;
		}
		cursor.delete();
		request.delete();
	}

	/** The profile opens the scene it was handed, and joins it. */
	private void finishProfile() {
		// Without a pending requester this does nothing. Clearing the requester afterwards makes
		// each request finish only once.
		if (requester == null)
			return;
		requester.onFinish(0);
		addNode(requester);
		requester = null;
	}

	public void onFrame() {
		// Draws in a fixed order: the dialog, then the buttons, the help bubbles and the pager.
		DialogView dialog = getScreen().getDialog();
		if (dialog != null)
			dialog.render();
		Cursor cursor = getNodeListAll();
		while (cursor.hasNext()) {
			Object widget = cursor.next();
			if (widget instanceof Button) {
				((Button) widget).update();
			}
		}
		cursor.delete();
		ActionWidget help = getScreen().getActionWidget();
		if (help != null)
			help.render();
		if (getScreen().getPager() != null)
			getScreen().getPager().draw();
	}

	/** Gives input to the dialog while it shows a menu, else its keys to the dialog and input to the help bubbles, the effect, the game and the buttons. */
	public void handleEvent(Object event) {
		DialogView dialog = getScreen().getDialog();
		// The pager gets hover events (PooledMouseEventB) before the dialog check, so it sees them
		// even while a menu is shown.
		if (getScreen().getPager() != null && event instanceof PooledMouseEventB)
			getScreen().getPager().onTouch((PooledMouseEventB) event);
		// A dialog showing a menu consumes every event, and the game and buttons do not see it.
		if (dialog != null && dialog.isShown() && dialog.hasMenu()) {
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
			return;
		}
		// Without a menu, key presses still reach the dialog and also go on to the rest.
		if (dialog != null && event instanceof PooledKeyEvent)
			dialog.keyPressed((PooledKeyEvent) event);
		ActionWidget help = getScreen().getActionWidget();
		EffectSprite effect = getScreen().getEffect();
		// A press first marks the help as pressed and then passes the pointer to it. A release
		// passes the pointer and then clears the press.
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
		if (game != null && event instanceof PooledInputEvent)
			game.press(((PooledInputEvent) event).x, ((PooledInputEvent) event).y);
		if (game != null && event instanceof PooledMouseEventB)
			game.move(((PooledMouseEventB) event).x, ((PooledMouseEventB) event).y);
		// Only mouse events reach the buttons. Key events stop here.
		if (!(event instanceof MouseEventData)) {
			return;
		}
		MouseEventData mouse = (MouseEventData) event;
		MousePressEvent press = null;
		MouseReleaseEvent release = null;
		MouseHoverEvent hover = null;
		MouseMoveEvent move = null;
		// A single event object is made and shared by every button. Any mouse event that is not a
		// press, release or hover becomes a move.
		if (event instanceof PooledInputEvent) {
			press = new MousePressEvent();
			press.primary = mouse.leftButton;
			press.x = mouse.x;
			press.y = mouse.y;
		} else if (event instanceof PooledMouseEventC) {
			release = new MouseReleaseEvent();
			release.primary = mouse.leftButton;
			release.x = mouse.x;
			release.y = mouse.y;
		} else if (event instanceof PooledMouseEventB) {
			hover = new MouseHoverEvent();
			hover.x = mouse.x;
			hover.y = mouse.y;
		} else {
			move = new MouseMoveEvent();
			move.x = mouse.x;
			move.y = mouse.y;
		}
		Cursor cursor = getNodeListAll();
		while (cursor.hasNext()) {
			Object widget = cursor.next();
			if (!(widget instanceof Button)) {
				continue;
			}
			Button button = (Button) widget;
			if (press != null) {
				button.onMousePressed(press);
			} else if (release != null) {
				button.onMouseReleased(release);
			} else if (hover != null) {
				button.onMouseHovered(hover);
			} else {
				button.onMouseMoved(move);
			}
		}
		cursor.delete();
	}

	/** A press counts in the profile's entries. */
	public void onPressed(Button button) {
		int presses = 0;
		Cursor cursor = getNodeListAll();
		while (cursor.hasNext()) {
			Object widget = cursor.next();
			if (widget instanceof ProfileSettings) {
				ProfileSettings settings = (ProfileSettings) widget;
				ResourceStream count = settings.getEntryValue(PRESSES, PRESSES);
				// A missing entry counts as 0, so the first press stores 1 and an entry of 4
				// becomes 5. Every profile widget is updated.
				presses = (count == null ? 0 : Primitives.parseInt(count)) + 1;
				count = Primitives.format(presses);
				settings.setEntryValue(PRESSES, PRESSES, count);
				count.delete();
			}
		}
		cursor.delete();
	}

	/** The round's score goes into the score tables under the profile's player label. */
	private void submitScore(int score) {
		Cursor cursor = getNodeListAll();
		while (cursor.hasNext()) {
			Object widget = cursor.next();
			// Each table that accepts select(true, null, null) gets a row with its own player
			// label and the score.
			if (widget instanceof TableWidget && ((TableWidget) widget).select(true, null, null)) {
				((TableWidget) widget).addRow(((TableWidget) widget).getPlayerLabel(), score);
			}
		}
		cursor.delete();
	}

	public void onReleased(Button button) {
	}

	public void onRemoved(Button button) {
	}

	public neat.system.graphics.renderer.Scene getRenderScene() {
		return (neat.system.graphics.renderer.Scene) getRenderer().getSystem(neat.system.graphics.renderer.Scene.ID);
	}

	/** Returns the widget made from the data node of that name, or null. */
	public Scene findElement(ResourceStream name) {
		Cursor cursor = getNodeListAll();
		while (cursor.hasNext()) {
			// The cast expects every node in the list to be a Scene.
			Scene widget = (Scene) cursor.next();
			if (widget.getData() != null && name.equals(widget.getData().name())) {
				// The cursor is deleted on both the found path and the not-found path.
				cursor.delete();
				return widget;
			}
		}
		cursor.delete();
		return null;
	}

	public Host getService(Object key) {
		return findHandle(key);
	}

	public Object getContext() {
		return this;
	}

	public ResourceStream getBaseDir() {
		return ((StorageService) getService(StorageService.KEY)).getBaseDir();
	}

	public ResourceStream getConfigPath() {
		// Returns a copy, so the caller owns it and must delete it.
		return getBaseDir().copy();
	}

	/** A value kept in the file that its key names in the directory path. */
	public ResourceStream readValue(ResourceStream path, ResourceStream key, ResourceStream defaultValue, int mode, int maxLength) {
		ResourceStream file = Primitives.resolvePath(key, path);
		ResourceStream value = ((StorageService) getService(StorageService.KEY)).read(file);
		file.delete();
		// A missing value gives a copy of the default, or null when no default is given. A stored
		// value is returned as read.
		return value != null || defaultValue == null ? value : defaultValue.copy();
	}

	public void writeValue(ResourceStream path, ResourceStream key, ResourceStream value, int mode) {
		ResourceStream file = Primitives.resolvePath(key, path);
		((StorageService) getService(StorageService.KEY)).write(path, file, value);
		file.delete();
	}

	public ResourceStream getDefaultPrimaryFilter() {
		return null;
	}

	public ResourceStream getDefaultSecondaryFilter() {
		return null;
	}

	/** Binds an editor to a data source; the editor keeps the source. */
	public void addSource(DataSource source) {
		// Each call adds a new editor, and findBySource returns the first editor whose source id
		// matches.
		CsvEditor editor = CsvEditor.obtain();
		editor.source = source;
		addNode(editor);
	}

	public Scene findBySource(ResourceStream id) {
		Cursor cursor = getNodeListAll();
		while (cursor.hasNext()) {
			Object scene = cursor.next();
			if (scene instanceof CsvEditor && id.equals(((CsvEditor) scene).source.getId())) {
				cursor.delete();
				return (Scene) scene;
			}
		}
		cursor.delete();
		return null;
	}

	public void removeChild(Scene child) {
		// The child is unlinked first and then deleted.
		getCore().removeScene(child);
		child.delete();
	}

	/** The callback leaves the handler's scenes, so that closing them leaves it alone. */
	public void removeCallback(SceneCallback callback) {
		// The callback is only unlinked and not deleted, so whoever owns it must delete it.
		getCore().removeScene((Scene) callback);
	}

	public void closeAll() {
		disposeCore();
	}

	/** Opens a scene: its widgets are kept under its name. */
	public Scene openScene(SceneInfo info) {
		// The core state is keyed by the scene's name before the view and its widgets are added.
		setCoreState(info.name());
		SceneView view = SceneView.obtain();
		addNode(view);
		open(info);
		// The info is deleted once open has walked it.
		info.delete();
		return view;
	}

	public void showNode(Node node, boolean immediate) {
		// Only a copy is shown, so the caller keeps the node it passed.
		createNode(NodeLoader.copy(node));
	}

	public boolean apply(Node node, boolean immediate) {
		return applyCommand(node, immediate);
	}

	/** Returns the performer of a trigger, made when there is none; it takes the trigger. */
	public Performer getPerformer(Trigger trigger) {
		// The caller hands over the trigger in both cases. Example: a second trigger with the same
		// key is deleted, and the performer made for the first one is returned.
		ResourceStream key = trigger.getKey();
		Performer performer = findPerformer(key);
		key.delete();
		if (performer != null) {
			trigger.delete();
			return performer;
		}
		performer = Performer.obtain(trigger);
		performers.add(performer);
		return performer;
	}

	public Performer findPerformer(ResourceStream key) {
		for (int i = 0; i < performers.size(); i++) {
			Performer performer = (Performer) performers.get(i);
			// A linear scan that returns the first performer whose trigger name equals the key, or
			// null.
			if (key.equals(performer.getDefinition().name())) {
				return performer;
			}
		}
		return null;
	}

	public void removePerformer(Performer performer) {
		// A performer is deleted only if it was tracked, so removing it twice does not release it
		// to the pool twice.
		if (performers.remove(performer)) {
			performer.delete();
		}
	}

	public Profile getProfile() {
		return profile;
	}

	public ResourceStream getHost() {
		return serverHost.copy();
	}

	/** Queues the request path and query to the score server at host. */
	public boolean sendRequest(ResourceStream host, ResourceStream path, ResourceStream query, int mode) {
		// The path and query are joined as they are. For example, "/scores?" and "table=a" give
		// "/scores?table=a". Any nonzero mode sets the flag.
		ResourceStream request = Primitives.concat(path, query);
		boolean sent = queueInput(host, serverPort, request, mode != 0);
		request.delete();
		return sent;
	}

	public void startTransfer() {
		lockInput();
	}

	public void stopTransfer() {
		unlockInput();
	}

	public boolean isTransferActive() {
		return hasInput();
	}

	public boolean isTransferComplete() {
		return isInputReady();
	}

	public ResourceStream takeResponse() {
		return pollInput();
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		super.reuse();
		// Fresh trackers are made on each reuse, after the base state is reset.
		models = ReferenceTracker.obtain();
		performers = ReferenceTracker.obtain();
		emitters = ReferenceTracker.obtain();
		tweens = ReferenceTracker.obtain();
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
		if (profile != null) {
			profile.delete();
			profile = null;
		}
		// The trackers of models and performers delete their contents. Tweens are deleted one by
		// one, and then their tracker is deleted.
		models.deleteAll();
		models.delete();
		performers.deleteAll();
		performers.delete();
		emitters.delete();
		emitters = null;
		for (int i = 0; i < tweens.size(); i++)
			((PooledTween) tweens.get(i)).delete();
		tweens.delete();
		tweens = null;
		// The requester is one of the handler's widgets, so it is only dropped here and not
		// deleted.
		requester = null;
	}
}
