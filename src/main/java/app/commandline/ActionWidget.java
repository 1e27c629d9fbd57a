package app.commandline;

import app.pool.ActionConfig;
import app.pool.ShadowGrid;
import app.pool.ShadowRange;
import engine.core.HoverTarget;
import engine.core.Loadable;
import engine.core.PointerTarget;
import engine.core.Resettable;
import app.core.Scene;
import engine.core.TickTarget;
import app.scene.Button;
import app.scene.ButtonListener;
import app.scene.data.ButtonData;
import app.ui.text.script.TextSource;
import engine.scene.base.RecyclableBase;
import app.ui.text.SpriteSheet;
import app.ui.text.TextWidget;
import neat.codec.Cursor;
import neat.codec.ReferenceTracker;
import neat.codec.ResourceStream;
import neat.dump.Node;
import neat.dump.SceneNode;
import neat.system.ObjectPool;
import neat.system.audio.PooledInputEvent;
import neat.system.audio.PooledMouseEvent;
import neat.system.audio.PooledMouseEventB;
import neat.system.audio.PooledMouseEventC;
import neat.system.graphics.renderer.Rect;
import neat.system.graphics.renderer.Sprite;
import neat.system.graphics.renderer.Viewport;

// Widget that shows help bubbles while pressed, on long hover, or when idle
public class ActionWidget extends Poolable implements PointerTarget, HoverTarget, TickTarget, Resettable, Loadable, ButtonListener
{
	private SpriteSheet bitmapLoader = null;
	private boolean pressed; // active
	private boolean disposed; // set while recycling
	private boolean enabled;
	private HelpWindow session = null; // help view session
	private TextWidget overlay = null; // text overlay of the bubble
	private boolean keepOpen; // keep flag passed when opening
	private Sprite frontLayer = null, backLayer = null; // margin parts
	private ReferenceTracker spriteList = null; // sprite parts
	private Sprite badgeLayer = null; // end part
	private ResourceStream tipEntity = null; // handle of the bubble button
	private boolean pendingClose; // bubble button done -> close
	private int offsetX, offsetY; // display offset
	private float alpha; // display opacity
	private Rect bounds = null; // content bounds
	private boolean reservedLayout; // laid out from the reserved grid
	private boolean longPressing, longPressFired; // active, fired
	private ResourceStream hotItem = null; // target action range
	private int hotX, hotY; // target range origin
	private int lastX, lastY; // last pointer position
	private int pressTime; // time spent over the same position
	private boolean idleArmed; // armed by showing from idle
	private int idleTime; // time spent idle
	private int lastIndex; // last idle-shown range index

	static private String[] strings = { "", "", "", "", "", "" };
	static private Class classCache;
	static private ObjectPool pool = new ObjectPool(ActionWidget.class);

	/** Load resources from the configuration. */
	public void load()
	{
		unload();
		ActionConfig config = (ActionConfig)config();
		if (config.sheetName != null)
		{
			bitmapLoader = host.loadSheet(config.sheetName);
			if (bitmapLoader == null)
				throw new RuntimeException(((strings[0])) + config.sheetName);
		}
		host().invalidate();
	}

	/** Release all resources. */
	public void unload()
	{
		closeSession();
		clearHot();
		resetAll();
		if (bitmapLoader != null)
		{
			host.releaseSheet(bitmapLoader);
			bitmapLoader = null;
		}
	}

	// Select the given item on the sheet
	void selectFont(ResourceStream item)
	{	
		bitmapLoader.select(host, item);
	}

	// Select the configured default item on the sheet
	void selectDefaultFont()
	{
		ActionConfig config = (ActionConfig)config();
		bitmapLoader.select(host, config.releaseFrame);
	}

	/** Mark the widget as pressed. */
	public void press()
	{
		if (pressed)
			return;
		pressed = true;
		refresh();
	}

	/** Mark the widget as released. */
	public void release()
	{
		if (!pressed)
			return;
		pressed = false;
		refresh();
	}

