/*
 * Pooled model of a dialog. It holds frame and sprite maps, three font sheets, a default style, a
 * click sound, and title and item text shadows with offsets and a fade. It also holds the sprite
 * sets, with their offsets, for inputs, buttons, check and radio marks and slider arrows. recycle
 * deletes each non-null reference in one pass, then clears references and offsets.
 */
package app.pool;

import engine.scene.base.RecyclableBase;
import neat.codec.ResourceStream;
import neat.dump.IndexedNode;
import neat.dump.Node;
import neat.dump.SceneNode;
import neat.system.Deletable;
import neat.system.ObjectPool;

/**
 * The model of a DialogView: its frames by name, font sheets, named sprites,
 * the button, input and mark sprites of the items and the text shadows.
 */
public class MenuConfig extends RecyclableBase {
	private static ObjectPool pool = new ObjectPool(MenuConfig.class);

	public IndexedNode frames = null;
	public IndexedNode sprites = null;
	public ResourceStream normalSheet = null;
	public ResourceStream hoverSheet = null;
	public ResourceStream pressedSheet = null;
	public ResourceStream defaultStyle = null;
	public ResourceStream clickSound = null;
	public ResourceStream titleShadow = null;
	public int titleShadowX;
	public int titleShadowY;
	public float titleShadowFade;
	public ResourceStream itemShadow = null;
	public int itemShadowX;
	public int itemShadowY;
	public float itemShadowFade;
	public SceneNode inputBody = null;
	public SceneNode inputEnd = null;
	public SceneNode inputEndShade = null;
	public SceneNode inputUnderline = null;
	public int inputOffsetX;
	public int inputOffsetY;
	public SceneNode buttonBody = null;
	public SceneNode buttonEnd = null;
	public SceneNode buttonEndShade = null;
	public SceneNode buttonUnderline = null;
	public int buttonOffsetX;
	public int buttonOffsetY;
	public SceneNode checkMark = null;
	public int checkMarkX;
	public int checkMarkY;
	public SceneNode radioMark = null;
	public int radioMarkX;
	public int radioMarkY;
	public SceneNode sliderLeft = null;
	public SceneNode sliderRight = null;
	public int sliderArrowX;
	public int sliderArrowY;

	public static Node newShadow() {
		return (Node) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	/**
	 * Both fades start at 1.0 instead of Java's default of 0, and recycle does not touch them, so
	 * this is where they are reset.
	 */
	public void reuse() {
		super.reuse();
		titleShadowFade = 1.0f;
		itemShadowFade = 1.0f;
	}

	public void recycle() {
		// All 21 reference fields are listed, typed as Deletable so index maps, streams and scene
		// nodes share one loop. A new reference field left out of this array and the nulling lines
		// would not be deleted.
		Deletable[] members = { frames, sprites, normalSheet, hoverSheet, pressedSheet, defaultStyle, clickSound, titleShadow,
				itemShadow, inputBody, inputEnd, inputEndShade, inputUnderline, buttonBody, buttonEnd, buttonEndShade,
				buttonUnderline, checkMark, radioMark, sliderLeft, sliderRight };
		for (int i = 0; i < members.length; i++)
			if (members[i] != null)
				members[i].delete();
		frames = sprites = null;
		normalSheet = hoverSheet = pressedSheet = defaultStyle = clickSound = titleShadow = itemShadow = null;
		inputBody = inputEnd = inputEndShade = inputUnderline = buttonBody = buttonEnd = buttonEndShade = buttonUnderline = null;
		checkMark = radioMark = sliderLeft = sliderRight = null;
		// Offsets return to 0 here, while the two fades are left for reuse to set.
		titleShadowX = titleShadowY = itemShadowX = itemShadowY = inputOffsetX = inputOffsetY = 0;
		buttonOffsetX = buttonOffsetY = checkMarkX = checkMarkY = radioMarkX = radioMarkY = sliderArrowX = sliderArrowY = 0;
		super.recycle();
	}
}
