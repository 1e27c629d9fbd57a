/*
 * A pooled, clickable scene widget that turns its active, focused, armed, pressed, hoverable,
 * repeating and disabled flags into a sprite frame and visibility. Each setter returns early when
 * nothing changes and otherwise calls refreshState. That method only records the chosen frame and
 * visibility and marks the button dirty. flush pushes the recorded position, frame, offset and
 * visibility to the sprite, either from update() or before a hit test. Mouse handlers turn primary
 * clicks inside the hit box into press and release, which notify observers and can press another
 * element named in ButtonData. Instances live in a shared ObjectPool: reuse creates the observer
 * tracker, and recycle releases the sprite, sends onRemoved and frees the tracker.
 */
package app.scene;

import app.core.Focusable;
import app.core.Pressable;
import app.core.Renderable;
import app.core.Scene;
import app.core.Tickable;
import engine.scene.base.RecyclableBase;
import app.scene.data.ButtonData;

import neat.codec.Cursor;
import neat.codec.ReferenceTracker;
import neat.dump.SceneNode;
import neat.system.ObjectPool;
import neat.system.graphics.renderer.Sprite;
import neat.system.input.MouseHoverEvent;
import neat.system.input.MouseMoveEvent;
import neat.system.input.MousePressEvent;
import neat.system.input.MouseReleaseEvent;

public class Button extends Widget implements Tickable, Renderable, Pressable, Focusable, PressTarget {

	/**
	 * Created in reuse and set back to null in recycle, so observer methods work only between
	 * those two calls.
	 */
	private ReferenceTracker observers = null;
	private boolean active;
	private boolean focused;
	private boolean armed;
	private boolean pressed;
	private boolean hoverable;
	/**
	 * Loaded from ButtonData.pressDuration on each press and counted down by tick.
	 */
	public int pressTimer;
	private Sprite renderer = null;
	/**
	 * Set whenever recorded sprite state changes and cleared only by flush, which skips all sprite
	 * calls while it is false.
	 */
	private boolean dirty;
	private boolean visible;
	private int frameIndex;
	private int positionX;
	private int positionY;
	/**
	 * Once setPosition is called, attach stops adopting the new sprite's own position.
	 */
	private boolean positionSet;
	private boolean offsetSet;
	private float offsetX;
	private float offsetY;
	public boolean repeating;
	public int repeatCounter;
	/**
	 * Blink phase, toggled by tick while repeating; when true it counts as highlighted in
	 * refreshState.
	 */
	public boolean repeatState;
	public boolean disabled;

	public void addObserver(ButtonListener listener) {
		// A listener already registered is rejected with an exception rather than added twice.
		if (observers.contains(listener)) {
			throw new RuntimeException(strings[0] + listener);
		}
		observers.add(listener);
	}

	public void removeObserver(ButtonListener listener) {
		// Removing a listener that was never added throws.
		if (!observers.remove(listener)) {
			throw new RuntimeException(strings[2] + listener);
		}
	}

	public void setActive(boolean value) {
		if (active == value) {
			return;
		}
		active = value;
		// On deactivation focus is dropped, and a press made while armed is reported to observers
		// as a release. pressed itself stays set, so tick later counts it down and clears it
		// without notifying again.
		if (!value) {
			focused = false;
			if (pressed && armed) {
				Cursor cursor = observers.iterator();
				while (cursor.hasNext()) {
					((ButtonListener) cursor.next()).onReleased(this);
				}
				cursor.delete();
			}
		} else {
			// Activation clears any leftover press.
			pressed = false;
		}
		refreshState();
	}

	public boolean isActive() {
		return active;
	}

	public void setFocused(boolean value) {
		if (focused == value) {
			return;
		}
		focused = value;
		refreshState();
	}

	public void setArmed(boolean value) {
		if (armed == value) {
			return;
		}
		armed = value;
		// Disarming cancels a press silently, with no observer callback, so a later release() does
		// nothing.
		if (!value) {
			pressed = false;
		}
		refreshState();
	}

	public boolean isArmed() {
		return armed;
	}