	/** Return true if the widget is pressed or forced open. */
	public boolean isActive()
	{
		if ((session != null) && session.isHelpForced())
			return true;

		// While not recycling, a shown dialog suppresses the widget
		if (!disposed)
		{
			DialogView dialog = host().getDialog();
			if ((dialog != null) && dialog.isShown())
				return false;
		}
		return pressed;
	}

	/** Enable or disable the action. */
	public void setEnabled(boolean enabled)
	{
		if (this.enabled != enabled)
		{
			this.enabled = enabled;
			if (!this.enabled)
				closeSession();
			else
				refresh();
		}
	}

	// Rebuild the visuals for the current state
	private void refresh()
	{
		updateVisual();
	}

	/** Open a help item by a handle. */
	public HelpWindow openItem(ResourceStream item, boolean keep)
	{
		if (item == null)
			return null;
		ActionConfig config = (ActionConfig)config();
		if (config.nodeMap == null)
			return null;
		SceneNode node = (SceneNode)config.nodeMap.get(item);
		if (node == null)
			return null;
		return openEntity(node, keep);
	}

	/** Open a help item from a scene node. */
	public HelpWindow openEntity(SceneNode sceneNode, boolean keep)
	{
		if (sceneNode == null)
			return null;
		Node node = sceneNode.getNode();
		if (!(node instanceof TextSource))
			throw new RuntimeException(((strings[2])) + node);
		return openSession((TextSource)node, keep);
	}

	/** Open a help session with the given texture, unless one is already open. */
	public HelpWindow openSession(TextSource object, boolean keep)
	{
		if (session != null)
		{
			object.delete();
			return null;
		}
		session = HelpWindow.create(this);
		keepOpen = keep;
		session.setScript(object);
		object.delete();
		session.setRunning(true);
		session.setVisible(true);
		return session;
	}

	/** Close a current help session, if any. */
	public void closeSession()
	{
		if (session != null)
		{
			session.delete();
			session = null;
			updateVisual();
		}
		cancelLongPress();
		resetIdle();
	}

	/** Return true if a session is active. */
	public boolean hasSession()
	{
		return (session != null);
	}

	/** Return true if the action is active and has a showing session. */
	public boolean isShowing()
	{
		if (isActive() && (session != null))
			return session.isHelpActive();
		return false;
	}

	private void advanceSession(int ticks)
	{
		if (session != null)
		{
			session.advance(ticks);
			if (!isShowing())
			{
				closeSession();
				return;
			}
		}
		if (pendingClose)
		{
			pendingClose = false;
			if (isShowing())
				closeSession();
		}
	}

	// Rebuild all parts of the bubble for the current session
	void updateVisual()
	{
		clearSprites();

		if (!isShowing() || !enabled)
			return;

		// Try the bubble layout first, then the reserved one
		boolean linked = false;
		ResourceStream showItem = session.getHelpBubble();
		if ((showItem != null) && layoutItem(showItem))
		{
			linked = true;

			// Drop the layout if it leaves the viewport
			Viewport viewport = host.getViewport();
			if ((viewport != null) && ((bounds.x < viewport.getX()) || (bounds.y < viewport.getY()) || (bounds.x + bounds.getWidth() > viewport.getX() + viewport.getWidth()) || (bounds.y + bounds.getHeight() > viewport.getY() + viewport.getHeight())))
			{
				linked = false;
				clearSprites();
			}
		}
		if (!linked)
		{
			ResourceStream reservedItem = session.getHelpReserved();
			if ((reservedItem != null) && layoutItem(reservedItem))
				linked = reservedLayout = true;
		}

		// Place and compute dialog bounds
		if (linked)
			updateLayout();
	}

