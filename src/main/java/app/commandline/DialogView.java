/*
 * Runs a framed dialog window driven by a TextWindow script. load() fetches the text sprite
 * sheets, and setNode builds the frame, background and border sprites from the menu config.
 * refreshLayout turns each named script line into a CommandLineItem with text, shadow, button,
 * mark and sprite parts, kept in the entries table. Mouse moves only record a position that
 * render() applies through refreshEntries; presses go through handleClick and keys through
 * handleTyped, and both change script variables and mark items for re-rendering. tick() advances
 * the script, the caret blink and item animations, and closes the built-in input dialog that
 * openInput builds from the static resource arrays. Instances come from a static pool, where
 * reuse() must allocate the tables before use and recycle() releases every sprite before deleting
 * them.
 */
package app.commandline;

import app.pool.DisplaySettings;
import app.pool.FrameConfig;
import app.pool.MenuConfig;
import app.pool.MessageCommands;

import app.ui.control.KeyHandler;
import app.ui.control.MouseButtonHandler;
import app.ui.control.MouseMotionHandler;
import app.ui.control.Renderable;
import app.ui.control.Startable;
import app.ui.control.Updatable;
import engine.scene.base.RecyclableBase;
import app.ui.text.SceneHost;
import app.ui.text.SpriteSheet;
import app.ui.text.TextWidget;
import app.ui.text.script.TextSource;

import java.awt.Event;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyEvent;

import neat.codec.Cursor;
import neat.codec.PooledHashtable;
import neat.codec.Primitives;
import neat.codec.ResourceStream;
import neat.codec.TextBuilder;
import neat.dump.Node;
import neat.dump.NodeLoader;
import neat.dump.SceneNode;
import neat.system.ObjectPool;
import neat.system.audio.PooledDxKeyEvent;
import neat.system.audio.PooledInputEvent;
import neat.system.audio.PooledKeyEvent;
import neat.system.audio.PooledMouseEvent;
import neat.system.audio.PooledMouseEventB;
import neat.system.audio.PooledMouseEventC;
import neat.system.graphics.renderer.Background;
import neat.system.graphics.renderer.Rect;
import neat.system.graphics.renderer.Sprite;

/**
 * Pooled view of one dialog, driven through the Startable, Updatable, Renderable and input handler
 * interfaces. Instances come from the static ObjectPool through obtain and go back through delete.
 * Every getModel result is cast to MenuConfig, which bindModel enforces. Most methods walk entries
 * without a null check, so reuse must have run first.
 */
public class DialogView extends Poolable implements Updatable, KeyHandler, MouseButtonHandler, MouseMotionHandler, Renderable, Startable {
    // Keys used when compiling the built-in text resources.
    private static final neat.codec.ResourceStream titleKey;
    /**
     * titleKey is passed as the first argument to NodeLoader.load in openTextResource.
     * separatorKey holds the placeholder "%class%", which addTextResource replaces with the full
     * TextSource class name in every joined resource.
     */
    private static final neat.codec.ResourceStream separatorKey;
    // Built-in text resources; the first entry of each is its name.
    private static ResourceStream[] leftPartKeys;
    /**
     * Both arrays are joined by addTextResource the first time loadTextResources runs.
     * leftPartKeys opens with "input", the same text messages[13] holds before openInput resolves
     * it against the host's resource context.
     */
    private static ResourceStream[] rightPartKeys;
    // Currently active scene node reference.
    private ResourceStream currentNodeKey = null;
    // Scene node graphics.
    private Background backgroundRenderer = null;
    /**
     * Frame and background are created by setNode and released by clearNode. The background is
     * made visible at once, while the frame and its decorations wait for refreshLayout to apply
     * shown.
     */
    private Sprite frameRenderer = null;
    /**
     * Bounds the frame sprite had when it was created. layoutFrame resizes the sprite, so it
     * always starts again from these stored values rather than from the sprite's current size.
     */
    private int frameX;
    private int frameY;
    private int frameWidth;
    private int frameHeight;
    private Sprite leftBorder = null;
    private Sprite rightBorder = null;
    private Sprite topBorder = null;
    private Sprite bottomBorder = null;
    /**
     * Original border and corner sizes, read once at creation for the same reason: layoutFrame
     * subtracts twice the vertical padding from them on every call.
     */
    private int leftBorderHeight;
    private int rightBorderHeight;
    private int topBorderWidth;
    private int bottomBorderWidth;
    private Sprite cornerTopLeft = null;
    private Sprite cornerTopRight = null;
    private Sprite cornerBottomLeft = null;
    private Sprite cornerBottomRight = null;
    private int cornerTopLeftHeight;
    private int cornerTopRightHeight;
    private int cornerBottomLeftWidth;
    private int cornerBottomRightWidth;
    // Frame sprite sheets by state.
    private SpriteSheet windowFrame = null;
    /**
     * Text sheets chosen by frameFor: hoverFrame for font index 2, pressedFrame for 3, windowFrame
     * otherwise. Each is loaded in load and released in releaseFrames.
     */
    private SpriteSheet hoverFrame = null;
    private SpriteSheet pressedFrame = null;
    // Current content bounds on the screen.
    public int contentX;
    /**
     * Content fields are public and are copied from the frame config by setNode after it validates
     * them. clearNode sets contentWidth to zero, which setNode reads as no node being loaded.
     */
    public int contentY;
    public int contentWidth;
    public int contentHeight;
    // Content offset.
    private int contentOffsetX;
    /**
     * Changed only through setContentOffset, which moves already placed sprites by the difference.
     * layoutFrame uses the Y part as the frame's vertical padding.
     */
    private int contentOffsetY;

    /**
     * True between show and hide. It stays true during a pending hide, so the frame sprites remain
     * visible until hide runs.
     */
    private boolean shown;
    // If true, the window is being hidden.
    private boolean hidePending;
    // Dialog graphics.
    private TextWindow activeMenu = null;
    /**
     * Title text widget and its shadow copy. Both are detached and rebuilt on every refreshLayout,
     * with the shadow drawn one priority step below the title.
     */
    private TextWidget mainSprite = null;
    private TextWidget overlaySprite = null;

    // Table of all menu items.
    private PooledHashtable entries = null;
    /**
     * Allocated in reuse and deleted in recycle alongside entries. entries maps a copy of each
     * script line's NAME to its CommandLineItem and is emptied and refilled by every
     * refreshLayout.
     */
    private PooledHashtable entryCache = null;

    // Current cursor sprite.
    private Sprite cursorSprite = null;
    // Coordinates of pointer.
    private int pointerX;
    /**
     * Last pointer position reported by a mouse handler. reuse starts both at -1, so nothing is
     * hovered before the first move.
     */
    private int pointerY;
    /**
     * Set by setPointer and cleared by flushPending, which then runs one refreshEntries however
     * many moves arrived since the last render.
     */
    private boolean pointerChanged;
    private int spareCounter;
    // Cursor blinking.
    private int blinkTime;
    /**
     * blinkTime counts milliseconds toward the 350 ms flip of cursorBlink. Focused inputs draw the
     * cursor-on marker only while cursorBlink is true.
     */
    private boolean cursorBlink;
    /**
     * Caret position in whichever input is focused, shared by all inputs. A value of -1, or one
     * past the end, means the end of the text.
     */
    private int cursorIndex;

    // Named item sprites.
    private PooledHashtable itemSprites = null;
    // Interactivity state.
    private boolean enabled;

    /**
     * Built lazily by loadTextResources and kept until recycle. It maps each resource name to its
     * joined script text.
     */
    private PooledHashtable textResources = null;
    /**
     * True while the built-in script opened by openTextResource is on screen. submitInput and
     * checkInputClosed act only while it is set.
     */
    private boolean inputOpen;
    /**
     * Milliseconds left before another Alt+Enter may flip full screen. tickCooldown counts it down
     * to zero.
     */
    private int toggleCooldown;

    /**
     * Object that receives each mouse event before item handling when it implements the matching
     * handler interface. closeMenu clears it.
     */
    private Object focusOwner = null;