	public void press() {
		// Ignored while inactive or already pressed, so observers hear one onPressed per press.
		if (!active || pressed) {
			return;
		}
		pressed = true;
		ButtonData data = (ButtonData) getData();
		// tick counts this timer down only for hoverable or inactive buttons; otherwise the press
		// ends through release or disarming.
		pressTimer = data.pressDuration;
		refreshState();
		if (data.pressTarget != null) {
			// The target named in the data is looked up in the scene and pressed only if it
			// implements PressTarget.
			Scene target = scene.findElement(data.pressTarget);
			if (target instanceof PressTarget) {
				((PressTarget) target).press();
			}
		}
		Cursor cursor = observers.iterator();
		while (cursor.hasNext()) {
			((ButtonListener) cursor.next()).onPressed(this);
		}
		cursor.delete();
	}

	public void release() {
		if (!active || !pressed) {
			return;
		}
		pressed = false;
		refreshState();
		ButtonData data = (ButtonData) getData();
		// releaseTarget is also triggered through press(), the only call PressTarget offers here.
		if (data.releaseTarget != null) {
			Scene target = scene.findElement(data.releaseTarget);
			if (target instanceof PressTarget) {
				((PressTarget) target).press();
			}
		}
		Cursor cursor = observers.iterator();
		while (cursor.hasNext()) {
			((ButtonListener) cursor.next()).onReleased(this);
		}
		cursor.delete();
	}

	public boolean isPressed() {
		return pressed;
	}

	public void setHoverable(boolean value) {
		if (hoverable == value) {
			return;
		}
		hoverable = value;
		refreshState();
	}

	public void setRepeating(boolean value) {
		if (repeating == value) {
			return;
		}
		repeating = value;
		// The blink phase restarts matching focus, so a focused button begins in its highlighted
		// phase.
		repeatState = focused;
		repeatCounter = 0;
		refreshState();
	}

	public void setDisabled(boolean value) {
		if (disabled == value) {
			return;
		}
		disabled = value;
		refreshState();
	}

	// Chooses visibility and sprite frame from the button state and the sprite's frame count.
	private void refreshState() {
		ButtonData data = (ButtonData) getData();
		int frameCount = computeFrameCount();
		if (disabled) {
			setVisible(false);
		} else if (frameCount == 4) {
			setVisible(true);
			if (pressed) {
				setFrameIndex(3);
			} else if (active && (armed || focused || repeating && repeatState)) {
				setFrameIndex(2);
			} else if (active) {
				setFrameIndex(1);
			} else {
				setFrameIndex(0);
			}
		} else if (frameCount == 3) {
			// With three frames and frameMode 103, pressed and highlighted share frame 2, and the
			// button is always shown.
			if (data.frameMode == 103) {
				setVisible(true);
				if (pressed || active && (armed || focused || repeating && repeatState)) {
					setFrameIndex(2);
				} else if (active) {
					setFrameIndex(1);
				} else {
					setFrameIndex(0);
				}
			} else if (pressed) {
				setVisible(true);
				setFrameIndex(2);
			} else if (active && (armed || focused || repeating && repeatState)) {
				setVisible(true);
				setFrameIndex(1);
			} else if (data.frameMode == 4) {
				if (active ^ data.invertVisibility) {
					setVisible(true);
					setFrameIndex(0);
				} else {
					setVisible(false);
				}
			} else {
				setVisible(true);
				setFrameIndex(0);
			}
		} else if (frameCount == 2) {
			// With two frames and frameMode 2, frame 1 marks pressed or highlighted and frame 0
			// everything else, always visible.
			if (data.frameMode == 2) {
				setVisible(true);
				if (pressed || active && (armed || focused || repeating && repeatState)) {
					setFrameIndex(1);
				} else {
					setFrameIndex(0);
				}
			} else if (data.frameMode == 103) {
				if (pressed || active && (armed || focused || repeating && repeatState)) {
					setFrameIndex(1);
					setVisible(true);
				} else if (active ^ data.invertVisibility) {
					setVisible(true);
					setFrameIndex(0);
				} else {
					setVisible(false);
				}
			} else if (pressed) {
				setVisible(true);
				setFrameIndex(1);
			} else if (active && (armed || focused || repeating && repeatState)) {
				setVisible(true);
				setFrameIndex(0);
			} else {
				setVisible(false);
			}
		} else if (active && (pressed || armed || focused || repeating && repeatState)) {
			setVisible(true);
		} else {
			setVisible(false);
		}
	}

