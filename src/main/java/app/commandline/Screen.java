package app.commandline;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;

import app.pool.DisplaySettings;
import app.pool.MenuConfig;
import app.scene.SceneHandler;
import app.ui.text.script.TextSource;
import neat.codec.ResourceStream;
import neat.system.Host;

/**
 * The game-level owner of the widgets (the owner of DialogView and
 * EffectSprite, the host() of ActionWidget, the screen of PagerView): it
 * holds the status panel, the display settings and the score. The program
 * makes one and registers it as a service, where the scene handler finds it.
 */
public class Screen implements Host {
	public static final Object KEY = Screen.class;

	private final Host host;
	private final Frame window;
	private DialogView dialog = null;
	private StatusPanel statusPanel = StatusPanel.obtain();
	private DisplaySettings displaySettings = DisplaySettings.obtain();
	private int score;

	public Screen(Host host, Frame window) {
		this.host = host;
		this.window = window;
	}

	public Object getSystem(int id) {
		return host.getSystem(id);
	}

	public void post(Object event) {
		host.post(event);
	}

	public Host getService(Object key) {
		return host.getService(key);
	}

	/** Makes the dialog of config, drawn through host, and shows script in it. */
	public DialogView openDialog(SceneHandler host, MenuConfig config, TextSource script) {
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

	/** Closes the help bubble of the action widget, which is not in the build yet. */
	public void closeHelp() {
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
		if (window == null || GraphicsEnvironment.isHeadless())
			return;
		GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
				.setFullScreenWindow(displaySettings.fullScreen ? window : null);
	}

	public int getScore() {
		return score;
	}

	public boolean isFadeEnabled() {
		return true;
	}
}
