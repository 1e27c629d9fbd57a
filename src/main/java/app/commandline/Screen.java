package app.commandline;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;

import app.pool.ActionConfig;
import app.pool.DisplaySettings;
import app.pool.MenuConfig;
import app.pool.PooledMetrics;
import app.pool.ShadowLayout;
import app.bingo.EffectSpec;
import app.scene.Cursor;
import app.scene.SceneHandler;
import app.ui.text.script.TextSource;
import neat.codec.PooledHashtable;
import neat.codec.ResourceStream;
import neat.system.Host;
import neat.system.Service;

/**
 * The game-level owner of the widgets (the owner of DialogView and
 * EffectSprite, the host() of ActionWidget, the screen of PagerView): it
 * holds the status panel, the display settings and the score. The program
 * makes one and registers it as a service, where the scene handler finds it.
 */
public class Screen extends Service {
	/**
	 * The class object is the service key; the program registers the Screen under it.
	 */
	public static final Object KEY = Screen.class;

	private final Frame window;
	private DialogView dialog = null;
	/**
	 * One status panel and one settings object are made with each Screen.
	 */
	private StatusPanel statusPanel = StatusPanel.obtain();
	private DisplaySettings displaySettings = DisplaySettings.obtain();
	private int score;
	private ActionWidget actionWidget = null;
	private EffectSprite effect = null;
	private PooledHashtable players = PooledHashtable.obtain();
	private EffectSpec game = null;
	private Board board = null;
	private PagerView pager = null;
	private int stateCode = -1;

	public Screen(Host host, Frame window) {
		super(host);
		this.window = window;
	}

	/** Makes the dialog of config, drawn through host, and shows script in it. */
	public DialogView openDialog(SceneHandler host, MenuConfig config, TextSource script) {
		// Host and owner are set before the model is read and the dialog started.
		dialog = DialogView.obtain();
		dialog.setScene(host, this);
		dialog.bindModel(config);
		dialog.start();
		dialog.showMenu(script);
		dialog.show();
		return dialog;
	}

	public DialogView getDialog() {
		return dialog;
	}

	/** Makes the help bubbles of config, drawn through host, and enables them. */
	public ActionWidget openHelp(SceneHandler host, ActionConfig config) {
		actionWidget = ActionWidget.acquire();
		actionWidget.setScene(host, this);
		actionWidget.readAttributes(config);
		actionWidget.load();
		actionWidget.setEnabled(true);
		return actionWidget;
	}

	public ActionWidget getActionWidget() {
		return actionWidget;
	}

	/** Makes the effect sprite of data, drawn through host, and shows it. */
	public EffectSprite openEffect(SceneHandler host, PooledMetrics data) {
		// data's scene must be an EffectSprite, or the cast throws ClassCastException.
		effect = (EffectSprite) data.getScene();
		effect.setScene(host, this);
		effect.setData(data);
		effect.register();
		effect.setVisible(true);
		return effect;
	}

	public EffectSprite getEffect() {
		return effect;
	}

	/** The sound player of a sound name. */
	public Cursor getPlayer(ResourceStream name) {
		// One player per sound name, made on first use and kept after that.
		Cursor player = (Cursor) players.get(name);
		if (player == null) {
			player = Cursor.obtain();
			// The table's key is name.copy(), not the caller's stream.
			players.put(name.copy(), player);
		}
		return player;
	}

	public boolean particlesEnabled() {
		return true;
	}

	public boolean canFade() {
		// Follows isFadeEnabled, which always returns true here.
		return isFadeEnabled();
	}

	public boolean isPrimaryAllowed() {
		return true;
	}

	public boolean isSecondaryAllowed() {
		return true;
	}

	public boolean isTertiaryAllowed() {
		return true;
	}

	/** No listener of the help events is in the build. */
	public void fireEvent(ResourceStream event) {
	}

	public void invalidate() {
	}

	/** The scene is painted every frame. */
	public void requestRedraw() {
	}

	public boolean isInstant() {
		return true;
	}

	/** No sound player is in the build yet. */
	public void playSound(ResourceStream name) {
	}

	public void onInputOpened() {
	}

	public void onInputClosed() {
	}

	public boolean isQuitting() {
		return false;
	}

	public StatusPanel getStatusPanel() {
		return statusPanel;
	}

	public DisplaySettings getDisplaySettings() {
		return displaySettings;
	}

	/** Shows the window on the whole screen or back in its frame. */
	public void applyDisplaySettings() {
		// Does nothing without a window or in a headless environment.
		if (window == null || GraphicsEnvironment.isHeadless())
			return;
		// Passing null leaves full-screen mode.
		GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
				.setFullScreenWindow(displaySettings.fullScreen ? window : null);
	}

	public int getScore() {
		return score;
	}

	public boolean isFadeEnabled() {
		return true;
	}

	/** The bingo game, whose win label the pager's hints are shown in. */
	public EffectSpec getGame() {
		return game;
	}

	public void setGame(EffectSpec game) {
		this.game = game;
	}

	public Board getBoard() {
		return board;
	}

	public void setBoard(Board board) {
		this.board = board;
	}

	/** Makes the pager of layout, drawn through host, over the board. */
	public PagerView openPager(SceneHandler host, ShadowLayout layout) {
		// The layout's handle must be a PagerView, or the cast throws ClassCastException.
		pager = (PagerView) layout.createHandle();
		pager.setScene(host, this);
		pager.bindModel(layout);
		return pager;
	}

	public PagerView getPager() {
		return pager;
	}

	/** No theme animation is in the build. */
	public Theme getTheme() {
		return null;
	}

	public boolean isBusy() {
		return false;
	}

	public int getCursorX() {
		return 0;
	}

	public int getCursorY() {
		return 0;
	}

	/** The cells name no slots here. */
	public int getSlotState(int index) {
		return 0;
	}

	/**
	 * A new stream on each call, holding the slot's decimal digits: 7 gives "7".
	 */
	public ResourceStream textAt(int slot) {
		return ResourceStream.fromString(String.valueOf(slot));
	}

	/** The pager's state code, pageState<<24 | mask; -1 when none is kept. */
	public int readState() {
		// pageState 2 with mask 5 gives 2 << 24 | 5 = 33554437.
		return stateCode;
	}

	/**
	 * Stored as given, with no check.
	 */
	public void setStateCode(int code) {
		stateCode = code;
	}

	/** The state is kept in memory only. */
	public void flushStateFlag(boolean flush) {
	}
}