	// Release all parts owned by the bubble
	private void clearSprites()
	{
		if (frontLayer != null)
		{
			host.releaseSprite(frontLayer);
			frontLayer = null;
		}
		if (backLayer != null)
		{
			host.releaseSprite(backLayer);
			backLayer = null;
		}
		if (spriteList != null)
		{
			Cursor cursor = spriteList.cursor();
			while (cursor.hasNext())
				host.releaseSprite(((Sprite)cursor.next()));
			cursor.delete();
			spriteList.delete();
			spriteList = null;
		}
		if (badgeLayer != null)
		{
			host.releaseSprite(badgeLayer);
			badgeLayer = null;
		}
		if (tipEntity != null)
		{
			Button button = (Button)host.findEntity(tipEntity);
			if (button != null)
				host.removeEntity(button);
			else
			{
				tipEntity.delete();
				tipEntity = null;
			}
		}
		if (bounds != null)
		{
			bounds.delete();
			bounds = null;
		}
		if (overlay != null)
		{
			bitmapLoader.release(host, overlay);
			overlay = null;
		}
		offsetX = 0;
		offsetY = 0;
		alpha = 1.0f;
		reservedLayout = false;
	}

	private boolean layoutItem(ResourceStream item)
	{
		// Get session info
		ResourceStream showFile = session.getShowFile();
		int size = session.getHelpSize();
		int baseX = session.getHelpX();
		int baseY = session.getHelpY();

		// Get the associated grid
		ActionConfig config = (ActionConfig)config();
		ShadowGrid grid = (ShadowGrid)config.gridMap.get(item);
		if (grid == null)
			return false;

		// Parts may be laid out along one axis only
		if ((grid.rowStart != 0) && (grid.columnStart != 0))
			throw new RuntimeException(((strings[3])) + grid);

		bounds = Rect.obtain();

		// Place each part
		if (grid.marginHandle != null)
		{
			frontLayer = host.createSprite(grid.marginHandle);
			if (frontLayer != null)
			{
				frontLayer.setPosition(baseX + grid.marginStart, baseY + grid.marginEnd);
				frontLayer.setVisible(true);
				Rect rect = Rect.obtain();
				rect.set(frontLayer.getX(), frontLayer.getY(), frontLayer.getWidth(), frontLayer.getHeight());
				bounds.union(rect);
				rect.delete();
			}
		}
		if (grid.headerHandle != null)
		{
			backLayer = host.createSprite(grid.headerHandle
					);
			if (backLayer != null)
			{
				backLayer.setPosition(baseX + grid.rowSpan, baseY + grid.columnSpan);
				backLayer.setVisible(true);
				Rect rect = Rect.obtain();
				rect.set(backLayer.getX(), backLayer.getY(), backLayer.getWidth(), backLayer.getHeight());
				bounds.union(rect);
				rect.delete();
			}
		}
		int shiftX = 0;
		int shiftY = 0;
		if (grid.cellHandle != null)
		{
			spriteList = ReferenceTracker.obtain();
			for (int index = 0; index < size; ++index)
			{
				Sprite cell = host.createSprite(grid.cellHandle);
				if (cell != null)
				{
					cell.setPosition(baseX + grid.gapStart + shiftX, baseY + grid.gapEnd + shiftY);
					cell.setVisible(true);
					Rect rect = Rect.obtain();
					rect.set(cell.getX(), cell.getY(), cell.getWidth(), cell.getHeight());
					bounds.union(rect);
					rect.delete();
					shiftX -= cell.getWidth() * grid.rowStart;
					shiftY -= cell.getHeight() * grid.columnStart;
					spriteList.add(cell);
				}
			}
		}
		if (grid.gapHandle != null)
		{
			badgeLayer = host.createSprite(grid.gapHandle);
			if (badgeLayer != null)
			{
				badgeLayer.setPosition(baseX + grid.padStart + shiftX, baseY + grid.padEnd + shiftY);
				badgeLayer.setVisible(true);
				Rect rect = Rect.obtain();
				rect.set(badgeLayer.getX(), badgeLayer.getY(), badgeLayer.getWidth(), badgeLayer.getHeight());
				bounds.union(rect);
				rect.delete();
			}
		}
		if (grid.footerHandle != null)
		{
			Node node = grid.footerHandle.getNode();
			if (!(node instanceof ButtonData))
				throw new RuntimeException(((strings[4])) + node);
			tipEntity = node.name().copy();
			Button button = (Button)host.createEntity((ButtonData)node);
			if (button != null)
			{
				button.addObserver(this);
				button.setActive(true);
				if (grid.visible)
				{
					button.setPosition(baseX + (grid.widthHint) + shiftX, baseY + (grid.heightHint) + shiftY);
				}
				else
				{
					button.setPosition(baseX + (grid.widthHint), baseY + (grid.heightHint));
				}
			}
		}

		if (showFile != null)
		{
			ResourceStream font = session.getFont();
			if (font == null)
				selectDefaultFont();
			else
				selectFont(font);

			// Create the text overlay, extended by the parts' shift
			int insetX = baseX + grid.insetStart;
			int insetY = baseY + grid.insetEnd;
			int offsetW = grid.offsetStart, width;
			if (shiftX >= 0)
				width = offsetW + shiftX;
			else // negative shift moves the origin
			{
				width = offsetW + -shiftX;
				insetX += shiftX;
			}
			int offsetH = grid.offsetEnd, height;
			if (shiftY >= 0)
				height = offsetH + shiftY;
			else // negative shift moves the origin
			{
				height = offsetH + -shiftY;
				insetY += shiftY;
			}
			if (overlay != null)
				bitmapLoader.release(host, overlay);
			overlay = bitmapLoader.createText(host);
			overlay.setPosition(host, insetX, insetY);
			overlay.setBounds(host, insetX, insetY, width, height);
			overlay.setText(host, showFile);
			overlay.layout(host);
			overlay.setOptions(host, true, true);
			overlay.setVisible(host, true);
			bounds.union(overlay.getBounds());
		}

		// Trigger dialog opening event
		if (config.openEvent != null)
			host().fireEvent(config.openEvent);

		return true;
	}