	private void tick(int elapsed) {
		// The press timeout runs only for hoverable or inactive buttons.
		if (pressed && (hoverable || !active)) {
			pressTimer -= elapsed;
			if (pressTimer <= 0) {
				pressed = false;
				refreshState();
				// Observers hear about a timed-out press only while the button is still active.
				if (active) {
					Cursor cursor = observers.iterator();
					while (cursor.hasNext()) {
						((ButtonListener) cursor.next()).onReleased(this);
					}
					cursor.delete();
				}
			}
		}
		if (repeating) {
			repeatCounter += elapsed;
			ButtonData data = (ButtonData) getData();
			// Each time the counter reaches blinkInterval it restarts at 0, dropping any
			// overshoot. For example, an interval of 500 with the counter at 530 restarts at 0,
			// not 30.
			if (repeatCounter >= data.blinkInterval) {
				repeatCounter = 0;
				repeatState = !repeatState;
				refreshState();
			}
		}
	}

	private void applyStyle() {
		ButtonData data = (ButtonData) getData();
		if (data.sprite != null) {
			attach(data.sprite);
		}
	}

	/**
	 * Replaces any current sprite. The new one starts hidden at frame 0 and marked dirty, so the
	 * next flush pushes the full state.
	 */
	public void attach(SceneNode node) {
		detachRenderer();
		renderer = scene.createSprite(node);
		if (renderer != null && !positionSet) {
			positionX = renderer.getX();
			positionY = renderer.getY();
		}
		frameIndex = 0;
		visible = false;
		dirty = true;
	}

	private void detachRenderer() {
		if (renderer != null) {
			scene.releaseSprite(renderer);
			renderer = null;
		}
		// With no sprite nothing is pending, so dirty is cleared along with visibility and frame.
		dirty = false;
		visible = false;
		frameIndex = 0;
	}

	protected Sprite getRenderer() {
		return renderer;
	}

	public void update(SceneNode node) {
		attach(node);
		refreshState();
	}

	public void refresh() {
		applyStyle();
		refreshState();
	}

	protected void setVisible(boolean value) {
		if (visible == value) {
			return;
		}
		visible = value;
		dirty = true;
	}

	public void setPosition(int newX, int newY) {
		if (positionX == newX && positionY == newY) {
			return;
		}
		positionX = newX;
		positionY = newY;
		positionSet = true;
		dirty = true;
	}

	private void setFrameIndex(int index) {
		if (frameIndex == index) {
			return;
		}
		frameIndex = index;
		dirty = true;
	}

	/**
	 * A sprite with one frame is treated like none, so refreshState only toggles its visibility.
	 */
	private int computeFrameCount() {
		if (renderer == null) {
			return 0;
		}
		if (renderer.getFrameCount() <= 1) {
			return 0;
		}
		return renderer.getFrameCount();
	}

	protected int getFrameIndex() {
		return frameIndex;
	}

	/**
	 * Unlike the other setters there is no equality check, so every call forces a flush.
	 */
	public void setOffset(float x, float y) {
		offsetSet = true;
		offsetX = x;
		offsetY = y;
		dirty = true;
	}

	public void clearOffset() {
		offsetSet = false;
		dirty = true;
	}

	protected void markDirty() {
		dirty = true;
	}

	private void flush() {
		if (renderer != null && dirty) {
			dirty = false;
			renderer.setPosition(positionX, positionY);
			// The frame is set only on multi-frame sprites, matching computeFrameCount.
			if (renderer.getFrameCount() > 1) {
				renderer.setFrame(frameIndex);
			}
			if (offsetSet) {
				renderer.setOffset(offsetX, offsetY);
			} else {
				renderer.clearOffset();
			}
			renderer.setVisible(visible);
			// Hook called after each push to the sprite; the default does nothing.
			onRenderer(renderer);
		}
	}

	public boolean contains(int x, int y) {
		// Flushes first so the hit box uses the sprite's current position; inactive buttons never
		// report a hit.
		flush();
		if (renderer == null) {
			return false;
		}
		if (!active) {
			return false;
		}
		ButtonData data = (ButtonData) getData();
		int left = renderer.getX() + data.hitOffsetX;
		int top = renderer.getY() + data.hitOffsetY;
		int right;
		// A hitWidth or hitHeight of 0 or less falls back to the sprite size. For example, a
		// sprite at x 10 with hitOffsetX 2, hitWidth 0 and width 30 accepts 12 <= x < 42.
		if (data.hitWidth > 0) {
			right = left + data.hitWidth;
		} else {
			right = left + renderer.getWidth();
		}
		int bottom;
		if (data.hitHeight > 0) {
			bottom = top + data.hitHeight;
		} else {
			bottom = top + renderer.getHeight();
		}
		return x >= left && x < right && y >= top && y < bottom;
	}