    private static Class poolClass;
    private static Class stringsClass;
    private static Class loaderClass;
    /**
     * Built at class load by decodeString over decodeChars. Most entries are exception message
     * prefixes picked by index. Entry 13 names the built-in input resource, and entry 15 is the
     * source name given to the loader.
     */
    private static String[] messages = {
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), "input",
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars(""))};

    /**
     * Loads the frame for a background key. It finds the scene node, creates the background and
     * decoration sprites, copies the content rectangle, and lays the frame out for the current
     * offset.
     */
    private void setNode(neat.codec.ResourceStream key) {
        // Skips all work when the same key is already loaded, so refreshLayout can call this on
        // every redraw without recreating sprites.
        if (currentNodeKey != null) {
            if (currentNodeKey.equals(key)) return;
        } else {
            // A null key with a node already in place keeps the current frame. contentWidth stands
            // in for the key here, because no key copy is stored for a null key.
            if (key == null && contentWidth > 0) return;
        }
        // Releases every sprite of the previous frame before new ones are created, so nothing from
        // the old frame stays on screen.
        clearNode();

        MenuConfig config = (MenuConfig)getModel();
        // With no frames configured the view is left without a frame and contentWidth stays zero.
        if (config.frames == null) return;
        if (config.frames.size() <= 0) return;

        SceneNode nestedNode = null;
        if (key != null) {
            // An unknown or null key falls back to the first frame, so a script naming a missing
            // background still gets a window.
            nestedNode = (SceneNode)config.frames.find(key);
        }
        if (nestedNode == null) {
            nestedNode = (SceneNode)config.frames.get(0);
        }
        // Only an empty first slot reaches this error, since every missing key has already fallen
        // back to index zero.
        if (nestedNode == null) throw new RuntimeException(messages[9] + key + messages[8] + config + "");
        Node rendererNode = nestedNode.getNode();
        // The scene node must wrap a FrameConfig, whose fields name every sprite and the content
        // rectangle.
        if (!(rendererNode instanceof FrameConfig)) throw new RuntimeException(messages[12] + key + messages[11] + nestedNode + "");
        FrameConfig fConfig = (FrameConfig)rendererNode;

        // Prepare window background graphics.
        if (fConfig.background != null) {
            // The background is optional. When it loads, its optional settings are applied and it
            // becomes visible immediately.
            backgroundRenderer = host.loadBackground(fConfig.background);
            if (backgroundRenderer != null) {
                if (fConfig.backgroundSettings != null) {
                    host.configureBackground(backgroundRenderer, fConfig.backgroundSettings);
                }
                backgroundRenderer.setVisible(true);
            }
            // Re-attaches every registered item sprite to the new background renderer.
            this.updateItemSprites();
        }
        // Create renderers for default frame graphics.
        if (fConfig.frame != null) {
            // Each decoration is optional, but one that is named and fails to load throws. Each
            // starts hidden and records its size before layoutFrame changes it.
            frameRenderer = host.createSprite(fConfig.frame);
            if (frameRenderer == null) throw new RuntimeException(messages[10] + fConfig.frame);
            frameRenderer.setVisible(false);
            frameX = frameRenderer.getX();
            frameY = frameRenderer.getY();
            frameWidth = frameRenderer.getWidth();
            frameHeight = frameRenderer.getHeight();
        }
        if (fConfig.leftBorder != null) {
            leftBorder = host.createSprite(fConfig.leftBorder);
            if (leftBorder == null) throw new RuntimeException(messages[10] + fConfig.leftBorder);
            leftBorder.setVisible(false);
            leftBorderHeight = leftBorder.getHeight();
        }
        if (fConfig.rightBorder != null) {
            rightBorder = host.createSprite(fConfig.rightBorder);
            if (rightBorder == null) throw new RuntimeException(messages[10] + fConfig.rightBorder);
            rightBorder.setVisible(false);
            rightBorderHeight = rightBorder.getHeight();
        }
        if (fConfig.topBorder != null) {
            topBorder = host.createSprite(fConfig.topBorder);
            if (topBorder == null) throw new RuntimeException(messages[10] + fConfig.topBorder);
            topBorder.setVisible(false);
            topBorderWidth = topBorder.getWidth();
        }
        if (fConfig.bottomBorder != null) {
            bottomBorder = host.createSprite(fConfig.bottomBorder);
            if (bottomBorder == null) throw new RuntimeException(messages[10] + fConfig.bottomBorder);
            bottomBorder.setVisible(false);
            bottomBorderWidth = bottomBorder.getWidth();
        }
        if (fConfig.cornerTopLeft != null) {
            cornerTopLeft = host.createSprite(fConfig.cornerTopLeft);
            if (cornerTopLeft == null) throw new RuntimeException(messages[10] + fConfig.cornerTopLeft);
            // Corners start with blend (-1, 1), the value fadeFrames gives them at full fade, so
            // resetFade leaves them unchanged.
            cornerTopLeft.setBlend(-1.0f, 1.0f);
            cornerTopLeft.setVisible(false);
            cornerTopLeftHeight = cornerTopLeft.getHeight();
        }
        if (fConfig.cornerTopRight != null) {
            cornerTopRight = host.createSprite(fConfig.cornerTopRight);
            if (cornerTopRight == null) throw new RuntimeException(messages[10] + fConfig.cornerTopRight);
            cornerTopRight.setBlend(-1.0f, 1.0f);
            cornerTopRight.setVisible(false);
            cornerTopRightHeight = cornerTopRight.getHeight();
        }
        if (fConfig.cornerBottomLeft != null) {
            cornerBottomLeft = host.createSprite(fConfig.cornerBottomLeft);
            if (cornerBottomLeft == null) throw new RuntimeException(messages[10] + fConfig.cornerBottomLeft);
            cornerBottomLeft.setBlend(-1.0f, 1.0f);
            cornerBottomLeft.setVisible(false);
            cornerBottomLeftWidth = cornerBottomLeft.getWidth();
        }
        if (fConfig.cornerBottomRight != null) {
            cornerBottomRight = host.createSprite(fConfig.cornerBottomRight);
            if (cornerBottomRight == null) throw new RuntimeException(messages[10] + fConfig.cornerBottomRight);
            cornerBottomRight.setBlend(-1.0f, 1.0f);
            cornerBottomRight.setVisible(false);
            cornerBottomRightWidth = cornerBottomRight.getWidth();
        }
        // Rejects a negative origin or an empty size. After this check contentWidth is above zero,
        // which the early return at the top relies on.
        if (fConfig.contentX < 0 || fConfig.contentY < 0 || fConfig.contentWidth <= 0 || fConfig.contentHeight <= 0) throw new RuntimeException(messages[7] + fConfig);

        // Copy geometry information for window coordinates.
        contentX = fConfig.contentX;
        contentY = fConfig.contentY;
        contentWidth = fConfig.contentWidth;
        contentHeight = fConfig.contentHeight;
        // The config is deleted once its values are copied; nothing below reads it again.
        fConfig.delete();
        // Stores its own copy of the key, which clearNode later deletes. A null key leaves
        // currentNodeKey null.
        if (key != null) {
            currentNodeKey = key.copy();
        }
        // Positions the decorations from the new geometry and the current content offset.
        this.layoutFrame();
    }

    private void clearNode() {
        if (currentNodeKey != null) {
            currentNodeKey.delete();
            currentNodeKey = null;
        }
        // Zero width marks that no node is loaded, so the next setNode with a null key loads the
        // first frame again.
        contentWidth = 0;
        if (frameRenderer != null) { host.releaseSprite(frameRenderer ); frameRenderer = null; }
        if (leftBorder != null) { host.releaseSprite(leftBorder ); leftBorder = null; }
        if (rightBorder != null) { host.releaseSprite(rightBorder ); rightBorder = null; }
        if (topBorder != null) { host.releaseSprite(topBorder ); topBorder = null; }
        if (bottomBorder != null) { host.releaseSprite(bottomBorder ); bottomBorder = null; }
        if (cornerTopLeft != null) { host.releaseSprite(cornerTopLeft ); cornerTopLeft = null; }
        if (cornerTopRight != null) { host.releaseSprite(cornerTopRight ); cornerTopRight = null; }
        if (cornerBottomLeft != null) { host.releaseSprite(cornerBottomLeft ); cornerBottomLeft = null; }
        if (cornerBottomRight != null) { host.releaseSprite(cornerBottomRight ); cornerBottomRight = null; }
        // The background is hidden before it is handed back to the host.
        if (backgroundRenderer != null) {
            backgroundRenderer.setVisible(false);
            host.releaseBackground(backgroundRenderer);
            backgroundRenderer = null;
        }
        // Refreshes the host display after the frame sprites are gone.
        host.getDisplay().refresh();
    }
    /**
     * Loads menu sprites.
     */
    public void load() {
        // Closes any open menu and releases earlier sheets first, so calling load twice does not
        // keep two sets.
        this.releaseFrames();

        MenuConfig config = (MenuConfig)getModel();
        // Each sheet is optional. One that is named in the config and fails to load throws, with
        // the message prefix for that sheet.
        if (config.normalSheet != null) {
            windowFrame = host.loadSpriteSheet(config.normalSheet);
            if (windowFrame == null) throw new RuntimeException(messages[4] + config.normalSheet);
        }
        if (config.hoverSheet != null) {
            hoverFrame = host.loadSpriteSheet(config.hoverSheet);
            if (hoverFrame == null) throw new RuntimeException(messages[6] + config.hoverSheet);
        }
        if (config.pressedSheet != null) {
            pressedFrame = host.loadSpriteSheet(config.pressedSheet);
            if (pressedFrame == null) throw new RuntimeException(messages[5] + config.pressedSheet);
        }
        // The view ends hidden; hide returns at once if the view was never shown.
        this.hide();
    }
    /**
     * Unloads menu sprites.
     */
    public void releaseFrames() {
        // closeMenu runs first because it deletes the items whose text widgets were created from
        // these sheets.
        this.closeMenu();

        if (windowFrame != null) { host.releaseSpriteSheet(windowFrame ); windowFrame = null; }
        if (hoverFrame != null) { host.releaseSpriteSheet(hoverFrame ); hoverFrame = null; }
        if (pressedFrame != null) { host.releaseSpriteSheet(pressedFrame ); pressedFrame = null; }

        // Registered item sprites are released too, so callers must register them again after a
        // reload.
        clearItemSprites();
    }
    /**
     * Fades in menu sprites.
     */
    public void fadeFrames(float fade) {
        // Edges blend with (fade, 1 - fade) and corners with (-fade, 1). For fade 0.25 an edge
        // gets (0.25, 0.75) and a corner (-0.25, 1).
        if (frameRenderer != null) frameRenderer.setBlend(fade, 1.0f - fade);
        if (leftBorder != null) leftBorder.setBlend(fade, 1.0f - fade);
        if (rightBorder != null) rightBorder.setBlend(fade, 1.0f - fade);
        if (topBorder != null) topBorder.setBlend(fade, 1.0f - fade);
        if (bottomBorder != null) bottomBorder.setBlend(fade, 1.0f - fade);
        if (cornerTopLeft != null) cornerTopLeft.setBlend(-fade, 1.0f);
        if (cornerTopRight != null) cornerTopRight.setBlend(-fade, 1.0f);
        if (cornerBottomLeft != null) cornerBottomLeft.setBlend(-fade, 1.0f);
        if (cornerBottomRight != null) cornerBottomRight.setBlend(-fade, 1.0f);
    }
    /**
     * Reset fade effects.
     */
    public void resetFade() {
        // Full fade gives edges (1, 0) and corners (-1, 1), the values the corners are created
        // with.
        fadeFrames(1.0f);
    }

    /**
     * Index 2 picks the hover sheet and index 3 the pressed sheet, each only if it is loaded. Any
     * other index, or a missing sheet, falls back to windowFrame, which is null when the config
     * names no normal sheet.
     */
    SpriteSheet frameFor(int fontIndex) {
        if (fontIndex == 2 && hoverFrame != null) return hoverFrame;
        if (fontIndex == 3 && pressedFrame != null) return pressedFrame;
        return windowFrame;
    }
    /**
     * Sheet used for the title when no menu is running.
     */
    SpriteSheet currentFrame() {
        return windowFrame;
    }
    /**
     * Applies a style stream to a sheet through the host. refreshEntries calls it for input items,
     * passing the current input text.
     */
    void applyFrame(SpriteSheet frame, neat.codec.ResourceStream style) {
        frame.applyStyle(host, style);
    }
    /**
     * Same as applyFrame, but with the default style named by the menu config.
     */
    void applyFrameDefault(SpriteSheet frame) {
        MenuConfig config = (MenuConfig)getModel();
        frame.applyStyle(host, config.defaultStyle);
    }
    /**
     * Positions window decoration sprites.
     */
    private void layoutFrame() {
        // Without a frame sprite no decoration is placed, even when borders were loaded.
        if (frameRenderer == null) return;

        // Change window dimensions.;
        int paddingLeft = 0;
        // The vertical content offset becomes padding: the frame moves down by it and loses it
        // again at the bottom. With frameY 10, frameHeight 100 and offset 5, frameTop is 15,
        // frameBottom 105 and the drawn height 90.
        int paddingTop = this.getContentY();
        int frameLeft = frameX + paddingLeft;
        int frameTop = frameY + paddingTop;
        int frameRight = frameX + frameWidth - paddingLeft;
        int frameBottom = frameY + frameHeight - paddingTop;
        // Position, source region and size are set together, so the frame sprite shows the
        // top-left part of its image at the reduced size.
        frameRenderer.setPosition(frameLeft, frameTop);
        frameRenderer.setRegion(0, 0, frameRight - frameLeft, frameBottom - frameTop);
        frameRenderer.setSize(frameRight - frameLeft, frameBottom - frameTop);
        // leftWidth is kept for the top and bottom borders, which start at the outer edge of the
        // left border. With frameLeft 20 and an 8 wide left border, they sit at x 12.
        int leftWidth = 0;
        if (leftBorder != null) {
            leftWidth = leftBorder.getWidth();
            // Side borders lose twice the padding, matching the frame: a 100 high border with
            // offset 5 is cut to 90.
            int leftHeight = leftBorderHeight - paddingTop * 2;
            leftBorder.setPosition(frameLeft - leftWidth, frameTop);
            leftBorder.setRegion(0, 0, leftWidth, leftHeight);
            leftBorder.setSize(leftWidth, leftHeight);
        }
        if (rightBorder != null) {
            int rightWidth = rightBorder.getWidth();
            int rightHeight = rightBorderHeight - paddingTop * 2;
            rightBorder.setPosition(frameRight, frameTop);
            rightBorder.setRegion(0, 0, rightWidth, rightHeight);
            rightBorder.setSize(rightWidth, rightHeight);
        }
        // Top and bottom borders are only moved, never resized, so their widths stay as loaded.
        if (topBorder != null) {
            topBorder.setPosition(frameLeft - leftWidth, frameTop - topBorder.getHeight());
        }
        if (bottomBorder != null) {
            bottomBorder.setPosition(frameLeft - leftWidth, frameBottom);
        }
        int cornerWidth = 0;
        // Top corners repeat the side-border treatment; cornerWidth is kept to position the bottom
        // corners below.
        if (cornerTopLeft != null) {
            cornerWidth = cornerTopLeft.getWidth();
            int cornerHeight = cornerTopLeftHeight - paddingTop * 2;
            cornerTopLeft.setPosition(frameLeft - cornerWidth, frameTop);
            cornerTopLeft.setRegion(0, 0, cornerWidth, cornerHeight);
            cornerTopLeft.setSize(cornerWidth, cornerHeight);
        }
        if (cornerTopRight != null) {
            int rightCornerWidth = cornerTopRight.getWidth();
            int cornerHeight = cornerTopRightHeight - paddingTop * 2;
            cornerTopRight.setPosition(frameRight, frameTop);
            cornerTopRight.setRegion(0, 0, rightCornerWidth, cornerHeight);
            cornerTopRight.setSize(rightCornerWidth, cornerHeight);
        }
        // Bottom corners are only moved, like the top and bottom borders.
        if (cornerBottomLeft != null) {
            cornerBottomLeft.setPosition(frameLeft - cornerWidth, frameTop - cornerBottomLeft.getHeight());
        }
        if (cornerBottomRight != null) {
            cornerBottomRight.setPosition(frameLeft - cornerWidth, frameBottom);
        }
    }
    /**
     * Returns current X offset of content.
     */
    public int getContentX() {
        // Offset set through setContentOffset; refreshLayout adds it to contentX when placing the
        // menu rectangle.
        return contentOffsetX;
    }
    /**
     * Returns current Y offset of content.
     */
    public int getContentY() {
        // Also read by layoutFrame as the frame's vertical padding.
        return contentOffsetY;
    }
    /**
     * Sets new content offset.
     */
    void setContentOffset(int offsetX, int offsetY) {
        // Only a real change moves sprites. Going from (0, 0) to (0, 6) shifts everything by (0,
        // 6); a later move to (2, 6) shifts by (2, 0).
        if (this.contentOffsetX != offsetX || this.contentOffsetY != offsetY) {
            int shiftX = offsetX - this.contentOffsetX;
            int shiftY = offsetY - this.contentOffsetY;
            this.contentOffsetX = offsetX;
            this.contentOffsetY = offsetY;
            // The fields are updated before shiftContent runs, because layoutFrame inside it reads
            // the new offset.
            this.shiftContent(shiftX, shiftY);
        }
    }
    public void show() {
        // A shown view is left alone unless a hide is pending. In that case show cancels the
        // pending hide instead of returning.
        if (shown && !hidePending) return;
        shown = true;
        hidePending = false;
        enabled = true;
        // Closes the owner's action widget session, if there is one, before the dialog is drawn.
        ActionWidget actionWidget = getOwner().getActionWidget();
        if (actionWidget != null) {
            actionWidget.closeSession();
        }
        // redraw rebuilds the layout, and then the owner is asked to repaint.
        this.redraw();
        getOwner().requestRedraw();
    }
    public void hide() {
        // Calling hide on a hidden view does nothing. Otherwise the redraw hides the frame sprites
        // and drops the items, because shown is now false.
        if (shown == false) return;
        shown = false;
        hidePending = false;
        enabled = false;
        this.redraw();
        getOwner().requestRedraw();
    }
    public boolean isShown() {
        // A view with a pending hide counts as not shown.
        return (shown && !hidePending);
    }
    public void requestHide() {
        // Only a shown view can begin hiding. The refresh keeps everything visible because shown
        // is still true, while isInteractive now returns true.
        if (shown) {
            hidePending = true;
            this.refreshLayout();
        }
    }
    public boolean isInteractive() {
        // True when the view is hidden or hiding. The mouse handlers then only test the content
        // rectangle, and keyPressed returns false.
        return (hidePending || !shown);
    }
    public void setEnabledState(boolean enable) {
        // The enabled flag feeds the disabled state in refreshEntries, so items are re-rendered
        // only when it actually changes.
        if (enabled != enable) {
            enabled = enable;
            this.refreshEntries();
        }
    }
    public void toggle() {
        // An instant owner closes and hides at once; otherwise the view only marks the hide as
        // pending.
        if (getOwner().isInstant()) {
            this.closeMenu();
            this.hide();
        } else {
            this.requestHide();
        }
    }
    /**
     * Entry point used by show and hide; it does only what refreshLayout does.
     */
    void redraw() {
        this.refreshLayout();
    }
    public TextWindow showMenu(SceneNode script) {
        // Open a new dialog window.;
        Node scriptData = script.getNode();
        if (!(scriptData instanceof TextSource)) throw new RuntimeException(messages[1] + scriptData);
        TextWindow menu = this.showMenu((TextSource)scriptData);
        scriptData.delete();
        return menu;
    }
    public TextWindow showMenu(TextSource script) {
        // Open a new dialog window.;
        this.closeMenu();

        // Any previous menu, with its items and frame, is closed first. The new window starts
        // running and the frames are reset to full fade. This method does not call refreshLayout
        // itself; the layout comes from show or a later refresh.
        activeMenu = TextWindow.create(this);
        activeMenu.setScript(script);
        activeMenu.setRunning(true);
        this.resetFade();

        return activeMenu;
    }
    public void closeMenu() {
        // Order matters. Items, cursor and item sprites are released while activeMenu still
        // exists; then the menu is deleted and refreshLayout runs without it, which drops the
        // title widgets.
        this.releaseFocusOwner(this.focusOwner);
        this.releaseEntriesOnly();
        this.releaseCursor();
        this.clearItemSprites();

        if (activeMenu != null) {
            activeMenu.delete();
            activeMenu = null;
            this.refreshLayout();
        }
        // The frame goes last, so the next menu's background key is always loaded fresh.
        this.clearNode();
    }
    public boolean hasMenu() {
        return (activeMenu != null);
    }

    public void setVariable(neat.codec.ResourceStream varName, neat.codec.ResourceStream varValue) {
        // Without a menu, setVariable and clearVariable are ignored and getVariable returns null.
        if (activeMenu == null) return;
        activeMenu.setVariable(varName, varValue);
    }
    public neat.codec.ResourceStream getVariable(neat.codec.ResourceStream varName) {
        if (activeMenu == null) return null;
        return activeMenu.getVariable(varName);
    }
    public void clearVariable(neat.codec.ResourceStream varName) {
        if (activeMenu == null) return;
        activeMenu.clearVariable(varName);
    }

    public void scrollMenu() {
        if (activeMenu == null) return;
        // Ignored without a menu; otherwise it delegates to the window's resetState.
        activeMenu.resetState();
    }
    public void scrollDown() {
        // Advances with zero elapsed time, so the script steps without moving the blink or
        // animation timers.
        this.updateMenu(0);
    }
    private void updateMenu(int diff) {
        if (activeMenu != null) {
            // Script time advances before the close check, so a variable the script sets on this
            // tick is seen at once.
            activeMenu.advance(diff);
            neat.codec.ResourceStream s = this.getVariable(MessageCommands.VARIABLE__BUTTON__CLOSE_DEFAULT);
            // A close variable equal to TRUE goes to submitInput, which acts only while the
            // built-in dialog is open. The rest of the tick is skipped either way.
            if (s != null && s.equals(MessageCommands.VARIABLE__BUTTON__TRUE)) {
                this.submitInput();
                return;
            }
            this.tickCursor(diff);
            this.tickItems(diff);
        }
        // Runs even without a menu, so an input dialog whose view was hidden elsewhere is still
        // closed.
        this.checkInputClosed(diff);
    }
    /**
     * Changes position of all window content.
     */
    private void shiftContent(int shiftX, int shiftY) {
        // Decorations are laid out again from stored geometry, while content sprites are moved by
        // the delta only.
        this.layoutFrame();

        if (mainSprite != null) mainSprite.translate(host, shiftX, shiftY);
        if (overlaySprite != null) overlaySprite.translate(host, shiftX, shiftY);
        if (cursorSprite != null) cursorSprite.setPosition(cursorSprite.getX() + shiftX, cursorSprite.getY() + shiftY);

        // Every part of every item moves by the same delta, so the hover and click tests stay
        // aligned with what is drawn.
        Cursor itemIter = entries.keys();
        while (itemIter.hasNext()) {
            neat.codec.ResourceStream itemName = (neat.codec.ResourceStream)itemIter.next();

            CommandLineItem item = (CommandLineItem)entries.get(itemName);
            if (item.textWidget != null) item.textWidget.translate(host, shiftX, shiftY);
            if (item.sprite != null) item.sprite.setPosition(item.sprite.getX() + shiftX, item.sprite.getY() + shiftY);
            if (item.buttonBody != null) item.buttonBody.setPosition(item.buttonBody.getX() + shiftX, item.buttonBody.getY() + shiftY);
            if (item.buttonEnd != null) item.buttonEnd.setPosition(item.buttonEnd.getX() + shiftX, item.buttonEnd.getY() + shiftY);
            if (item.buttonEndShade != null) item.buttonEndShade.setPosition(item.buttonEndShade.getX() + shiftX, item.buttonEndShade.getY() + shiftY);
            if (item.buttonUnderline != null) item.buttonUnderline.setPosition(item.buttonUnderline.getX() + shiftX, item.buttonUnderline.getY() + shiftY);
        }
        itemIter.delete();
    }
    /**
     * Updates content using current menu script.
     */
    void refreshLayout() {
        // Items, title and cursor exist only while the view is shown and its menu is running.
        // Otherwise they are removed below and not rebuilt.
        boolean menuActive = false;
        if (shown && activeMenu != null) {
            menuActive = activeMenu.isRunning();
        }

        if (menuActive) {
            // Loads the menu's background frame; setNode returns early when the key is unchanged.
            this.setNode(activeMenu.getBackground());
        }

        // Update frame visibility.;
        if (frameRenderer != null) frameRenderer.setVisible(shown);
        // Decorations follow shown, so they stay up during a pending hide.
        if (leftBorder != null) leftBorder.setVisible(shown);
        if (rightBorder != null) rightBorder.setVisible(shown);
        if (topBorder != null) topBorder.setVisible(shown);
        if (bottomBorder != null) bottomBorder.setVisible(shown);
        if (cornerTopLeft != null) cornerTopLeft.setVisible(shown);
        if (cornerTopRight != null) cornerTopRight.setVisible(shown);
        if (cornerBottomLeft != null) cornerBottomLeft.setVisible(shown);
        if (cornerBottomRight != null) cornerBottomRight.setVisible(shown);

        // Detect frame for current menu.;
        SpriteSheet defaultFrame = this.currentFrame();
        // Without a running menu the normal sheet is used. Otherwise the menu's font index selects
        // the sheet, and its font name is applied to the title.
        neat.codec.ResourceStream frameTitle = null;
        if (menuActive) {
            defaultFrame = this.frameFor(activeMenu.getFontIndex());
            frameTitle = activeMenu.getFont();
        }

        neat.codec.ResourceStream titleText = null;
        if (menuActive) {
            titleText = activeMenu.getShowFile();
        }

        // Get config.;
        MenuConfig config = (MenuConfig)getModel();

        // Get window rectangle.;
        int menuX = contentX + this.getContentX();
        // The menu rectangle is the content rectangle moved by the content offset.
        int menuY = contentY + this.getContentY();
        int menuWidth = contentWidth;
        int menuHeight = contentHeight;
        // Override with smaller rectangle if the menu is unusually small.;
        if (activeMenu != null) {
            // A positive clip size from the menu centres a smaller rectangle inside the content
            // area. With contentX 40, contentWidth 400 and clip width 300, menuX becomes 40 + 50 =
            // 90 and menuWidth 300; odd leftovers round down. This applies whenever a menu exists,
            // even one that is not running.
            int usedWidth = activeMenu.getClipWidth();
            if (usedWidth > 0) {
                menuX += (menuWidth - usedWidth) / 2;
                menuWidth = usedWidth;
            }
            int usedHeight = activeMenu.getClipHeight();
            if (usedHeight > 0) {
                menuY += (menuHeight - usedHeight) / 2;
                menuHeight = usedHeight;
            }
        }

        // Create new text sprites for title.;
        if (mainSprite != null) {
            // Delete previous content sprites.;
            mainSprite.detach(host);
            mainSprite = null;
        }
        if (overlaySprite != null) {
            // Delete previous content sprites.;
            overlaySprite.detach(host);
            overlaySprite = null;
        }
        // Title widgets from the previous pass were detached just above. New ones are made only
        // when the running menu has title text.
        if (titleText != null) {
            if (mainSprite == null) {
                mainSprite = defaultFrame.createWidget(host);
            }
            if (frameTitle != null) mainSprite.setFontName(host, frameTitle);
            mainSprite.setPosition(host, menuX, menuY);
            mainSprite.setClip(host, menuX, menuY, menuWidth, menuHeight);
            mainSprite.setText(host, titleText);
            mainSprite.refreshLayout(host);
            mainSprite.show(host);
            // The shadow copy uses the config's shadow font, offset and clip. Its fade is set only
            // when it differs from 1, and it sits one priority below the title.
            if (config.titleShadow != null) {
                if (overlaySprite == null) {
                    overlaySprite = defaultFrame.createWidget(host);
                }
                overlaySprite.setFont(host, config.titleShadow, true);
                overlaySprite.setPosition(host, menuX + config.titleShadowX, menuY + config.titleShadowY);
                overlaySprite.setClip(host, menuX + config.titleShadowX, menuY + config.titleShadowY, menuWidth, menuHeight);
                overlaySprite.setText(host, titleText);
                if (config.titleShadowFade != 1.0f) {
                    overlaySprite.setFade(host, config.titleShadowFade, 1.0F);
                }
                overlaySprite.setPriority(host, mainSprite.getPriority() - 1);
                overlaySprite.refreshLayout(host);
                overlaySprite.show(host);
            }
        }

        // Delete cursor sprite.;
        this.releaseCursor();
        // Create cursor sprite.;
        if (menuActive) {
            // The cursor sprite is rebuilt on every pass. Its own position in the sprite node is
            // treated as an offset from the menu's top-left corner.
            neat.codec.ResourceStream cursorName = activeMenu.getSprite();
            if (cursorName != null && config.sprites != null) {
                SceneNode node = (SceneNode)config.sprites.find(cursorName);
                if (node != null) {
                    cursorSprite = host.createSprite(node);
                    if (cursorSprite != null) {
                        cursorSprite.setPosition(menuX + cursorSprite.getX(), menuY + cursorSprite.getY());
                        cursorSprite.setVisible(true);
                    }
                }
            }
        }

        // Reset entry table.;
        this.releaseEntriesOnly();

        // Items were all freed just before this, so per-item state such as focus is lost on every
        // rebuild. Input text survives only through script variables.
        if (menuActive) {
            // Reset cursor blink time.;
            blinkTime = 0;
            // The blink restarts visible, and the caret returns to the end of the text at the next
            // render.
            cursorBlink = true;
            cursorIndex = -1;

            // Create menu items.;
            Cursor iter = activeMenu.getLines();
            // Each line is a property table. Lines without a NAME produce no item.
            while (iter.hasNext()) {
                PooledHashtable script = (PooledHashtable)iter.next();
                neat.codec.ResourceStream scriptId = (neat.codec.ResourceStream)script.get(MessageCommands.COMMAND__LINE__NAME);
                if (scriptId == null) continue;

                CommandLineItem item = CommandLineItem.obtain(host);
                // The table key and the item name each come from their own copy() call on the line
                // name.
                entries.put(scriptId.copy(), item);
                item.name = scriptId.copy();

                // Decode item properties.;
                item.configure((neat.codec.ResourceStream)script.get(MessageCommands.COMMAND__LINE__TYPE), script);
                // configure reads the TYPE property and the rest of the line before the fields
                // below are set. TEXT wins over TEXT_VARIABLE, whose value is read only here;
                // refreshEntries renders item.text and does not read the variable again.
                item.text = (neat.codec.ResourceStream)script.get(MessageCommands.COMMAND__LINE__TEXT);
                if (item.text == null) {
                    neat.codec.ResourceStream textVariable = (neat.codec.ResourceStream)script.get(MessageCommands.COMMAND__LINE__TEXT_VARIABLE);
                    if (textVariable != null) {
                        item.text = this.getVariable(textVariable);
                    }
                }
                if (item.text != null) item.text = item.text.copy();
                item.normalText = (neat.codec.ResourceStream)script.get(MessageCommands.COMMAND__LINE__NORMAL_TEXT);
                if (item.normalText != null) item.normalText = item.normalText.copy();
                item.activeText = (neat.codec.ResourceStream)script.get(MessageCommands.COMMAND__LINE__ACTIVE_TEXT);
                if (item.activeText != null) item.activeText = item.activeText.copy();
                neat.codec.ResourceStream property;
                property = (neat.codec.ResourceStream)script.get(MessageCommands.COMMAND__LINE__IS_TEXT);
                if (property != null) item.isText = Primitives.toBoolean(property, true);
                // A value of -1 means unset. A set X or Y is relative to the menu rectangle, so X
                // 10 with menuX 90 gives 100. A script value of -1 is treated the same as no
                // value.
                item.x = -1;
                property = (neat.codec.ResourceStream)script.get(MessageCommands.COMMAND__LINE__X);
                if (property != null) item.x = Primitives.toInt(property);
                if (item.x != -1) {
                    item.x += menuX;
                }
                item.y = -1;
                property = (neat.codec.ResourceStream)script.get(MessageCommands.COMMAND__LINE__Y);
                if (property != null) item.y = Primitives.toInt(property);
                if (item.y != -1) {
                    item.y += menuY;
                }
                // Text is clipped to the whole menu rectangle unless a button below narrows it.
                item.clipX = menuX;
                item.clipY = menuY;
                item.clipWidth = menuWidth;
                item.clipHeight = menuHeight;
                // IS_BUTTON_BODY defaults to true. False hides the body, end, shade and underline
                // sprites while keeping their layout.
                boolean isButtonBody = true;
                property = (neat.codec.ResourceStream)script.get(MessageCommands.COMMAND__LINE__IS_BUTTON_BODY);
                if (property != null) isButtonBody = Primitives.toBoolean(property, true);
                property = (neat.codec.ResourceStream)script.get(MessageCommands.COMMAND__LINE__BUTTON_SIZE);
                // The labelled block lets a config without a body sprite skip all button setup,
                // leaving the item as plain text.
                buttonSetup:
                if (property != null) {
                    // A BUTTON_SIZE of zero, a negative value or an unparseable value adds no
                    // button.
                    int buttonWidth = Primitives.parseInt(property, 0);
                    if (buttonWidth > 0) {
                        int offsetX;
                        int offsetY;
                        // Input lines use the input sprite set and offsets, every other type the
                        // button set. Only the body is required; each optional part that is named
                        // must load.
                        if (item.type == CommandLineItem.TYPE_INPUT) {
                            if (config.inputBody == null) break buttonSetup;
                            item.buttonBody = host.createSprite(config.inputBody);
                            if (item.buttonBody == null) throw new RuntimeException(messages[16] + config.inputBody + "");
                            if (config.inputEnd != null) {
                                item.buttonEnd = host.createSprite(config.inputEnd);
                                if (item.buttonEnd == null) throw new RuntimeException(messages[16] + config.inputEnd + "");
                            }
                            if (config.inputEndShade != null) {
                                item.buttonEndShade = host.createSprite(config.inputEndShade);
                                if (item.buttonEndShade == null) throw new RuntimeException(messages[16] + config.inputEndShade + "");
                            }
                            if (config.inputUnderline != null) {
                                item.buttonUnderline = host.createSprite(config.inputUnderline);
                                if (item.buttonUnderline == null) throw new RuntimeException(messages[16] + config.inputUnderline + "");
                            }
                            offsetX = config.inputOffsetX;
                            offsetY = config.inputOffsetY;
                        } else {
                            if (config.buttonBody == null) break buttonSetup;
                            item.buttonBody = host.createSprite(config.buttonBody);
                            if (item.buttonBody == null) throw new RuntimeException(messages[16] + config.buttonBody + "");
                            if (config.buttonEnd != null) {
                                item.buttonEnd = host.createSprite(config.buttonEnd);
                                if (item.buttonEnd == null) throw new RuntimeException(messages[16] + config.buttonEnd + "");
                            }
                            if (config.buttonEndShade != null) {
                                item.buttonEndShade = host.createSprite(config.buttonEndShade);
                                if (item.buttonEndShade == null) throw new RuntimeException(messages[16] + config.buttonEndShade + "");
                            }
                            if (config.buttonUnderline != null) {
                                item.buttonUnderline = host.createSprite(config.buttonUnderline);
                                if (item.buttonUnderline == null) throw new RuntimeException(messages[16] + config.buttonUnderline + "");
                            }
                            offsetX = config.buttonOffsetX;
                            offsetY = config.buttonOffsetY;
                        }
                        // The visible body width is the sprite width capped at BUTTON_SIZE, or
                        // exactly BUTTON_SIZE when the body is hidden. A 64 wide body gives 64 for
                        // size 200 and 40 for size 40; with the body hidden, size 200 gives 200.
                        int chunkWidth = item.buttonBody.getWidth();
                        if (buttonWidth < chunkWidth) {
                            chunkWidth = buttonWidth;
                        } else if (!isButtonBody) {
                            chunkWidth = buttonWidth;
                        }
                        int chunkHeight = item.buttonBody.getHeight();

                        // Position custom button.;
                        item.clipX = item.x;
                        // X and Y here name the button centre, with the menu centre used when
                        // unset. With menuX 90, menuWidth 300, a 64 wide body and an 8 wide end,
                        // clipWidth is 72 and clipX is 90 + 150 - 36 = 204.
                        if (item.clipX < 0) item.clipX = menuX + menuWidth / 2;
                        item.clipY = item.y;
                        if (item.clipY < 0) item.clipY = menuY + menuHeight / 2;
                        item.clipWidth = chunkWidth;
                        item.clipHeight = chunkHeight;
                        if (item.buttonEnd != null) {
                            item.clipWidth += item.buttonEnd.getWidth();
                        }
                        item.clipX -= item.clipWidth / 2;
                        item.clipY -= item.clipHeight / 2;
                        // The item position becomes the button's top-left corner, which the text
                        // widget and sprite placement use below.
                        item.x = item.clipX;
                        item.y = item.clipY;
                        // Config offsets move the drawn sprites but not the clip rectangle.
                        int midX = item.clipX + offsetX;
                        int midY = item.clipY + offsetY;
                        item.buttonBody.setRegion(0, 0, chunkWidth, chunkHeight);
                        item.buttonBody.setSize(chunkWidth, chunkHeight);
                        item.buttonBody.setPosition(midX, midY);
                        item.buttonBody.setVisible(isButtonBody);
                        int rightX = midX + chunkWidth;
                        int rightY = midY + chunkHeight;
                        int centerX = rightX;
                        int centerY = rightY;
                        // The end piece sits right after the body, and the shade goes at the same
                        // X.
                        if (item.buttonEnd != null) {
                            item.buttonEnd.setPosition(rightX, midY);
                            item.buttonEnd.setVisible(isButtonBody);
                        }
                        if (item.buttonEndShade != null) {
                            item.buttonEndShade.setPosition(centerX, midY);
                            item.buttonEndShade.setBlend(-1.0f, 1.0f);
                            item.buttonEndShade.setVisible(isButtonBody);
                        }
                        if (item.buttonUnderline != null) {
                            // The underline spans only the body width and sits directly below it.
                            item.buttonUnderline.setRegion(0, 0, centerX - midX, item.buttonUnderline.getHeight());
                            item.buttonUnderline.setSize(centerX - midX, item.buttonUnderline.getHeight());
                            item.buttonUnderline.setPosition(midX, centerY);
                            item.buttonUnderline.setBlend(-1.0f, 1.0f);
                            item.buttonUnderline.setVisible(isButtonBody);
                        }

                        // leftW and rightW are the widths the marks take from the text area. An
                        // end piece hands its width back, since clipWidth already includes it. A
                        // 12 wide check mark at offset 4 with an 8 wide end gives leftW 8.
                        int leftW = 0;
                        int rightW = 0;
                        if (item.type == CommandLineItem.TYPE_CHECKBOX) {
                            if (config.checkMark != null) {
                                item.leftMark = host.createSprite(config.checkMark);
                                item.leftMark.setPosition(midX + config.checkMarkX, midY + config.checkMarkY);
                                item.leftMark.setVisible(true);
                                leftW = item.leftMark.getWidth() + config.checkMarkX;
                                if (item.buttonEnd != null) leftW -= item.buttonEnd.getWidth();
                            }
                        } else if (item.type == CommandLineItem.TYPE_RADIO) {
                            if (config.radioMark != null) {
                                item.leftMark = host.createSprite(config.radioMark);
                                item.leftMark.setPosition(midX + config.radioMarkX, midY + config.radioMarkY);
                                item.leftMark.setVisible(true);
                                leftW = item.leftMark.getWidth() + config.radioMarkX;
                                if (item.buttonEnd != null) leftW -= item.buttonEnd.getWidth();
                            }
                        } else if (item.type == CommandLineItem.TYPE_VALUE) {
                            if (config.sliderLeft != null) {
                                item.leftMark = host.createSprite(config.sliderLeft);
                                item.leftMark.setPosition(midX + config.sliderArrowX, midY + config.sliderArrowY);
                                item.leftMark.setVisible(true);
                                leftW = item.leftMark.getWidth() + config.sliderArrowX;
                                if (item.buttonEnd != null) leftW -= item.buttonEnd.getWidth();
                            }
                            if (config.sliderRight != null) {
                                item.rightMark = host.createSprite(config.sliderRight);
                                // The right arrow is placed from the right end inward. With midX
                                // 204, body 64, end 8, arrow offset 2 and a 10 wide arrow, it
                                // lands at 204 + 64 - 1 + 8 - 2 - 10 = 263.
                                item.rightMark.setPosition(midX + chunkWidth - 1 + (item.buttonEnd != null ? item.buttonEnd.getWidth() : 0) - config.sliderArrowX - item.rightMark.getWidth(), midY + config.sliderArrowY);
                                item.rightMark.setVisible(true);
                                rightW = item.rightMark.getWidth() + config.sliderArrowX;
                                if (item.buttonEnd != null) rightW -= item.buttonEnd.getWidth();
                            }
                        }

                        // Preserve space for custom border graphics.;
                        item.x += leftW;
                        // The text start moves right by leftW, and the clip narrows by the space
                        // both marks take.
                        item.clipX += leftW;
                        item.clipWidth -= leftW + rightW;
                    }
                }
                // A priority of -1 leaves the default priority on the text widget and the sprite.
                item.priority = -1;
                property = (neat.codec.ResourceStream)script.get(MessageCommands.COMMAND__LINE__PRIORITY);
                if (property != null) item.priority = Primitives.parseInt(property, -1);
                neat.codec.ResourceStream spriteName = (neat.codec.ResourceStream)script.get(MessageCommands.COMMAND__LINE__SPRITE);
                // SPRITE names a sprite node, or else a variable whose value names one. In the
                // second case spriteVariable keeps the variable name, so refreshItemSprite can
                // follow later changes.
                if (spriteName != null && config.sprites != null) {
                    // Backup original sprite name.;
                    SceneNode itemNode = (SceneNode)config.sprites.find(spriteName);
                    if (itemNode == null) {
                        neat.codec.ResourceStream v = activeMenu.getVariable(spriteName);
                        if (v != null) {
                            item.spriteVariable = spriteName.copy();
                            spriteName = v;
                            itemNode = (SceneNode)config.sprites.find(spriteName);
                        }
                    }

                    // Saved before the fallback to menuX and menuY below, so an unset position
                    // still means centre when the sprite is placed.
                    item.spriteX = item.x;
                    item.spriteY = item.y;
                    // SPRITE_HAS_POS equal to TRUE keeps the sprite's own position.
                    property = (neat.codec.ResourceStream)script.get(MessageCommands.COMMAND__LINE__SPRITE_HAS_POS);
                    if (property != null) {
                        item.hasSpritePosition = property.equals(MessageCommands.VARIABLE__BUTTON__TRUE);
                    }
                    item.spriteName = spriteName.copy();

                    // The animation text may also be a variable name, replaced by its value when
                    // the variable is set.
                    item.animation = (neat.codec.ResourceStream)script.get(MessageCommands.COMMAND__LINE__SPRITE_ANIM);
                    if (item.animation != null) {
                        neat.codec.ResourceStream v = activeMenu.getVariable(item.animation);
                        if (v != null) item.animation = v;
                    }
                    if (item.animation != null) item.animation = item.animation.copy();
                    // The animation starts from its first step, with cleared timers and loop
                    // count.
                    item.animationPos = 0;
                    // Animation timers.;
                    item.animationTime = 0;
                    item.animationCount = 0;
                    item.loopCount = 0;

                    // Creates and places the sprite now. If neither the config nor itemSprites has
                    // the name, the item has no sprite.
                    this.refreshItemSprite(item);
                }
                // Unset positions fall back to the menu's top-left corner for the text widget.
                if (item.x < 0) item.x = menuX;
                if (item.y < 0) item.y = menuY;

                // Create visible text sprite.;
                int fontIndex;
                // A FONT property on the line overrides the menu's font index when choosing the
                // sheet.
                neat.codec.ResourceStream font = (neat.codec.ResourceStream)script.get(MessageCommands.COMMAND__LINE__FONT);
                if (font != null) {
                    fontIndex = Primitives.toInt(font);
                } else {
                    fontIndex = activeMenu.getFontIndex();
                }
                SpriteSheet frame = this.frameFor(fontIndex);
                // CLIP_OFFSET insets the text on both sides: with offset 4, a 72 wide clip at 204
                // becomes 64 wide at 208.
                int clipOffset = Primitives.parseInt((neat.codec.ResourceStream)script.get(MessageCommands.COMMAND__LINE__CLIP_OFFSET), 0);
                item.textWidget = frame.createWidget(host);
                item.textWidget.setPosition(host, item.x + clipOffset, item.y);
                item.textWidget.setClip(host, item.clipX + clipOffset, item.clipY, item.clipWidth - clipOffset * 2, item.clipHeight);
                if (item.priority >= 0) item.textWidget.setPriority(host, item.priority);
                // Layout is computed only for lines marked as text.
                if (item.isText) {
                    item.textWidget.refreshLayout(host);
                }
                // Enable sprite automatically.;
                neat.codec.ResourceStream lineType = (neat.codec.ResourceStream)script.get(MessageCommands.COMMAND__LINE__TYPE);
                // Input widgets stay hidden until refreshEntries sees focus or text.
                if (!MessageCommands.COMMAND__LINE__TYPE__INPUT.equals(lineType)) {
                    item.textWidget.show(host);
                }

                // Create shadow text sprite.;
                int shadowOffsetX = 0;
                int shadowOffsetY = 0;
                float shadowFade = 1.0f;
                // Plain text lines reuse the title shadow settings and every other type uses the
                // item shadow settings. No shadow widget is made when that font is null.
                if (item.type == CommandLineItem.TYPE_TEXT) {
                    font = config.titleShadow;
                    shadowOffsetX = config.titleShadowX;
                    shadowOffsetY = config.titleShadowY;
                    shadowFade = config.titleShadowFade;
                } else {
                    font = config.itemShadow;
                    shadowOffsetX = config.itemShadowX;
                    shadowOffsetY = config.itemShadowY;
                    shadowFade = config.itemShadowFade;
                }
                if (font != null) {
                    item.shadowWidget = frame.createWidget(host);
                    item.shadowWidget.setFont(host, font, true);
                    item.shadowWidget.setPosition(host, item.x + clipOffset + shadowOffsetX, item.y + shadowOffsetY);
                    item.shadowWidget.setClip(host, item.clipX + clipOffset + shadowOffsetX, item.clipY + shadowOffsetY, item.clipWidth - clipOffset * 2, item.clipHeight);
                    item.shadowFade = shadowFade;
                    if (item.shadowFade != 1.0f) {
                        item.shadowWidget.setFade(host, item.shadowFade, 1.0f);
                    }
                    // The item shadow sits one priority above its text, the reverse of the title
                    // shadow.
                    item.shadowWidget.setPriority(host, item.textWidget.getPriority() + 1);
                    if (item.isText) {
                        item.shadowWidget.refreshLayout(host);
                    }
                    // Enable sprite automatically.;
                    if (!MessageCommands.COMMAND__LINE__TYPE__INPUT.equals(lineType)) {
                        item.shadowWidget.show(host);
                    }
                }

                // Load input text.;
                item.upToDate = false;
                // Forces the first refreshEntries to render this item.
                item.active = false;
                neat.codec.ResourceStream inputVariable = (neat.codec.ResourceStream)script.get(MessageCommands.COMMAND__LINE__TYPE__INPUT__VARIABLE);
                // Input text starts from the line's variable when it is set, and is empty
                // otherwise, so later code can always call length on it.
                if (inputVariable != null) {
                    item.inputText = this.getVariable(inputVariable);
                    if (item.inputText != null) {
                        item.inputText = item.inputText.copy();
                    }
                }
                if (item.inputText == null) {
                    item.inputText = neat.codec.ResourceStream.empty();
                }
            }
            iter.delete();
            // Renders every new item once.
            this.refreshEntries();
        }
    }
    /**
     * Deletes all menu items.
     */
    private void releaseEntriesOnly() {
        // Called before each rebuild and from closeMenu; title, cursor and frame are left
        // untouched.
        entries.deleteAll();
    }
    /**
     * Updates item sprites that changed.
     */
    private void refreshEntries() {
        // Re-renders only the items whose state changed.
        this.refreshEntries(false);
    }
    /**
     * Recreates item sprites.
     */
    public void refreshEntries(boolean force) {
        // Returns at once for a hidden view or when there is no menu.
        if (shown == false || activeMenu == null) return;

        // Enumerate all items.;
        Cursor iter = entries.keys();
        while (iter.hasNext()) {
            neat.codec.ResourceStream itemName = (neat.codec.ResourceStream)iter.next();
            CommandLineItem item = (CommandLineItem)entries.get(itemName);

            boolean active = false;
            // Only button items fade when the view is disabled. Their hover is cleared below,
            // though a selected radio or a focused input still counts as active.
            boolean disabled = !enabled && item.buttonBody != null;
            // Hover uses half-open rectangles: a 64 by 20 body at (204, 100) contains (267, 119)
            // but not (268, 119). Text bounds are tested without a visibility check; sprite parts
            // count only when visible.
            if (item.textWidget != null && item.textWidget.getText() != null) {
                Rect spriteBounds = item.textWidget.getTextBounds();
                if (spriteBounds.isValid() == true) {
                    if ((pointerX >= spriteBounds.getX()) && (pointerY >= spriteBounds.getY()) &&
                            ( pointerX  < spriteBounds.getX() + spriteBounds.getWidth()) && (pointerY  < spriteBounds.getY() + spriteBounds.getHeight())) {
                        active = true;
                    }
                }
            }
            if (item.sprite != null) {
                active |= (item.sprite.isVisible() && (pointerX >= item.sprite.getX()) && (pointerY >= item.sprite.getY()) &&
                        (pointerX < item.sprite.getX() + item.sprite.getWidth()) && (pointerY < item.sprite.getY() + item.sprite.getHeight()));
            }
            if (item.buttonBody != null) {
                active |= (item.buttonBody.isVisible() && (pointerX >= item.buttonBody.getX()) && (pointerY >= item.buttonBody.getY()) &&
                        (pointerX < item.buttonBody.getX() + item.buttonBody.getWidth()) && (pointerY < item.buttonBody.getY() + item.buttonBody.getHeight()));
            }
            if (
                item.buttonEnd != null) {
                active |= (item.buttonEnd.isVisible() && (pointerX >= item.buttonEnd.getX()) && (pointerY >= item.buttonEnd.getY()) &&
                        (pointerX < item.buttonEnd.getX() + item.buttonEnd.getWidth()) && (pointerY < item.buttonEnd.getY() + item.buttonEnd.getHeight()));
            }
            if (item.leftMark != null) {
                active |= (item.leftMark.isVisible() && (pointerX >= item.leftMark.getX()) && (pointerY >= item.leftMark.getY()) &&
                        (pointerX < item.leftMark.getX() + item.leftMark.getWidth()) && (pointerY < item.leftMark.getY() + item.leftMark.getHeight()));
            }
            if (item.rightMark != null) {
                active |= (item.rightMark.isVisible() && (pointerX >= item.rightMark.getX()) && (pointerY >= item.rightMark.getY()) &&
                        (pointerX < item.rightMark.getX() + item.rightMark.getWidth()) && (pointerY < item.rightMark.getY() + item.rightMark.getHeight()));
            }
            if (disabled) active = false;
            boolean isSelected = false;
            // A selected radio and a focused input always count as active, whatever the pointer
            // does.
            if (item.type == CommandLineItem.TYPE_RADIO) {
                neat.codec.ResourceStream choice = activeMenu.getVariable(item.choiceVariable);
                if (choice != null && choice.equals(item.name)) isSelected = true;
            } else if (item.type == CommandLineItem.TYPE_INPUT) {
                if (item.focused) {
                    active = true;
                }
            }
            if (isSelected) active = true;
            // An item is re-rendered when its active state flips, when force is set, and always
            // for TYPE_VARIABLE, whose shown value can change at any time.
            if (item.active != active) {
                item.active = active;
                item.upToDate = false;
            }
            if (force || item.type == CommandLineItem.TYPE_VARIABLE) {
                item.upToDate = false;
            }

            // Update rendered item.;
            if (item.upToDate == false) {
                item.upToDate = true;
                if (item.type == CommandLineItem.TYPE_RADIO) {
                    neat.codec.ResourceStream choice = activeMenu.getVariable(item.choiceVariable);
                    if (choice != null && choice.equals(item.name)) isSelected = true;
                }

                // Text is built from the state prefix, then TEXT, then the part for the type.
                // toggle marks types whose body and sprite frames use bit 1; marked does the same
                // for the check or radio marks.
                TextBuilder textBld = TextBuilder.create();
                boolean toggle = false;
                boolean marked = false;
                if (item.active) {
                    if (item.activeText != null) textBld.append(item.activeText);
                } else {
                    if (item.normalText != null) textBld.append(item.normalText);
                }
                if (item.text != null) {
                    textBld.append(item.text);
                }
                if (item.type != CommandLineItem.TYPE_NONE) {
                    if (item.type == CommandLineItem.TYPE_VARIABLE) {
                        if (item.valueVariable != null) {
                            neat.codec.ResourceStream v = activeMenu.getVariable(item.valueVariable);
                            if (v != null) textBld.append(v);
                        }
                    } else if (item.type == CommandLineItem.TYPE_CHECKBOX) {
                        // Checked means the variable equals TRUE; any other value, or no value,
                        // counts as unchecked.
                        toggle = true;
                        boolean checked = false;
                        if (item.checkVariable != null) {
                            neat.codec.ResourceStream v = activeMenu.getVariable(item.checkVariable);
                            if (v != null && v.equals(MessageCommands.VARIABLE__BUTTON__TRUE)) checked = true;
                        }
                        if (checked) {
                            if (item.checkedText != null) textBld.append(item.checkedText);
                            marked = true;
                        } else {
                            if (item.uncheckedText != null) textBld.append(item.uncheckedText);
                        }
                    } else if (item.type == CommandLineItem.TYPE_RADIO) {
                        toggle = true;
                        if (isSelected) marked = true;
                    } else if (item.type == CommandLineItem.TYPE_VALUE) {
                        toggle = true;
                        // Add slider prefix.;
                        if (item.sliderPrefix != null) {
                            textBld.append(item.sliderPrefix);
                        }

                        // Slider text is the prefix, the current value, then the suffix.
                        neat.codec.ResourceStream v = activeMenu.getVariable(item.sliderVariable);
                        if (v == null) {
                            textBld.appendString("");
                        } else {
                            textBld.append(v);
                        }
                        // Add slider suffix.;
                        if (item.sliderSuffix != null) {
                            textBld.append(item.sliderSuffix);
                        }
                    } else if (item.type == CommandLineItem.TYPE_INPUT) {
                        // The loop trims the input text until it wraps with nothing left over and
                        // within maxLines, where a negative maxLines allows any number of lines.
                        // Each pass keeps the wrapped text minus one character, or minus two when
                        // there are too many lines. The trimmed text replaces inputText, so the
                        // stored value shrinks too.
                        neat.codec.ResourceStream itemText;

                        // Trim input text until it fits the widget.
                        while (true) {
                            itemText = item.inputText;
                            if (item.textWidget == null) break;
                            TextBuilder trialBld = TextBuilder.create();
                            trialBld.append(itemText);
                            trialBld.appendString("");
                            neat.codec.ResourceStream testString = trialBld.build();

                            TextBuilder wrapped = TextBuilder.create();
                            int lineCount = item.textWidget.wrapText(testString, wrapped);
                            int overflow = testString.length() - wrapped.length();

                            testString.delete();
                            if (overflow <= 0 && (item.maxLines < 0 || item.maxLines >= lineCount)) {
                                wrapped.delete();
                                break;
                            }

                            int newLength = wrapped.length() - 1;
                            if (item.maxLines >= 0 && item.maxLines < lineCount) {
                                newLength--;
                            }
                            // Stops when nothing is left to cut.
                            if (newLength < 0) {
                                break;
                            }
                            wrapped.setLength(newLength);
                            if (item.inputText != null) item.inputText.delete();
                            item.inputText = wrapped.build();
                        }
                        int length = itemText.length();
                        // Input widgets are shown once they are focused or hold text; nothing here
                        // hides them again.
                        if (item.focused || length > 0) {
                            if (item.textWidget != null) item.textWidget.show(host);
                            if (item.shadowWidget != null) item.shadowWidget.show(host);
                        }
                        int cursorAt;
                        // The caret is clamped to the end when unset or past the text. An
                        // unfocused input draws its marker at the end.
                        if (item.focused) {
                            if (this.cursorIndex < 0 || this.cursorIndex > length) {
                                this.cursorIndex = length;
                            }
                            cursorAt = this.cursorIndex;
                        } else {
                            cursorAt = length;
                        }
                        // The text is split around the caret and the marker placed between the two
                        // parts. With text "AB12" and caret 2, the result is "AB", the marker,
                        // then "12".
                        neat.codec.ResourceStream head = null;
                        if (cursorAt > 0) {
                            head = itemText.substring(0, cursorAt);
                        }
                        neat.codec.ResourceStream tail = null;
                        if (cursorAt < length) {
                            tail = itemText.substringFrom(cursorAt);
                        }
                        if (head != null) {
                            textBld.append(head);
                            head.delete();
                        }
                        // The cursor-on marker shows only in the focused input, during the visible
                        // half of the blink.
                        if (item.focused && this.cursorBlink) {
                            textBld.append(MessageCommands.COMMAND__LINE__TYPE__INPUT__CURSOR_ON);
                        } else {
                            textBld.append(MessageCommands.COMMAND__LINE__TYPE__INPUT__CURSOR_OFF);
                        }
                        if (tail != null) {
                            textBld.append(tail);
                            tail.delete();
                        }

                        // Update style to active state.;
                        if (item.inputFrame != null) this.applyFrame(item.inputFrame, itemText);
                    }
                }

                neat.codec.ResourceStream itemText = textBld.build();
                if (item.textWidget != null) {
                    item.textWidget.setText(host, itemText);
                    // Disabled items draw with fade (0.5, 1.0); enabled ones use (1.0, 0.0).
                    if (disabled) {
                        item.textWidget.setFade(host, 0.5f, 1.0F);
                    } else {
                        item.textWidget.setFade(host, 1.0f, 0.0F);
                    }
                }
                if (item.shadowWidget != null) {
                    item.shadowWidget.setText(host, itemText);
                    if (disabled) {
                        // Disabled shadows halve their fade, so 0.6 becomes 0.3.
                        item.shadowWidget.setFade(host, item.shadowFade * 0.5f, 1.0F);
                    } else {
                        if (item.shadowFade != 1.0f) {
                            item.shadowWidget.setFade(host, item.shadowFade, 1.0F);
                        } else {
                            item.shadowWidget.setFade(host, 1.0f, 0.0F);
                        }
                    }
                }
                itemText.delete();
                // The sprite is refreshed in case its name variable changed.
                this.refreshItemSprite(item);

                // Update item sprite frame.;
                if (item.sprite != null && item.animation == null) {
                    // Items without an animation take their frame from state bits. Bit 0 is set
                    // when active and the sprite has at least 2 frames; bit 1 is set when toggle
                    // is true and it has at least 4. An active checkbox sprite with 4 frames gets
                    // frame 3.
                    int frameIndex = 0;
                    int numFrames = item.sprite.getFrameCount();
                    if (numFrames > 0) {
                        if (numFrames >= 2 && item.active) frameIndex |= 1;
                        if (numFrames >= 4 && toggle) frameIndex |= 2;
                        item.sprite.setFrame(frameIndex);
                    }
                }

                // Update button frames.;
                if (item.buttonBody != null) {
                    int frameIndex = 0;
                    int numFrames = item.buttonBody.getFrameCount();
                    if (numFrames > 0) {
                        if (numFrames >= 2 && item.active) frameIndex |= 1;
                        if (numFrames >= 4 && toggle) frameIndex |= 2;
                        item.buttonBody.setFrame(frameIndex);
                    }
                }
                if (item.buttonEnd != null) {
                    int frameIndex = 0;
                    int numFrames = item.buttonEnd.getFrameCount();
                    if (numFrames > 0) {
                        if (numFrames >= 2 && item.active) frameIndex |= 1;
                        if (numFrames >= 4 && toggle) frameIndex |= 2;
                        item.buttonEnd.setFrame(frameIndex);
                    }
                }

                // Update left mark.;
                if (item.leftMark != null) {
                    // Marks use marked instead of toggle, so a checked box that is not hovered
                    // shows frame 2 of a 4-frame mark.
                    int frameIndex = 0;
                    int numFrames = item.leftMark.getFrameCount();
                    if (numFrames > 0) {
                        if (numFrames >= 2 && item.active) frameIndex |= 1;
                        if (numFrames >= 4 && marked) frameIndex |= 2;
                        item.leftMark.setFrame(frameIndex);
                    }
                }

                // Update right mark.;
                if (item.rightMark != null) {
                    int frameIndex = 0;
                    int numFrames = item.rightMark.getFrameCount();
                    if (numFrames > 0) {
                        if (numFrames >= 2 && item.active) frameIndex |= 1;
                        if (numFrames >= 4 && marked) frameIndex |= 2;
                        item.rightMark.setFrame(frameIndex);
                    }
                }
            }
        }
        iter.delete();
    }

    /**
     * Handles a press at the stored pointer. It builds each item's bounds, applies the type's
     * action to the hovered item, then refreshes. Returns true when the press fell on an item or
     * opened the input dialog.
     */
    private boolean handleClick() {
        boolean result = false;
        if (shown) {
            // A press in the top two pixel rows, left of x 798, while the view is shown opens the
            // built-in input dialog.
            if (pointerX < 800 - 2 && pointerY < 2) {
                this.openInput();
                result = true;
            }
        }
        if (shown && activeMenu != null) {
            boolean needsRefresh = false;
            boolean changedMenu = false;
            boolean shouldRefresh = false;
            MenuConfig config = (MenuConfig)getModel();
            // Bounds here use the content rectangle without the content offset.
            int menuX = contentX;
            int menuY = contentY;
            int menuWidth = contentWidth;
            int menuHeight = contentHeight;

            Cursor iter = entries.keys();
            while (iter.hasNext()) {
                neat.codec.ResourceStream itemName = (neat.codec.ResourceStream)iter.next();
                CommandLineItem item = (CommandLineItem)entries.get(itemName);
                if (item.name == null) continue;
                if (item.type == CommandLineItem.TYPE_NONE) continue;

                boolean hovered = false;
                Rect itemBounds = Rect.obtain();
                if (item.textWidget != null) {
                    if (item.type == CommandLineItem.TYPE_INPUT) {
                        // Input items get a full-width band one text line high at the widget's Y,
                        // so a click anywhere on the row focuses them.
                        itemBounds.set(menuX, item.textWidget.getY(), menuWidth, item.textWidget.getParent().getLineHeight());
                    }
                    if (item.textWidget.getText() != null) {
                        Rect spriteBounds = item.textWidget.getTextBounds();
                        if (spriteBounds.isValid() == true) {
                            if (itemBounds.isValid() == true) {
                                itemBounds.union(spriteBounds);
                            } else {
                                itemBounds.copyFrom(spriteBounds);
                            }
                        }
                    }
                }
                // Visible sprite parts are merged into one bounding rectangle, so a click in a gap
                // between parts still counts.
                if (item.sprite != null && item.sprite.isVisible()) {
                    Rect spriteBounds = Rect.obtain();
                    spriteBounds.set(item.sprite.getX(), item.sprite.getY(), item.sprite.getWidth(), item.sprite.getHeight());
                    if (itemBounds.isValid() == true) {
                        itemBounds.union(spriteBounds);
                    } else {
                        itemBounds.copyFrom(spriteBounds);
                    }
                    spriteBounds.delete();
                }
                if (item.buttonBody != null && item.buttonBody.isVisible()) {
                    Rect spriteBounds = Rect.obtain();
                    spriteBounds.set(item.buttonBody.getX(), item.buttonBody.getY(), item.buttonBody.getWidth(), item.buttonBody.getHeight());
                    if (itemBounds.isValid() == true) {
                        itemBounds.union(spriteBounds);
                    } else {
                        itemBounds.copyFrom(spriteBounds);
                    }
                    spriteBounds.delete();
                }
                if (item.buttonEnd != null && item.buttonEnd.isVisible()) {
                    Rect spriteBounds = Rect.obtain();
                    spriteBounds.set(item.buttonEnd.getX(), item.buttonEnd.getY(), item.buttonEnd.getWidth(), item.buttonEnd.getHeight());
                    if (itemBounds.isValid() == true) {
                        itemBounds.union(spriteBounds);
                    } else {
                        itemBounds.copyFrom(spriteBounds);
                    }
                    spriteBounds.delete();
                }
                if (item.leftMark != null && item.leftMark.isVisible()) {
                    Rect spriteBounds = Rect.obtain();
                    spriteBounds.set(item.leftMark.getX(), item.leftMark.getY(), item.leftMark.getWidth(), item.leftMark.getHeight());
                    if (itemBounds.isValid() == true) {
                        itemBounds.union(spriteBounds);
                    } else {
                        itemBounds.copyFrom(spriteBounds);
                    }
                    spriteBounds.delete();
                }
                if (item.rightMark != null && item.rightMark.isVisible()) {
                    Rect spriteBounds = Rect.obtain();
                    spriteBounds.set(item.rightMark.getX(), item.rightMark.getY(), item.rightMark.getWidth(), item.rightMark.getHeight());
                    if (itemBounds.isValid() == true) {
                        itemBounds.union(spriteBounds);
                    } else {
                        itemBounds.copyFrom(spriteBounds);
                    }
                    spriteBounds.delete();
                }
                if (itemBounds.isValid() == true) {
                    hovered = pointerX >= itemBounds.getX() && pointerY >= itemBounds.getY() &&
                              pointerX < itemBounds.getX() + itemBounds.getWidth() && pointerY < itemBounds.getY() + itemBounds.getHeight();
                }

                boolean changed = false;
                if (hovered) {
                    result = true;

                    // A checkbox flips only between TRUE and FALSE. Any other value plays the
                    // click sound but is left as it is.
                    if (item.type == CommandLineItem.TYPE_CHECKBOX) {
                        if (item.checkVariable != null) {
                            neat.codec.ResourceStream v = activeMenu.getVariable(item.checkVariable);
                            if (v != null) {
                                this.getOwner().playSound(config.clickSound);
                                if (v.equals(MessageCommands.VARIABLE__BUTTON__TRUE)) {
                                    activeMenu.setVariable(item.checkVariable, MessageCommands.VARIABLE__BUTTON__FALSE);
                                    changed = true;
                                } else if (v.equals(MessageCommands.VARIABLE__BUTTON__FALSE)) {
                                    activeMenu.setVariable(item.checkVariable, MessageCommands.VARIABLE__BUTTON__TRUE);
                                    changed = true;
                                }
                            }
                        }
                    } else if (item.type == CommandLineItem.TYPE_SELECT) {
                        // Select: if the variable exists, it is cleared and scanning stops at
                        // once, skipping the refresh below. Otherwise it is set to the line's
                        // value when different.
                        if (item.scriptVariable != null && item.scriptValue != null) {
                            if (activeMenu.hasVariable(item.scriptVariable)) {
                                this.getOwner().playSound(config.clickSound);
                                activeMenu.clearVariable(item.scriptVariable);
                                changedMenu = true;
                                itemBounds.delete();
                                break;
                            } else {
                                neat.codec.ResourceStream v = activeMenu.getVariable(item.scriptVariable);
                                if (!item.scriptValue.equals(v)) {
                                    this.getOwner().playSound(config.clickSound);
                                    activeMenu.setVariable(item.scriptVariable, item.scriptValue);
                                    changed = true;
                                }
                            }
                        }
                    } else if (item.type == CommandLineItem.TYPE_RADIO) {
                        if (item.choiceVariable != null && item.name != null) {
                            neat.codec.ResourceStream v = activeMenu.getVariable(item.choiceVariable);
                            if (!item.name.equals(v)) {
                                this.getOwner().playSound(config.clickSound);
                                activeMenu.setVariable(item.choiceVariable, item.name);
                                changed = true;
                            }
                        }
                    } else if (item.type == CommandLineItem.TYPE_VALUE) {
                        if (item.sliderVariable != null) {
                            // The left half of the bounds steps down and the right half up.
                            // Out-of-range values wrap by the range size or clamp. With min 0, max
                            // 10, step 3 and value 9, a right-half click gives 12, which wraps to
                            // 1 or clamps to 10; from 1, a left-half click gives -2, which wraps
                            // to 9.
                            int val = Primitives.parseInt(activeMenu.getVariable(item.sliderVariable), 0);
                            boolean decrease = (pointerX >= itemBounds.getX() + itemBounds.getWidth() / 2) ? false : true;
                            int newVal;
                            if (decrease) {
                                newVal = val - item.sliderStep;
                            } else {
                                newVal = val + item.sliderStep;
                            }
                            if (newVal < item.sliderMin) {
                                if (item.sliderWrap) {
                                    newVal += item.sliderMax - item.sliderMin + 1;
                                } else {
                                    newVal = item.sliderMin;
                                }
                            } else if (newVal > item.sliderMax) {
                                if (item.sliderWrap) {
                                    newVal -= item.sliderMax - item.sliderMin + 1;
                                } else {
                                    newVal = item.sliderMax;
                                }
                            }
                            neat.codec.ResourceStream valueText = Primitives.valueOf(newVal);
                            activeMenu.setVariable(item.sliderVariable, valueText);
                            valueText.delete();
                            this.getOwner().playSound(config.clickSound);
                            changed = true;
                        }
                    } else if (item.type == CommandLineItem.TYPE_INPUT) {
                        // Focuses the input, restarting the blink and putting the caret at the
                        // end.
                        if (item.focused == false) {
                            this.getOwner().playSound(config.clickSound);
                            item.focused = true;
                            changed = true;
                            needsRefresh = true;
                            // Reset cursor blink time.;
                            this.cursorBlink = true;
                            this.blinkTime = 0;
                            this.cursorIndex = -1;
                        }
                    }
                }
                itemBounds.delete();
                if (changed) {
                    shouldRefresh = true;
                    item.upToDate = false;
                }
            }
            iter.delete();

            // A cleared select variable returns before any refresh.
            if (changedMenu) return result;

            // Unfocuses other inputs. The one just focused has upToDate false from the step above,
            // so the focused and upToDate test picks out only inputs focused before.
            if (needsRefresh) {
                // Unfocus other input items.
                Cursor inputIter = entries.keys();
                while (inputIter.hasNext()) {
                    neat.codec.ResourceStream itemName = (neat.codec.ResourceStream)inputIter.next();
                    CommandLineItem item = (CommandLineItem)entries.get(itemName);
                    if (item.name == null) continue;
                    if (item.type == CommandLineItem.TYPE_NONE) continue;
                    if (item.type == CommandLineItem.TYPE_INPUT) {
                        if (item.focused && item.upToDate) {
                            item.focused = false;
                            item.upToDate = false;
                        }
                    }
                }
                inputIter.delete();
            }
            // One refresh covers every item changed by this press.
            if (shouldRefresh) {
                this.refreshEntries();
            }
        }
        return result;
    }

    /**
     * True when the point lies in the content rectangle, ignoring the content offset, while the
     * view is shown with a menu.
     */
    private boolean hitTest(int x, int y) {
        if (shown && activeMenu != null) {
            int menuX = contentX;
            int menuY = contentY;
            int menuWidth = contentWidth;
            int menuHeight = contentHeight;
            return (x >= menuX && x < menuX + menuWidth && y >= menuY && y < menuY + menuHeight);
        }
        return false;
    }
    /**
     * Unloads cursor sprite.
     */
    private void releaseCursor() {
        if (cursorSprite != null) {
            host.releaseSprite(cursorSprite);
            cursorSprite = null;
        }
    }
    /**
     * Sets new pointer coordinates.
     */
    private void setPointer(int x, int y) {
        // Equal positions are ignored; the re-render waits for flushPending.
        if (pointerX == x && pointerY == y) return;
        pointerX = x;
        pointerY = y;
        pointerChanged = true;
    }
    /**
     * Updates pending states.
     */
    private void flushPending() {
        // Update pointer position.;
        if (pointerChanged) {
            pointerChanged = false;
            this.refreshEntries();
        }
    }
    /**
     * Updates text sprites.
     */
    private void updateTextSprites() {
        // Text widgets are rastered on each render; item widgets without text are skipped.
        if (mainSprite != null) mainSprite.refreshRaster(host);
        if (overlaySprite != null) overlaySprite.refreshRaster(host);

        // The null check covers a view whose table has already been deleted by recycle.
        if (entries != null) {
            Cursor iter = entries.keys();
            while (iter.hasNext()) {
                neat.codec.ResourceStream itemName = (neat.codec.ResourceStream)iter.next();
                CommandLineItem item = (CommandLineItem)entries.get(itemName);
                if (item.textWidget != null && item.textWidget.getText() != null) {
                    item.textWidget.refreshRaster(host);
                }
                if (item.shadowWidget != null && item.shadowWidget.getText() != null) {
                    item.shadowWidget.refreshRaster(host);
                }
            }
            iter.delete();
        }
    }

    /**
     * Creates or swaps an item's sprite when it has none, or when its sprite variable now names a
     * different sprite. Returns at once when the config lists no sprites.
     */
    private void refreshItemSprite(CommandLineItem item) {
        MenuConfig config = (MenuConfig)getModel();
        if (config.sprites == null) return;

        boolean needsUpdate = false;
        if (item.sprite == null) needsUpdate = true;

        // A cleared variable drops the name and with it the sprite; a new value replaces the name.
        if (item.spriteVariable != null) {
            neat.codec.ResourceStream n = activeMenu.getVariable(item.spriteVariable);
            if (n == null) {
                if (item.spriteName != null) {
                    item.spriteName.delete();
                    item.spriteName = null;
                    needsUpdate = true;
                }
            } else if (!n.equals(item.spriteName)) {
                if (item.spriteName != null) {
                    item.spriteName.delete();
                }
                item.spriteName = n.copy();
                needsUpdate = true;
            }
        }
        if (!needsUpdate) return;

        if (item.sprite != null) {
            // Owned sprites are released, while borrowed ones from itemSprites are only hidden,
            // since removeItemSprite and clearItemSprites release those.
            if (item.ownsSprite) {
                item.ownsSprite = false;
                host.releaseSprite(item.sprite);
            } else {
                item.sprite.setVisible(false);
            }
            item.sprite = null;
        }

        if (item.spriteName != null) {
            // Config sprite nodes take precedence over registered sprites of the same name.
            SceneNode node = (SceneNode)config.sprites.find(item.spriteName);
            if (node != null) {
                item.sprite = host.createSprite(node);
                item.ownsSprite = true;
            } else {
                item.sprite = (Sprite)itemSprites.get(item.spriteName);
                item.ownsSprite = false;
            }

            if (item.sprite != null) {
                // Unless the sprite keeps its own position, an unset X or Y centres it in the
                // content rectangle. With contentX 40, width 400 and a 32 wide sprite, x is 40 +
                // 200 - 16 = 224.
                if (!item.hasSpritePosition) {
                    int menuX = contentX;
                    int menuY = contentY;
                    int menuWidth = contentWidth;
                    int menuHeight = contentHeight;

                    int itemX;
                    if (item.spriteX < 0) {
                        itemX = menuX + menuWidth / 2 - item.sprite.getWidth() / 2;
                    } else {
                        itemX = item.spriteX;
                    }
                    int itemY;
                    if (item.spriteY < 0) {
                        itemY = menuY + menuHeight / 2 - item.sprite.getHeight() / 2;
                    } else {
                        itemY = item.spriteY;
                    }
                    item.sprite.setPosition(itemX, itemY);
                }
                item.sprite.setVisible(true);
                if (item.priority >= 0) item.sprite.setPriority(item.priority);
                // A duration of zero applies the animation's current frame without advancing time.
                this.updateItemFrame(item, 0);
            }
        }
    }

    /**
     * Advances the item sprite animation script by the given time.
     */
    private void updateItemFrame(CommandLineItem item, int duration) {
        // Returns without a sprite, without animation text, or when the sprite has no frames. Only
        // the frame and visibility are ever changed.
        if (item.sprite == null) return;
        if (item.animation == null) return;
        if (item.animation.length() == 0) return;

        int numFrames = item.sprite.getFrameCount();
        if (numFrames <= 0) return;

        // Works on copies of the current frame index and visibility, written back only when a
        // timed step is reached.
        int frameIndex = item.sprite.getFrame();
        boolean visible = item.sprite.isVisible();

        // Animation text is a comma-separated list of steps. count:tick shows count frames at tick
        // ms each, and a negative count steps backwards. !v toggles visibility, !rN[...] runs the
        // bracketed part only when host.random(N) returns 0, and !lN[...] runs it N times. The cap
        // of 1000 passes bounds every path that continues without consuming text.
        for (int step = 0; step < 1000; step++) {
            // At the end of the text, a nested part loses one loop and returns to its parent once
            // the count reaches zero. Otherwise play restarts from the first step.
            if (item.animationPos >= item.animation.length()) {
                if (item.loopCount > 0) {
                    item.loopCount--;
                }
                if (item.savedAnimation != null && item.loopCount <= 0) {
                    item.animation.delete();
                    item.animation = item.savedAnimation;
                    item.savedAnimation = null;
                    item.animationPos = item.savedAnimationPos;
                    item.animationCount = 0;
                    item.animationTime = 0;
                    continue;
                }
                item.animationPos = 0;
            }

            // Each pass through the start of the text makes the sprite visible again.
            if (item.animationPos == 0) visible = true;

            char ctrlByte = item.animation.charAt(item.animationPos);
            if (ctrlByte == '!') {
                item.animationPos++;
                if (item.animationPos >= item.animation.length()) continue;

                ctrlByte = item.animation.charAt(item.animationPos);
                item.animationPos++;

                if (ctrlByte == 'v') {
                    // !v skips to after the next comma, or back to the start when no comma
                    // follows.
                    int comma = item.animation.indexOf(',', item.animationPos);
                    if (comma < 0) {
                        item.animationPos = 0;
                    } else {
                        item.animationPos = comma + 1;
                    }
                    visible = !visible;
                } else if (ctrlByte == 'r' || ctrlByte == 'l') {
                    if (item.animationPos >= item.animation.length()) continue;
                    // The count is read between the letter and '[', and the nested text between
                    // '[' and ']'. A step missing either bracket is ignored.
                    int left = item.animation.indexOf('[', item.animationPos);
                    if (left < 0) continue;
                    int right = item.animation.indexOf(']', left);
                    if (right < 0) continue;
                    int comma = item.animation.indexOf(',', right);
                    neat.codec.ResourceStream countText = item.animation.substring(item.animationPos, left);
                    int count = Primitives.parseInt(countText, -1);
                    countText.delete();
                    if (comma < 0) {
                        item.animationPos = 0;
                    } else {
                        item.animationPos = comma + 1;
                    }
                    // Unparseable counts skip the step.
                    if (count < 0) continue;

                    if (ctrlByte == 'r') {
                        if (host.random(count) != 0) continue;
                    } else if (ctrlByte == 'l') {
                        item.loopCount = count;
                    }
                    // Only one level of nesting is played: while a nested part runs, another
                    // bracket step is ignored.
                    if (item.savedAnimation != null) continue;
                    // The parent text and resume position are saved, and the bracketed part then
                    // plays as the animation.
                    item.savedAnimation = item.animation;
                    item.savedAnimationPos = item.animationPos;
                    item.animation = item.savedAnimation.substring(left + 1, right);
                    item.animationPos = 0;
                    item.animationCount = 0;
                    item.animationTime = 0;
                    visible = true;
                    continue;
                }
                continue;
            }

            int colon = item.animation.indexOf(':', item.animationPos);
            // Steps without a colon, or ending in one, are skipped without consuming text.
            if (colon < 0 || colon >= item.animation.length() - 1) continue;

            neat.codec.ResourceStream countText = item.animation.substring(item.animationPos, colon);
            int frameCount = Primitives.parseInt(countText, -1);
            countText.delete();

            boolean playReverse = false;
            if (frameCount < 0) {
                frameCount = -frameCount;
                playReverse = true;
            }

            colon++;
            int comma = item.animation.indexOf(',', colon);
            if (comma < 0) comma = item.animation.length();
            neat.codec.ResourceStream tickText = item.animation.substring(colon, comma);
            int frameTick = Primitives.parseInt(tickText, -1000);
            tickText.delete();

            // A tick that does not parse stops the update for this call.
            if (frameTick == -1000) return;
            // A count of 0 resets to frame 0 and sets animationTime to minus host.random(tick), a
            // start delay before the next frames.
            if (frameCount == 0) {
                frameIndex = 0;
                item.animationCount = 0;
                item.animationTime = -host.random(frameTick);
            } else if (frameTick == 0) {
                if (playReverse) {
                    frameIndex -= frameCount;
                } else {
                    frameIndex += frameCount;
                }
                item.animationCount += frameCount;
            } else if (frameTick > 0 && duration > 0) {
                item.animationTime += duration;
                duration = 0;
                if (item.animationTime >= frameTick) {
                    int frames = item.animationTime / frameTick;
                    item.animationTime = item.animationTime % frameTick;
                    if (playReverse) {
                        frameIndex -= frames;
                    } else {
                        frameIndex += frames;
                    }
                    item.animationCount += frames;
                }
            }

            // Once count frames have passed, the surplus carries into the next step and play moves
            // on. Past the end of the text, the next pass wraps to the start.
            if (item.animationCount >= frameCount) {
                item.animationCount -= frameCount;
                item.animationPos = comma + 1;
                continue;
            }

            // The frame index wraps into range both ways: index -1 with 4 frames gives 3.
            int frame = frameIndex % numFrames;
            if (frame < 0) {
                frame = numFrames + frame;
            }
            item.sprite.setFrame(frame);

            item.sprite.setVisible(visible);
            break;
        }
    }

    private void tickItems(int duration) {
        // Advances the animations of items that have a sprite, only while the view is shown with a
        // menu.
        if (shown == false || activeMenu == null) return;

        Cursor iter = entries.keys();
        while (iter.hasNext()) {
            neat.codec.ResourceStream itemName = (neat.codec.ResourceStream)iter.next();
            CommandLineItem item = (CommandLineItem)entries.get(itemName);
            if (item.name == null) continue;
            if (item.type == CommandLineItem.TYPE_NONE) continue;
            if (item.sprite == null) continue;

            this.updateItemFrame(item, duration);
        }
        iter.delete();
    }

    private void tickCursor(int duration) {
        if (shown == false || activeMenu == null) return;

        // Blink cursor sprites.;
        this.blinkTime += duration;
        // Every 350 ms the blink flips and focused inputs re-render. Time past 350 is dropped, so
        // 200 ms then 200 ms flips once and restarts at 0.
        if (blinkTime >= 350) {
            this.blinkTime = 0;
            this.cursorBlink = !cursorBlink;

            boolean needsRefresh = false;
            Cursor iter = entries.keys();
            while (iter.hasNext()) {
                neat.codec.ResourceStream itemName = (neat.codec.ResourceStream)iter.next();
                CommandLineItem item = (CommandLineItem)entries.get(itemName);
                if (item.name == null) continue;
                if (item.type == CommandLineItem.TYPE_NONE) continue;

                boolean selected = false;
                if (item.type == CommandLineItem.TYPE_INPUT) {
                    if (item.focused) {
                        selected = true;
                    }
                }
                if (selected) {
                    needsRefresh = true;
                    item.upToDate = false;
                }
            }
            iter.delete();

            if (needsRefresh) {
                this.refreshEntries();
            }
        }
    }

    /**
     * Applies a key to the focused input: caret moves, edits, paste, focus switch or submit.
     * Returns true when an input was focused or focus moved; every item is then refreshed once.
     */
    private boolean handleTyped(int modifiers, int keyCode, char keyChar) {
        if (shown && activeMenu != null) {
            boolean handled = false;
            boolean needsFocusSwitch = false;
            Cursor iter = entries.keys();
            while (iter.hasNext()) {
                neat.codec.ResourceStream itemName = (neat.codec.ResourceStream)iter.next();
                CommandLineItem item = (CommandLineItem)entries.get(itemName);
                if (item.name == null) continue;
                if (item.type == CommandLineItem.TYPE_NONE) continue;

                boolean shouldRefresh = false;
                if (item.type == CommandLineItem.TYPE_INPUT) {
                    if (item.focused) {
                        shouldRefresh = true;

                        neat.codec.ResourceStream itemText = item.inputText;
                        int maxChars = itemText.length();
                        int previousIndex = this.cursorIndex;
                        // A caret of -1, or one past the end, means the end of the text.
                        if (this.cursorIndex < 0 || this.cursorIndex > maxChars) this.cursorIndex = maxChars;

                        TextBuilder builder = TextBuilder.create();
                        builder.append(itemText);
                        // Backspace removes the character before the caret: "ABC" with caret 2
                        // keeps "A" and "C", giving "AC" and caret 1. With caret 0 the text is
                        // unchanged.
                        if (keyCode == KeyEvent.VK_BACK_SPACE) {
                            if (maxChars > 0) {
                                neat.codec.ResourceStream head = null;
                                if (this.cursorIndex - 1 > 0) {
                                    head = itemText.substring(0, this.cursorIndex - 1);
                                }
                                neat.codec.ResourceStream tail = null;
                                if (this.cursorIndex < maxChars) {
                                    tail = itemText.substringFrom(this.cursorIndex);
                                }
                                builder.setLength(0);
                                if (head != null) {
                                    builder.append(head);
                                    head.delete();
                                }
                                if (tail != null) {
                                    builder.append(tail);
                                    tail.delete();
                                }
                                if (this.cursorIndex > 0) this.cursorIndex--;
                            }
                        } else if (keyCode == KeyEvent.VK_LEFT) {
                            if (this.cursorIndex > 0) this.cursorIndex--;
                        } else if (keyCode == KeyEvent.VK_RIGHT) {
                            if (this.cursorIndex < maxChars) this.cursorIndex++;
                        } else if (keyCode == KeyEvent.VK_HOME) {
                            this.cursorIndex = 0;
                        } else if (keyCode == KeyEvent.VK_END) {
                            this.cursorIndex = maxChars;
                        } else if (keyCode == KeyEvent.VK_TAB) {
                            // Select next edit item.;
                            needsFocusSwitch = true;
                        } else if (keyCode == KeyEvent.VK_ENTER) {
                            // Enter sets the submit variable to TRUE when the input has one.
                            // Otherwise, like Tab, it moves focus to the next input.
                            if (item.submitVariable != null) {
                                activeMenu.setVariable(item.submitVariable, MessageCommands.VARIABLE__BUTTON__TRUE);
                            } else {
                                needsFocusSwitch = true;
                            }
                        } else if (keyCode == KeyEvent.VK_DELETE) {
                            // Delete removes the character at the caret: "ABC" with caret 1 gives
                            // "AC" with the caret unchanged. At the end of the text nothing
                            // happens.
                            if (this.cursorIndex < maxChars) {
                                neat.codec.ResourceStream head = null;
                                if (this.cursorIndex > 0) {
                                    head = itemText.substring(0, this.cursorIndex);
                                }
                                neat.codec.ResourceStream tail = null;
                                if (this.cursorIndex + 1 < maxChars) {
                                    tail = itemText.substringFrom(this.cursorIndex + 1);
                                }
                                builder.setLength(0);
                                if (head != null) {
                                    builder.append(head);
                                    head.delete();
                                }
                                if (tail != null) {
                                    builder.append(tail);
                                    tail.delete();
                                }
                            }
                        } else if (keyCode == KeyEvent.VK_V && (modifiers & Event.CTRL_MASK) != 0) {
                            // Paste from clipboard, keeping only letters and digits in upper case.;
                            try {
                                // Ctrl+V replaces the whole text. Only ASCII letters and digits
                                // are kept, letters are upper-cased, and the result stops at
                                // maxLength, so "ab-12 c" becomes "AB12C". A failure while reading
                                // the clipboard leaves the text as it was.
                                Toolkit kit = Toolkit.getDefaultToolkit();
                                Clipboard clip = kit.getSystemClipboard();
                                Transferable data = clip.getContents(this);
                                if (data.isDataFlavorSupported(DataFlavor.stringFlavor))	{
                                    String s;
                                    s = (String)(data.getTransferData(DataFlavor.stringFlavor));
                                    builder.setLength(0);
                                    int counter = s.length();
                                    for (int i = 0; i < counter; i++) {
                                        if (builder.length() >= item.maxLength) break;
                                        char ch = s.charAt(i);
                                        boolean ok = false;
                                        if (ch >= '0' && ch <= '9') ok = true;
                                        else if (ch >= 'a' && ch <= 'z') ok = true;
                                        else if (ch >= 'A' && ch <= 'Z') ok = true;
                                        if (ok) {
                                            if (ch >= 'a' && ch <= 'z') ch -= 32;
                                            builder.appendChar(ch);
                                        }
                                    }
                                    this.cursorIndex = builder.length();
                                }
                            } catch (Throwable err) {}
                        } else {
                            // Each allow flag is checked in turn, and a later match overrides an
                            // earlier one. A typedChar of 0 means the key is not accepted.
                            char typedChar = 0;

                            // Check character type.;
                            if (item.allowLowerCase || item.allowUpperCase) {
                                // With both cases allowed, Shift decides the case; with only one
                                // allowed, letters are forced to it.
                                if (keyChar >= 'a' && keyChar <= 'z' || keyChar >= 'A' && keyChar <= 'Z') {
                                    if (item.allowUpperCase == false) {
                                        typedChar = Character.toLowerCase(keyChar);
                                    } else if (item.allowLowerCase == false) {
                                        typedChar = Character.toUpperCase(keyChar);
                                    } else {
                                        if ((modifiers & Event.SHIFT_MASK) != 0) typedChar = Character.toUpperCase(keyChar);
                                        else typedChar = Character.toLowerCase(keyChar);
                                    }
                                }
                            }
                            if (item.allowDigits) {
                                if (keyChar >= '0' && keyChar <= '9') {
                                    typedChar = keyChar;
                                }
                            }
                            if (item.allowSpaces) {
                                // Tab counts as a space when spaces are allowed.
                                if (keyChar == ' ' || keyChar == '\t') typedChar = ' ';
                            }
                            if (item.allowSymbols) {
                                if (keyChar == '*' || keyChar == '!' || keyChar == '?' ||
                                    keyChar == ':' || keyChar == ',' || keyChar == '.' ||
                                    keyChar == ';' || keyChar == '-' ||
                                    keyChar == '&' || keyChar == '@' || keyChar == '_' ||
                                    keyChar == '+' || keyChar == '/' || keyChar == '%' ||
                                    keyChar == '~' || keyChar == '(' || keyChar == ')' ||
                                    keyChar == '^') {
                                    typedChar = keyChar;
                                }
                            }
                            if (item.allowAddressChars) {
                                if (keyChar == '.' || keyChar == '-' ||
                                    keyChar == '@' || keyChar == '_') {
                                    typedChar = keyChar;
                                }
                            }
                            if (typedChar != 0) {
                                // Insertion happens only below maxLength, at the caret: "AC" with
                                // caret 1 and 'B' gives "ABC" and caret 2.
                                if (maxChars < item.maxLength) {
                                    builder.setLength(0);
                                    neat.codec.ResourceStream head = null;
                                    if (this.cursorIndex > 0) {
                                        head = itemText.substring(0, this.cursorIndex);
                                    }
                                    neat.codec.ResourceStream tail = null;
                                    if (this.cursorIndex < maxChars) {
                                        tail = itemText.substringFrom(this.cursorIndex);
                                    }
                                    if (head != null) {
                                        builder.append(head);
                                        head.delete();
                                    }
                                    builder.appendChar(typedChar);
                                    if (this.cursorIndex < builder.length()) this.cursorIndex++;
                                    if (tail != null) {
                                        builder.append(tail);
                                        tail.delete();
                                    }
                                }
                            }
                        }

                        neat.codec.ResourceStream v = builder.build();
                        // Changed text replaces inputText and is written to the input variable. A
                        // change or a caret move restarts the blink.
                        if (!itemText.equals(v)) {
                            if (item.inputText != null) {
                                item.inputText.delete();
                            }
                            item.inputText = v.copy();
                            if (item.inputVariable != null) activeMenu.setVariable(item.inputVariable, item.inputText);
                            // Reset cursor blink time.;
                            this.blinkTime = 0;
                            this.cursorBlink = true;
                        } else {
                            if (previousIndex != this.cursorIndex) {
                                this.blinkTime = 0;
                                this.cursorBlink = true;
                            }
                        }
                        v.delete();
                        builder.delete();
                    }
                }
                if (shouldRefresh) {
                    handled = true;
                    item.upToDate = false;
                }
            }
            iter.delete();

            // Focus moves to the input after the focused one, in the table's key order, wrapping
            // to the first. With a single input, the same item is refocused.
            if (needsFocusSwitch) {
                CommandLineItem firstItem = null;
                CommandLineItem secondItem = null;
                boolean preserveNext = false;
                Cursor inputIter = entries.keys();
                while (inputIter.hasNext()) {
                    neat.codec.ResourceStream itemName = (neat.codec.ResourceStream)inputIter.next();
                    CommandLineItem item = (CommandLineItem)entries.get(itemName);
                    if (item.name == null) continue;
                    if (item.type == CommandLineItem.TYPE_NONE) continue;
                    boolean shouldRefresh = false;
                    if (item.type == CommandLineItem.TYPE_INPUT) {
                        if (firstItem == null) firstItem = item;
                        if (preserveNext) {
                            secondItem = item;
                            break;
                        }
                        if (item.focused) {
                            item.focused = false;
                            preserveNext = true;
                            shouldRefresh = true;
                        }
                    }
                    if (shouldRefresh) {
                        handled = true;
                        item.upToDate = false;
                    }
                }
                inputIter.delete();
                if (secondItem == null) {
                    secondItem = firstItem;
                }
                if (secondItem != null) {
                    secondItem.focused = true;
                    secondItem.upToDate = false;
                    handled = true;
                    // Reset cursor blink time.;
                    this.cursorBlink = true;
                    this.blinkTime = 0;
                    this.cursorIndex = -1;
                }
            }
            // One refresh covers every change from this key.
            if (handled) {
                this.refreshEntries();
            }
            return handled;
        }
        return false;
    }

    /**
     * Registers a sprite under a copy of its name, attached to the current background if there is
     * one. This view releases it later in removeItemSprite or clearItemSprites.
     */
    public void addItemSprite(neat.codec.ResourceStream name, Sprite sprite) {
        if (name != null && sprite != null) {
            if (backgroundRenderer != null) {
                sprite.setBackground(backgroundRenderer);
            }
            itemSprites.put(name.copy(), sprite);
        }
    }

    /**
     * Unregisters and releases the sprite; unknown names are ignored.
     */
    public void removeItemSprite(neat.codec.ResourceStream name) {
        if (name == null) return;
        Sprite sprite = (Sprite)itemSprites.remove(name);
        if (sprite != null) {
            host.releaseSprite(sprite);
        }
    }

    private void updateItemSprites() {
        // Called when a new background loads, so every registered sprite is attached to it.
        if (backgroundRenderer == null) return;
        Cursor iter = itemSprites.keys();
        while (iter.hasNext()) {
            neat.codec.ResourceStream name = (neat.codec.ResourceStream)iter.next();
            ((Sprite)itemSprites.get(name)).setBackground(backgroundRenderer);
        }
        iter.delete();
    }

    public Sprite getItemSprite(neat.codec.ResourceStream name) {
        if (name == null) return null;
        return (Sprite)itemSprites.get(name);
    }

    /**
     * Releases every registered sprite and then empties the table.
     */
    public void clearItemSprites() {
        Cursor iter = itemSprites.keys();
        while (iter.hasNext()) {
            neat.codec.ResourceStream name = (neat.codec.ResourceStream)iter.next();
            Sprite sprite = (Sprite)itemSprites.get(name);
            host.releaseSprite(sprite);
        }
        iter.delete();
        itemSprites.clear();
    }

    private void loadTextResources() {
        // Built once; later calls reuse the table until recycle releases it.
        if (textResources != null) return;
        textResources = PooledHashtable.obtain();
        this.addTextResource(leftPartKeys);
        this.addTextResource(rightPartKeys);
    }

    private void addTextResource(ResourceStream[] resources) {
        // Each array needs a name plus at least one line.
        if (resources == null) throw new RuntimeException(messages[3]);
        if (resources.length < 2) throw new RuntimeException(messages[3]);
        TextBuilder builder = TextBuilder.create();
        // Entries after the name are joined with a newline after each one. Every "%class%" is then
        // replaced with the full TextSource class name, so "[class=%class%]" becomes
        // "[class=app.ui.text.script.TextSource]".
        for (int i = 1; i < resources.length; i++) {
            builder.append(resources[i]);
            builder.appendString("\n");
        }
        neat.codec.ResourceStream text = builder.build();
        neat.codec.ResourceStream className = neat.codec.ResourceStream.fromString(TextSource.class.getName());
        neat.codec.ResourceStream resolved = Primitives.replace(text, separatorKey, className);
        className.delete();
        text.delete();
        // The text is stored under a copy of entry 0.
        textResources.put(resources[0].copy(), resolved);
    }

    private void releaseTextResources() {
        if (textResources != null) {
            textResources.deleteAll();
            textResources.delete();
            textResources = null;
        }
    }

    private void openTextResource(neat.codec.ResourceStream name) {
        // An unknown name throws, and so does text that does not parse to a TextSource.
        neat.codec.ResourceStream source = (neat.codec.ResourceStream)textResources.get(name);
        if (source == null) throw new RuntimeException(messages[3]);
        // The loader is told to expect TextSource at the root and is released right after parsing.
        NodeLoader loader = NodeLoader.obtain();
        loader.setRootClass(TextSource.class);
        neat.codec.ResourceStream sourceName = neat.codec.ResourceStream.fromString(messages[15]);
        Node node = loader.load(titleKey, source, sourceName);
        sourceName.delete();
        loader.delete();
        if (!(node instanceof TextSource)) throw new RuntimeException(messages[3]);
        // Order matters: the old menu is closed and the view hidden, so that show, after showMenu,
        // rebuilds with the new menu running.
        this.closeMenu();
        this.hide();
        this.showMenu((TextSource)node);
        this.show();
        // The owner is notified and inputOpen is set, which submitInput and checkInputClosed then
        // rely on.
        getOwner().onInputOpened();
        inputOpen = true;
    }

    private void submitInput() {
        // Acts once per opened dialog, because the flag is cleared first.
        if (inputOpen) {
            inputOpen = false;
            this.closeMenu();
            this.hide();
            getOwner().onInputClosed();
            // Unless the owner is quitting, the status panel suspended by openInput is put in mode
            // 1 and refreshed.
            if (!getOwner().isQuitting()) {
                StatusPanel panel = getOwner().getStatusPanel();
                if (panel != null) {
                    panel.setMode(1);
                    panel.refresh();
                }
            }
        }
    }

    private void checkInputClosed(int duration) {
        if (!inputOpen) return;
        // A dialog hidden by any other path, such as toggle, is handled as submitted.
        if (!shown) {
            this.submitInput();
            return;
        }
    }

    public void openInput() {
        // Requires an active status panel, which is suspended before the dialog opens.
        StatusPanel panel = getOwner().getStatusPanel();
        if (panel == null) return;
        if (!panel.isActive()) return;
        panel.suspend();
        this.loadTextResources();
        // The resource name comes from messages[13], resolved against the host's resource context.
        neat.codec.ResourceStream key = neat.codec.ResourceStream.fromString(messages[13]);
        neat.codec.ResourceStream name = Primitives.resolve(key, host.getResourceContext());
        key.delete();
        this.openTextResource(name);
        name.delete();
    }

    private void tickCooldown(int duration) {
        // Counts down by the elapsed milliseconds and stops at zero; 500 ms runs out after 32
        // ticks of 16 ms.
        if (toggleCooldown > 0) {
            toggleCooldown -= duration;
            if (toggleCooldown < 0) {
                toggleCooldown = 0;
            }
        }
    }

    private boolean handleToggleKey(PooledKeyEvent event) {
        // Alt+Enter flips full screen at most once per 500 ms cooldown. The key is consumed even
        // during the cooldown.
        if (event.keyCode == KeyEvent.VK_ENTER && (event.modifiers & Event.ALT_MASK) != 0) {
            if (toggleCooldown <= 0) {
                DisplaySettings settings = getOwner().getDisplaySettings();
                if (settings != null) {
                    settings.fullScreen = !settings.fullScreen;
                    getOwner().applyDisplaySettings();
                    toggleCooldown = 500;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Any object may take the focus; the mouse handlers try it before their own item logic.
     */
    public void setFocusOwner(Object owner) {
        focusOwner = owner;
    }
    /**
     * Clears only when the same object is passed, so releasing an old owner cannot drop a newer
     * one.
     */
    public void releaseFocusOwner(Object owner) {
        if (focusOwner == owner) focusOwner = null;
    }

    @Override
    protected void bindModel(RecyclableBase schema) {
        // Only a MenuConfig is accepted; every getModel cast in this class relies on it.
        super.bindModel(schema);
        if (!(schema instanceof MenuConfig)) {
            throw new RuntimeException(messages[0] + schema);
        }
    }

    public void start() {
        // Loading the sheets ends with hide.
        load();
    }
    public void tick(int duration) {
        // The menu advances first, then the Alt+Enter cooldown.
        this.updateMenu(duration);
        this.tickCooldown(duration);
    }
    public void render() {
        // Text is rastered before the pending pointer hover is applied, so a hover change is
        // rastered on the following render.
        this.updateTextSprites();
        this.flushPending();
    }
    public boolean mouseReleased(PooledMouseEventC event) {
        // Disabled views ignore events, and hidden or hiding views only claim events inside the
        // content rectangle.
        if (enabled == false) return false;

        if (this.isInteractive()) {
            return (this.hitTest(event.x, event.y));
        }
        // A focus owner that handles the release consumes it before the pointer is updated.
        if (focusOwner instanceof MouseButtonHandler && ((MouseButtonHandler)focusOwner).mouseReleased(event)) return true;

        // A release only updates the pointer; item actions run on press.
        this.setPointer(event.x, event.y);
        if (this.hitTest(event.x, event.y)) {
            return true;
        }
        return false;
    }
    public boolean mousePressed(PooledInputEvent event) {
        if (enabled == false) return false;

        if (this.isInteractive()) {
            return (this.hitTest(event.x, event.y));
        }
        if (focusOwner instanceof MouseButtonHandler && ((MouseButtonHandler)focusOwner).mousePressed(event)) return true;

        this.setPointer(event.x, event.y);
        // A press runs item actions first, and otherwise claims the event when it falls inside the
        // content rectangle.
        if (this.handleClick()) {
            return true;
        }
        if (this.hitTest(event.x, event.y)) {
            return true;
        }
        return false;
    }
    public boolean mouseMoved(PooledMouseEventB event) {
        if (enabled == false) return false;

        if (this.isInteractive()) {
            return (this.hitTest(event.x, event.y));
        }
        if (focusOwner instanceof MouseMotionHandler && ((MouseMotionHandler)focusOwner).mouseMoved(event)) return true;

        // Moves update hover for the next render and are not consumed here.
        this.setPointer(event.x, event.y);

        return false;
    }
    public boolean mouseDragged(PooledMouseEvent event) {
        if (enabled == false) return false;

        if (this.isInteractive()) {
            return (this.hitTest(event.x, event.y));
        }
        if (focusOwner instanceof MouseMotionHandler && ((MouseMotionHandler)focusOwner).mouseDragged(event)) return true;

        // Drags are treated like moves: only the pointer changes.
        this.setPointer(event.x, event.y);

        return false;
    }
    public boolean keyPressed(PooledKeyEvent event) {
        // Alt+Enter is checked before the enabled test, so it works while the view is disabled or
        // hidden.
        if (this.handleToggleKey(event)) return true;
        if (enabled == false) return false;

        if (this.isInteractive()) {
            // Keys are not consumed while the view is hidden or hiding.
            return false;
        }
        return this.handleTyped(event.modifiers, event.keyCode, event.keyChar);
    }
    public boolean keyReleased(PooledDxKeyEvent event) {
        // Key releases are never consumed.
        return false;
    }

    /**
     * Shared pool of instances, created last in the static block.
     */
    private static ObjectPool pool;

    public static DialogView obtain() {
        // Instances come from the pool, and reuse prepares their state.
        return (DialogView)pool.obtain();
    }

    public void delete() {
        // Returns the instance to the pool instead of freeing it.
        pool.release(this);
    }

    public void reuse() {
        // Starts hidden with a pending hide, the pointer at -1, no content offset or cooldown, and
        // fresh tables for items and sprites.
        super.reuse();

        this.shown = false;
        this.pointerChanged = false;
        // Pointer coordinates.;
        this.pointerX = -1;
        this.pointerY = -1;
        this.entries = PooledHashtable.obtain();
        this.entryCache = PooledHashtable.obtain();
        this.itemSprites = PooledHashtable.obtain();
        this.inputOpen = false;
        this.contentOffsetX = 0;
        this.contentOffsetY = 0;
        this.hidePending = true;
        this.toggleCooldown = 0;
    }
    public void recycle() {
        // Unload all the data.;
        this.releaseFrames();

        // Frames were released just before this, while the tables still existed, because closeMenu
        // and clearItemSprites walk them; only then are the tables deleted.
        this.releaseTextResources();
        this.itemSprites.delete();
        this.itemSprites = null;
        this.entries.delete();
        this.entries = null;
        this.entryCache.delete();
        this.entryCache = null;
        // Finalize resources.;
        super.recycle();
    }

    static {
        // Static setup builds the keys and the two resource arrays. The readable lines of
        // leftPartKeys describe an INPUT line named code with the ARE_BIG_LETTERS and ARE_DIGITS
        // flags, and a SELECT line named ok.
        titleKey = neat.codec.ResourceStream.fromString(decodeString(decodeChars("")));
        separatorKey = neat.codec.ResourceStream.fromString("%class%");
        leftPartKeys = new ResourceStream[] {
                ResourceStream.fromString("input"), ResourceStream.fromString("[input="),
                ResourceStream.fromString("[class=%class%]"), ResourceStream.fromString("[text=\""),
                ResourceStream.fromString("@LINE{NAME=code,TYPE=INPUT,VARIABLE=code,IS_FOCUS=TRUE,WIDTH=20,ARE_BIG_LETTERS=TRUE,ARE_DIGITS=TRUE,BUTTON_SIZE=200,Y=30}"), ResourceStream.fromString("@LINE{NAME=ok,TYPE=SELECT,VARIABLE=CLOSE_DEFAULT,VALUE=TRUE,TEXT=OK,BUTTON_SIZE=60,Y=80}"),
                ResourceStream.fromString("@SHOW ON"), ResourceStream.fromString("@WAIT -1"),
                ResourceStream.fromString("\"]"), ResourceStream.fromString("]"),
                ResourceStream.fromString(decodeString(decodeChars(""))), ResourceStream.fromString(decodeString(decodeChars(""))),
                ResourceStream.fromString(decodeString(decodeChars(""))), ResourceStream.fromString(decodeString(decodeChars(""))),
                ResourceStream.fromString(decodeString(decodeChars(""))), ResourceStream.fromString(decodeString(decodeChars(""))),
                ResourceStream.fromString(decodeString(decodeChars(""))), ResourceStream.fromString(decodeString(decodeChars(""))),
                ResourceStream.fromString(decodeString(decodeChars(""))), ResourceStream.fromString(decodeString(decodeChars(""))),
                ResourceStream.fromString(decodeString(decodeChars(""))), ResourceStream.fromString(decodeString(decodeChars(""))),
                ResourceStream.fromString(decodeString(decodeChars(""))), ResourceStream.fromString(decodeString(decodeChars(""))),
                ResourceStream.fromString(decodeString(decodeChars(""))), ResourceStream.fromString(decodeString(decodeChars(""))),
                ResourceStream.fromString(decodeString(decodeChars(""))), ResourceStream.fromString(decodeString(decodeChars(""))),
                ResourceStream.fromString(decodeString(decodeChars(""))), ResourceStream.fromString(decodeString(decodeChars(""))),
                ResourceStream.fromString(decodeString(decodeChars(""))), ResourceStream.fromString(decodeString(decodeChars(""))),
                ResourceStream.fromString(decodeString(decodeChars(""))), ResourceStream.fromString(decodeString(decodeChars(""))),
                ResourceStream.fromString(new StringBuffer().append(decodeString(decodeChars("")))
                        .append(SceneHost.extended ? decodeString(decodeChars("")) : "").append(decodeString(decodeChars(""))).toString()),
                ResourceStream.fromString(decodeString(decodeChars(""))), ResourceStream.fromString(decodeString(decodeChars(""))),
                ResourceStream.fromString(decodeString(decodeChars(""))), ResourceStream.fromString(decodeString(decodeChars(""))),
                ResourceStream.fromString(decodeString(decodeChars(""))), ResourceStream.fromString(decodeString(decodeChars(""))),
                ResourceStream.fromString(decodeString(decodeChars(""))),
                ResourceStream.fromString("")
                };
        // Same layout as the first array. In both arrays one entry includes a middle part only
        // when SceneHost.extended is set.
        rightPartKeys = new ResourceStream[] {
                ResourceStream.fromString(decodeString(decodeChars(""))), ResourceStream.fromString(decodeString(decodeChars(""))),
                ResourceStream.fromString(decodeString(decodeChars(""))), ResourceStream.fromString(decodeString(decodeChars(""))),
                ResourceStream.fromString(decodeString(decodeChars(""))), ResourceStream.fromString(decodeString(decodeChars(""))),
                ResourceStream.fromString(decodeString(decodeChars(""))), ResourceStream.fromString(decodeString(decodeChars(""))),
                ResourceStream.fromString(decodeString(decodeChars(""))), ResourceStream.fromString(decodeString(decodeChars(""))),
                ResourceStream.fromString(decodeString(decodeChars(""))), ResourceStream.fromString(decodeString(decodeChars(""))),
                ResourceStream.fromString(decodeString(decodeChars(""))), ResourceStream.fromString(decodeString(decodeChars(""))),
                ResourceStream.fromString(decodeString(decodeChars(""))), ResourceStream.fromString(decodeString(decodeChars(""))),
                ResourceStream.fromString(decodeString(decodeChars(""))), ResourceStream.fromString(decodeString(decodeChars(""))),
                ResourceStream.fromString(decodeString(decodeChars(""))), ResourceStream.fromString(decodeString(decodeChars(""))),
                ResourceStream.fromString(decodeString(decodeChars(""))), ResourceStream.fromString(decodeString(decodeChars(""))),
                ResourceStream.fromString(decodeString(decodeChars(""))), ResourceStream.fromString(decodeString(decodeChars(""))),
                ResourceStream.fromString(decodeString(decodeChars(""))), ResourceStream.fromString(decodeString(decodeChars(""))),
                ResourceStream.fromString(decodeString(decodeChars(""))), ResourceStream.fromString(decodeString(decodeChars(""))),
                ResourceStream.fromString(decodeString(decodeChars(""))), ResourceStream.fromString(decodeString(decodeChars(""))),
                ResourceStream.fromString(decodeString(decodeChars(""))), ResourceStream.fromString(decodeString(decodeChars(""))),
                ResourceStream.fromString(decodeString(decodeChars(""))), ResourceStream.fromString(decodeString(decodeChars(""))),
                ResourceStream.fromString(decodeString(decodeChars(""))), ResourceStream.fromString(decodeString(decodeChars(""))),
                ResourceStream.fromString(decodeString(decodeChars(""))), ResourceStream.fromString(decodeString(decodeChars(""))),
                ResourceStream.fromString(decodeString(decodeChars(""))), ResourceStream.fromString(decodeString(decodeChars(""))),
                ResourceStream.fromString(new StringBuffer().append(decodeString(decodeChars("")))
                        .append(SceneHost.extended ? decodeString(decodeChars("")) : "").append(decodeString(decodeChars(""))).toString()),
                ResourceStream.fromString(decodeString(decodeChars(""))), ResourceStream.fromString(decodeString(decodeChars(""))),
                ResourceStream.fromString(decodeString(decodeChars(""))), ResourceStream.fromString(decodeString(decodeChars(""))),
                ResourceStream.fromString(decodeString(decodeChars(""))), ResourceStream.fromString(decodeString(decodeChars(""))),
                ResourceStream.fromString(decodeString(decodeChars(""))),
                ResourceStream.fromString("")
                };
        // The pool is created after the arrays.
        pool = new ObjectPool(DialogView.class);
    }

    static Class loadClass(String className) {
        // Turns a missing class into NoClassDefFoundError carrying the same message.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException exception) {
            throw new NoClassDefFoundError(exception.getMessage());
        }
    }

    /**
     * Decodes an obfuscated string literal in place.
     */
    static private String decodeString(char[] string) {
        // Each character is XORed with one of five keys chosen by its position mod 5; position 7,
        // for example, uses the third key, 97. The array is changed in place and the result is
        // interned.
        int length = string.length;
        int position = 0;
        while (position < length) {
            char ch = string[position];
            int key;
            switch (position % 5) {
                case 0: key = 41;  break;
                case 1: key = 96;  break;
                case 2: key = 97;  break;
                case 3: key = 91;  break;
                default: key = 4;  break;
            }
            string[position] = (char)(ch ^ key);
            position++;
        }
        return new String(string).intern();
    }

    static private char[] decodeChars(String string) {
        // Arrays of two or more characters are returned as given. A one-character array has its
        // only character XORed with 4 first, and an empty string gives an empty array.
        char[] chars = string.toCharArray();
        int length = chars.length;
        if (length < 2) {
            if (length == 0) {
                return chars;
            }
            int temp = chars[0];
            int key = 4;
            chars[0] = (char)(temp ^ key);
        }
        return chars;
    }

}