	void updateLayout()
	{
		if (!isShowing())
			return;

		// Get session info
		ActionConfig config = (ActionConfig)config();
		int baseX = session.getHelpX();
		int baseY = session.getHelpY();

		// Get the associated grid
		ResourceStream item = reservedLayout ? session.getHelpReserved() : session.getHelpBubble();
		if ((item == null) || (bounds == null))
			return;
		ShadowGrid grid = (ShadowGrid)config.gridMap.get(item);
		if (grid == null)
			return;

		// Compute offset for sliding
		int shiftX = 0;
		int shiftY = 0;
		if (session.isScrolling())
		{
			Viewport viewport = host.getViewport();
			if (viewport != null)
			{
				Rect rect = viewport.getRect();

				// Flip animation sense if needed, clamp to valid range
				float progress = session.getScrollPos();
				if (session.isScrollIn())
					progress = 1.0f - progress;
				if (progress < 0.0f)
					progress = 0.0f;
				else if (progress > 1.0f)
					progress = 1.0f;

				// Compute slide target outside the viewport
				int targetX = baseX;
				if (grid.rowStart > 0)
					targetX = rect.getX() - (bounds.getX() + bounds.getWidth() - baseX);
				else if (grid.rowStart < 0)
					targetX = rect.getX() + rect.getWidth() - (bounds.getX() - baseX);
				int targetY = baseY;
				if (grid.columnStart > 0)
					targetY = rect.getY() - (bounds.getY() + bounds.getHeight() - baseY);
				else if (grid.columnStart < 0)
					targetY = rect.getY() + rect.getHeight() - (bounds.getY() - baseY);

				// Interpolate towards the target
				shiftX = (int)((targetX - baseX) * progress);
				shiftY = (int)((targetY - baseY) * progress);
			}
		}

		// Move all parts by the change in slide offset
		if ((offsetX != shiftX) || (offsetY != shiftY))
		{
			int deltaX = shiftX - offsetX;
			int deltaY = shiftY - offsetY;
			if (frontLayer != null)
				frontLayer.setPosition(frontLayer.getX() + deltaX, frontLayer.getY() + deltaY);
			if (backLayer != null)
				backLayer.setPosition(backLayer.getX() + deltaX, backLayer.getY() + deltaY);
			if (spriteList != null)
			{
				Cursor cursor = spriteList.cursor();
				while (cursor.hasNext())
				{
					Sprite cell = (Sprite)cursor.next();
					cell.setPosition(cell.getX() + deltaX, cell.getY() + deltaY);
				}
				cursor.delete();
			}
			if (badgeLayer != null)
				badgeLayer.setPosition(badgeLayer.getX() + deltaX, badgeLayer.getY() + deltaY);
			if (overlay != null)
				overlay.moveBy(host, deltaX, deltaY);
			offsetX = shiftX;
			offsetY = shiftY;
		}

		// Compute the fade level if animating
		float fade = 1.0f;
		if (session.isFading())
		{
			fade = session.getFadeProgress();
			if (!session.isFadeIn())
				fade = 1.0f - fade;
			if (fade < 0.0f)
				fade = 0.0f;
			else if (fade > 1.0f)
				fade = 1.0f;
		}

		// Apply the fade to all parts
		if (host().canFade() && (alpha != fade))
		{
			alpha = fade;
			if (frontLayer != null)
				frontLayer.setAlpha(alpha, 1.0f - alpha);
			if (backLayer != null)
				backLayer.setAlpha(alpha, 1.0f - alpha);
			if (spriteList != null)
			{
				Cursor cursor = spriteList.cursor();
				while (cursor.hasNext())
					((Sprite)cursor.next()).setAlpha(alpha, 1.0f - alpha);
				cursor.delete();
			}
			if (badgeLayer != null)
				badgeLayer.setAlpha(alpha, 1.0f - alpha);
			float tipAlpha = alpha;
			if (tipAlpha < 1.0f)
			{
				tipAlpha = 1.0f - (1.0f - tipAlpha) * 2;
				if (tipAlpha < 0.0f)
					tipAlpha = 0.0f;
			}
			if (overlay != null)
				overlay.setAlpha(host, tipAlpha, 1.0f - tipAlpha);
			if (tipEntity != null)
			{
				Button button = (Button)host.findEntity(tipEntity);
				if (button != null)
					button.setOffset(tipAlpha, 1.0f - tipAlpha);
			}
		}
	}