	protected void onRenderer(Sprite sprite) {
	}

	protected void readAttributes(RecyclableBase attributes) {
		super.readAttributes(attributes);
		// Only ButtonData is accepted; hoverable is the one field copied here.
		if (!(attributes instanceof ButtonData)) {
			throw new RuntimeException(strings[1] + attributes);
		}
		hoverable = ((ButtonData) attributes).hoverable;
	}

	public void reset() {
		applyStyle();
		refreshState();
	}

	public void onTick(int elapsed) {
		tick(elapsed);
	}

	public void update() {
		flush();
	}

	public boolean onMousePressed(MousePressEvent event) {
		if (event.primary && contains(event.x, event.y)) {
			press();
			return true;
		}
		return false;
	}

	public boolean onMouseReleased(MouseReleaseEvent event) {
		if (event.primary && contains(event.x, event.y)) {
			release();
			return true;
		}
		return false;
	}

	public boolean onMouseMoved(MouseMoveEvent event) {
		// Armed follows whether the pointer is inside. Unlike the press handlers, which return
		// true on a hit, this always returns false.
		setArmed(contains(event.x, event.y));
		return false;
	}

	public boolean onMouseHovered(MouseHoverEvent event) {
		setArmed(contains(event.x, event.y));
		return false;
	}

	/**
	 * Created in the static block; getInstance takes a button from it and delete hands it back.
	 */
	private static ObjectPool pool;

	public static Button getInstance() {
		return (Button) pool.obtain();
	}

	public void delete() {
		pool.free(this);
	}

	public void reuse() {
		super.reuse();
		this.observers = ReferenceTracker.obtain();
		active = false;
		focused = false;
		armed = false;
		pressed = false;
		hoverable = false;
		dirty = false;
		// A freshly reused button counts as visible but not dirty, with position -1,-1 until
		// attach adopts the sprite's position.
		visible = true;
		positionSet = false;
		positionX = -1;
		positionY = -1;
		frameIndex = 0;
		offsetSet = false;
		repeating = false;
		disabled = false;
	}

	public void recycle() {
		// The sprite is released before observers get onRemoved, and the tracker is freed
		// afterwards.
		detachRenderer();
		Cursor cursor = observers.iterator();
		while (cursor.hasNext()) {
			((ButtonListener) cursor.next()).onRemoved(this);
		}
		cursor.delete();
		observers.delete();
		observers = null;
		super.recycle();
	}
	
	/**
	 * Message prefixes: index 0 for duplicate observers, 1 for wrong attribute types, 2 for
	 * unknown observers.
	 */
	private static String[] strings;
	
	// Decodes the error message prefixes, then creates the instance pool.
	static {
		String[] strings = new String[3];
		String encrypted;
		encrypted = "";
		char[] decrypted = encrypted.toCharArray();
		{
			for (int i = 0; i < decrypted.length; i++) {
				int key;
				switch (i % 5) {
					case 0:
						key = 3;
						break;
					case 1:
						key = 16;
						break;
					case 2:
						key = 106;
						break;
					case 3:
						key = 90;
						break;
					default:
						key = 89;
						break;
				}
				decrypted[i] ^= key;
			}
			strings[0] = new String(decrypted).intern();
		}
		encrypted = "";
		decrypted = encrypted.toCharArray();
		{
			for (int i = 0; i < decrypted.length; i++) {
				int key;
				switch (i % 5) {
					case 0:
						key = 3;
						break;
					case 1:
						key = 16;
						break;
					case 2:
						key = 106;
						break;
					case 3:
						key = 90;
						break;
					default:
						key = 89;
						break;
				}
				decrypted[i] ^= key;
			}
			strings[1] = new String(decrypted).intern();
		}
		encrypted = "";
		decrypted = encrypted.toCharArray();
		{
			for (int i = 0; i < decrypted.length; i++) {
				int key;
				switch (i % 5) {
					case 0:
						key = 3;
						break;
					case 1:
						key = 16;
						break;
					case 2:
						key = 106;
						break;
					case 3:
						key = 90;
						break;
					default:
						key = 89;
						break;
				}
				decrypted[i] ^= key;
			}
			strings[2] = new String(decrypted).intern();
		}
		Button.strings = strings;
		// The pool is created only after the message strings are ready.
		pool = new ObjectPool(Button.class);
	}
}