	// Pass hover state to the session
	private void onHover(boolean hovered)
	{
		if (session != null)
			session.tryInteract(hovered);
	}

	private boolean hitTest(int x, int y)
	{
		if (!isShowing())
			return false;
		if (bounds == null)
			return false;
		if (!bounds.isValid())
			return false;
		int left = bounds.getX(), top = bounds.getY();
		int right = left + bounds.getWidth(), bottom = top + bounds.getHeight();
		if ((x < left) || (y < top) || (x >= right) || (y >= bottom))
			return false;
		return true;
	}

	// Update the text overlay
	private void tickOverlay()
	{
		if (overlay != null)
			overlay.update(host);
	}

	// End a long press, firing the close event if it was active
	private void cancelLongPress()
	{
		if (longPressing)
		{
			longPressFired = true;
			ActionConfig config = (ActionConfig)config();
			host().fireEvent(config.closeEvent);
		}
		longPressing = false;
		pressTime = 0;
	}

	// Release the hot range item
	private void clearHot()
	{
		if (hotItem != null)
		{
			hotItem.delete();
			hotItem = null;
		}
		hotX = -1;
		hotY = -1;
	}

	private ShadowRange currentHot()
	{
		ActionConfig config = (ActionConfig)config();
		if (config.rangeMap == null)
			return null;

		// Return the hot range if it still exists
		if (hotItem != null)
		{
			ShadowRange range = (ShadowRange)config.rangeMap.get(hotItem);
			if (range != null)
				return range;
		}

		// Otherwise end the long press
		this.cancelLongPress();
		return null;
	}

	// Track the pointer and end the long press when it leaves the hot range
	private void onPointerMove(int x, int y)
	{
		boolean moved = !((x == lastX) && (y == lastY));
		if (moved)
		{
			lastX = x;
			lastY = y;
		}
		if (!enabled)
			return;

		if (longPressing)
		{
			if (!hasSession())
			{
				cancelLongPress();
				return;
			}
			if (moved)
			{
				ShadowRange range = currentHot();
				if (range != null)
				{
					// Outside both the range and the bubble, dismiss if the session allows
					if (((x < hotX) || (y < hotY) || (x >= hotX + range.startOffset)
							|| (y >= hotY + range.endOffset)) && !hitTest(x, y)
							&& session.tryInteract(false))
					{
						cancelLongPress();
					}
				}
			}
		}
		else if (moved)
		{
			pressTime = 0;
			longPressFired = false;
		}
	}

	private void accumulatePress(int ticks)
	{
		if (longPressing || longPressFired)
			return;
		pressTime += ticks;

		ActionConfig config = (ActionConfig)config();
		if (!hasSession() && (pressTime >= config.longPressDelay))
		{
			clearHot();
			if (isActive() && (config.rangeMap != null))
			{
				// Look for a fixed range under the pointer
				if (hotItem == null)
				{
					Cursor cursor = config.rangeMap.values();
					while (cursor.hasNext())
					{
						ShadowRange range = (ShadowRange)cursor.next();
						if ((range.startIndex < 0) || (range.endIndex < 0))
							continue;
				
						if ((lastX >= range.startIndex) && (lastY >= range.endIndex) && (lastX < range.startIndex + range.startOffset) && (lastY < range.endIndex + range.endOffset))
						{
							boolean allowed = false;
							switch (range.anchorIndex)
							{
								case -1:
									allowed = true;
									break;
								case 0:
									allowed = host().isPrimaryAllowed();
									break;
								case 1:
									allowed = host().isSecondaryAllowed();
									break;
								case 2:
									allowed = host().isTertiaryAllowed();
									break;
								default:
									break;
							}
							if (allowed)
							{
								hotItem = config.rangeMap.keyAt(cursor.index()).copy();
								hotX = range.startIndex;
								hotY = range.endIndex;
								break;
							}
						}
					}
					cursor.delete();
				}

				// Otherwise look for an element under the pointer
				if (hotItem == null)
				{
					// Go through elements in the scene, selecting the first hit
					Cursor cursor = host.elements();
					while (cursor.hasNext())
					{
						Scene sceneItem = (Scene)cursor.next();
						if (!(sceneItem instanceof CommandLineElement))
							continue;
						CommandLineElement element = (CommandLineElement)sceneItem;
						ResourceStream item = element.getLabel();
						if (item == null)
							continue;
						ShadowRange range = (ShadowRange)config.rangeMap.get(item);
						if (range == null)
							continue;
	
						// Negative origins center the range on the element
						int startX = range.startIndex;
						if (startX < 0)
							startX = element.getX() + element.getWidth() / 2 - range.startOffset / 2;
						int startY = range.endIndex;
						if (startY < 0)
							startY = element.getY() + element.getHeight() / 2 - range.endOffset / 2;

						if ((lastX >= startX) && (lastY >= startY) && (lastX < startX + range.startOffset) && (lastY < startY + range.endOffset))
						{
							hotItem = item.copy();
							hotX = startX;
							hotY = startY;
							break;
						}
					}
					cursor.delete();
				}
			}
			// Open help for the hot range, if any
			ShadowRange range = currentHot();
			if (range != null)
			{
				HelpWindow window = openEntity(range.rangeHandle, true);
				if (window != null)
				{
					longPressing = true;
					window.setHelpPosition(lastX, lastY);
				}
			}
		}
	}

	private void resetIdle()
	{
		idleArmed = false;
		idleTime = 0;
	}

	private void resetAll()
	{
		resetIdle();
		lastIndex = (-1);
	}

	private void tickIdle(int ticks)
	{
		if (idleArmed || hasSession())
		{
			idleTime = 0;
			return;
		}
		idleTime += ticks;
		ActionConfig config = (ActionConfig)config();
		if ((config.rangeList != null) && (idleTime >= config.idleDelay))
		{
			idleTime = 0;

			// Pick a random range, avoiding an immediate repeat
			int count = config.rangeList.size();
			int index = host.random(count);
			if (index == lastIndex)
			{
				if (++index >= count)
					index = 0;
			}
			ShadowRange range = (ShadowRange)config.rangeList.valueAt(index);

			// Skip over not allowed classes
			boolean allowed = false;
			switch (range.anchorIndex)
			{
				case -1:
					allowed = true;
					break;
				case 0:
					allowed = host().isPrimaryAllowed();
					break;
				case 1:
					allowed = host().isSecondaryAllowed();
					break;
				case 2:
					allowed = host().isTertiaryAllowed();
					break;
				default:
					break;
			}
			if (!allowed)
				return;

			// Skip ranges without a key
			if (config.rangeList.keyAt(index) == null)
				return;

			HelpWindow window = openEntity(range.rangeHandle, true);
			if (window != null)
			{
				idleArmed = true;
				lastIndex = index;
			}
		}
	}

	protected void readAttributes(RecyclableBase attributes)
	{
		super.readAttributes(attributes);
		if (!(attributes instanceof ActionConfig))
			throw new RuntimeException(((strings[1])) + attributes);

		return;
	}

	public void reload()
	{
		load();
	}

	public void render()
	{
		tickOverlay();
	}

	public void onTick(int ticks)
	{
		advanceSession(ticks);
		accumulatePress(ticks);
		tickIdle(ticks);
	}

	public boolean onPointerDown(PooledInputEvent event)
	{
		onPointerMove(event.x, event.y);
		if (isShowing())
		{
			if (hitTest(event.x, event.y))
			{
				if (tipEntity != null)
				{
					Button button = (Button)host.findEntity(tipEntity);
					if (button != null)
						button.press();
				}
				return true;
			}
		}
		return false;
	}

	public boolean onPointerDrag(PooledMouseEvent event)
	{
		onPointerMove(event.x, event.y);
		if (isShowing())
		{
			boolean inside = hitTest(event.x, event.y);
			onHover(inside);
			if (inside)
			{
				if (tipEntity != null)
				{
					Button button = (Button)host.findEntity(tipEntity);
					if (button != null)
						button.setArmed(true);
				}
				return true;
			}
		}
		return false;
	}

	public boolean onPointerUp(PooledMouseEventC event)
	{
		onPointerMove(event.x, event.y);
		if (isShowing())
		{
			if (hitTest(event.x, event.y))
			{
				if (tipEntity != null)
				{
					Button button = (Button)host.findEntity(tipEntity);
					if (button != null)
						button.release();
				}
				return true;
			}
		}
		return false;
	}

	public boolean onPointerCancel(PooledMouseEventB event)
	{
		onPointerMove(event.x, event.y);
		if (isShowing())
		{
			if (hitTest(event.x, event.y))
			{
				if (tipEntity != null)
				{
					Button button = (Button)host.findEntity(tipEntity);
					if (button != null)
						button.setArmed(true);
				}
				return true;
			}
		}
		return false;
	}

	public void onReleased(Button button)
	{
		if (button.getData().name().equals(tipEntity))
			pendingClose = true;
	}

	public void onPressed(Button button)
	{
	}

	public void onRemoved(Button button)
	{
		if (button.getData().name().equals(tipEntity))
		{
			tipEntity.delete();
			tipEntity = null;
		}
	}

	public static ActionWidget acquire()
	{
		return ((ActionWidget)pool.obtain());
	}

	public void delete()
	{
		pool.release(this);
	}

	public void reuse()
	{
		super.reuse();

		pressed = false; // active
		disposed = false; // set while recycling
		enabled = false;
		keepOpen = false;
		longPressing = false;
		idleArmed = false; // armed by showing from idle
		lastIndex = (-1);
		lastX = (-1);
		lastY = (-1);
	}

	public void recycle()
	{
		disposed = true;
		unload();
		super.recycle();
	}

	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (java.lang.ClassNotFoundException exception)
		{
			throw new java.lang.NoClassDefFoundError(exception.getMessage());
		}
	}
}
