/*
 * Drives one pop-up panel on a card level. It picks which popup node to show, moves it through
 * pending, opening, shown and closing states, and draws its sprites and the bobbing spot effects
 * that point at pieces. Game events (steps, taps, piece moves, position and threshold events) and
 * a periodic scan call selectNode, which looks the key up in the level's menu and then its
 * submenu. Each update then advances scan, state and fade in that order, and draw pushes changed
 * layers and spots to their sprites through two separate redraw flags. Handlers such as
 * onStepTaken read level fields without a null check, so setLevel must supply a level first.
 */
package app.bingo;

import app.pool2.CardGrid;
import app.pool2.PopupMessage;
import neat.codec.Cursor;
import neat.codec.Primitives;
import neat.codec.ReferenceTracker;
import neat.codec.ResourceStream;
import neat.codec.SlotArray;
import neat.system.ObjectPool;
import neat.system.Poolable;
import neat.system.graphics.renderer.Sprite;

public class PanelController implements Poolable {
    /**
     * Selection lifecycle values. IDLE means nothing is selected. PENDING waits for focus or a
     * link. ACTIVE ramps progress up, DONE holds the finished panel, and CLOSING ramps progress
     * back down to IDLE. isRunning and the range check after the tickState switch depend on these
     * numbers rising in this order.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PENDING = 1;
    private static final int STATE_ACTIVE = 2;
    private static final int STATE_DONE = 3;
    private static final int STATE_CLOSING = 4;
    private static final int LINK_NONE = 0;
    private static final int LINK_FIRST = 1;
    private static final int LINK_SECOND = 2;
    /**
     * Number of steps counted by onStepTaken that opens the normal icon panel. TAP_LIMIT plays the
     * same role for counted taps and the pressed icon panel.
     */
    private static final int HIT_LIMIT = 7;
    private static final int TAP_LIMIT = 5;
    /**
     * tickScan stores raw values in scanPhase: 0 scans the submenu, 1 has a candidate remembered
     * in scanKey, and 2 found nothing eligible, so scanning stops until resetScan.
     */
    private static final int SCAN_IDLE = 0;
    private static final int SCAN_SEEKING = 1;
    private static final int SCAN_FOUND = 2;
    private static final int SCAN_PAUSED = 3;
    /**
     * Shared pool that create draws instances from and delete returns them to.
     */
    private static ObjectPool pool;
    /**
     * Scene supplied by create. Every sprite, piece and panel-enable query goes through it, so it
     * must be set before any other call.
     */
    private EffectSpec scene = null;
    /**
     * Level owned by this controller. unloadLevel deletes it, and setLevel does so before taking a
     * new one.
     */
    private CardGrid level = null;
    private boolean active;
    private boolean focused;
    private int state;
    /**
     * Private copy of the selected key, deleted in clearSelection. selectedNode is the node that
     * key resolved to in the level.
     */
    private ResourceStream selectedKey = null;
    private PopupMessage selectedNode = null;
    /**
     * stateTime counts time spent in the current state. progress runs from 0 to 1 while ACTIVE and
     * back to 0 while CLOSING, and it doubles as the layer blend alpha.
     */
    private int stateTime;
    private float progress;
    /**
     * One bit per node status that has finished opening. canSelectNode refuses nodes whose bit is
     * set until clearCompleted.
     */
    private int completedMask;
    /**
     * Bit OR-ed into completedMask when the current selection reaches DONE. It is zero for kinds
     * that must not count as completed.
     */
    private int nodeBit;
    /**
     * Set for dialog kinds so the panel advances and shows even when the controller is not
     * focused.
     */
    private boolean forcedOpen;
    private int scanTimer;
    private int scanPhase;
    /**
     * Candidate key kept between two scans. It is owned here and deleted by resetScan.
     */
    private ResourceStream scanKey = null;
    /**
     * Gates SHOW_NEW_CARD panels. They stay PENDING while this is false, and they close from
     * ACTIVE or DONE if it turns false.
     */
    private boolean linkEnabled;
    /**
     * One-shot flags for the position and threshold panels, cleared by resetEvents.
     */
    private boolean sideEventFired;
    private boolean endEventFired;
    private boolean leftEventFired;
    /**
     * Both counters start at their limits, so the first qualifying step or tap opens its panel at
     * once. After a trigger they count up again from zero.
     */
    private int hitCounter;
    private int tapCounter;
    private boolean suppressed;
    /**
     * Step count at which the disabled icon panel opens, taken from the last piece move, or -1 for
     * none.
     */
    private int pendingSlot;
    /**
     * Panel origin that every layer offset is added to. overrideX/Y together with hasOrigin
     * replace the default origin taken from the level or the node.
     */
    private int originX;
    private int originY;
    private boolean hasOrigin;
    private int overrideX;
    private int overrideY;
    /**
     * Level-wide sprites created in loadLayers. nodeLayer and nodeGlowLayer belong to the current
     * selection only.
     */
    private Sprite backLayer = null;
    private Sprite frontLayer = null;
    private Sprite buttonLayer = null;
    private Sprite iconLayer = null;
    private Sprite nodeLayer = null;
    private Sprite nodeGlowLayer = null;
    /**
     * Last pointer position, used for hover frames on the button and icon layers. -1 means no
     * position yet.
     */
    private int pointerX;
    private int pointerY;
    /**
     * Set whenever the panel layers need to be re-applied in draw.
     */
    private boolean dirty;
    /**
     * Spot effects indexed by slot. fadeState is 0 hidden, 1 fading in, 2 shown and 3 fading out,
     * and fadeAlpha is the spots' current opacity.
     */
    private SlotArray effects = null;
    private int fadeState;
    private int fadeTime;
    private float fadeAlpha;
    /**
     * Set whenever spot sprites need to be re-applied in draw. touchX/Y drive the spots' hover
     * frames.
     */
    private boolean needsRefresh;
    private int touchX;
    private int touchY;
    private static Class classRef;
    private static String className;

    // Decodes the class name that backs the instance pool.
    static
    {
        char[] chars = "".toCharArray();
        for ( int i = 0; ( i < chars.length); i++ )
        {
            int key;
            switch ( (i % 5))
            {
                case 0:
                    key = 81;
                break;
                case 1:
                    key = 103;
                break;
                case 2:
                    key = 40;
                break;
                case 3:
                    key = 68;
                break;
            default:
                key = 87;
            break;
            }
            chars[ i ] = (char) (chars[ i ] ^ key);
        }
        className = new String( chars).intern();
        // The pool is built from the class literal; create and delete both go through it.
        pool = new ObjectPool( PanelController.class);
    }

    /**
     * Unloads and deletes the current level first, so passing null just empties the controller. A
     * new level gets reset counters, hidden level layers and a fresh effect array.
     */
    public void setLevel( CardGrid level_ )
    {
        unloadLevel();
        if ( (level_ == null))
            return;
        level = level_;
        resetCounters();
        loadLayers();
        initEffects();
    }

    /**
     * clearSelection runs before the layers and effects are released, because it releases node
     * layers and spot sprites through the scene. The level is then deleted here, so callers must
     * not keep using it.
     */
    public void unloadLevel()
    {
        clearSelection();
        releaseLayers();
        releaseEffects();
        if ( (level != null)) {
            level.delete();
            level = null;
        }
    }

    /**
     * Only lets events react. No panel opens until an event or the scan selects one.
     */
    public void activate()
    {
        if ( (active))
            return;
        active = true;
    }

    /**
     * Drops any selection at once, without a closing fade.
     */
    public void deactivate()
    {
        if ( !(active))
            return;
        active = false;
        clearSelection();
    }

    /**
     * Focus affects both panel and spot visibility, so both redraw flags are set.
     */
    public void setFocused( boolean focused_ )
    {
        if ( (focused == focused_))
            return;
        focused = focused_;
        markDirty();
        markRefresh();
    }

    /**
     * Order matters. A scan that selects a node puts the state at PENDING or ACTIVE before
     * tickState runs in the same update, and tickFade then advances the fade-in that selection
     * started.
     */
    public void update( int dt )
    {
        tickScan( dt);
        tickState( dt);
        tickFade( dt);
    }

    /**
     * Each step returns early unless its own flag was set since the last draw.
     */
    public void draw()
    {
        applyLayers();
        refreshEffects();
    }

    /**
     * Pointer and touch positions are kept apart: the first drives panel button hover, the second
     * drives spot hover.
     */
    public void onPointerMove( int x, int y )
    {
        setPointer( x, y);
        setTouch( x, y);
    }

    /**
     * Only reacts while a panel is ACTIVE, DONE or CLOSING. It returns true only when handleTap
     * used the press, and a hit on a spot effect starts closing but still returns false. In DONE,
     * a press anywhere else also closes the panel, except for wrong number and outside card
     * panels.
     */
    public boolean onPointerPress( int x, int y )
    {
        if ( !(isRunning()))
            return false;
        if ( (hitsEffect( x, y)))
            return false;
        if ( (handleTap( x, y)))
            return true;
        if ( (state != STATE_DONE))
            return false;
        if ( (((selectedNode != null) && ((selectedNode.kind == PopupMessage.TYPE__OUTSIDE_CARD) || (selectedNode.kind == PopupMessage.TYPE__WRONG_NUMBER)))))
            return false;
        beginClosing();
        return false;
    }

    private void restartSelection()
    {

        stopSelection();

    }

    private void stopSelection()
    {

        clearSelection();

    }

    public void selectNode( ResourceStream key )
    {
        selectNodeOverride( key, false);
    }

    /**
     * Rejects a null node, and every node while the scene has panels disabled. A node with a
     * non-negative status is also rejected if that status is already completed or its own panel is
     * disabled. A negative status skips both per-status checks.
     */
    private boolean canSelectNode( PopupMessage node )
    {
        if ( (node == null))
            return false;
        if ( !(scene.arePanelsEnabled()))
            return false;
        if ( (node.status >= 0)) {
            if ( (((completedMask >> node.status) & 1) != 0))
                return false;
            if ( !(scene.isPanelEnabled(node.status)))
                return false;
        }
        return true;
    }

    /**
     * A repeat request for the key already selected is ignored, but a different key replaces the
     * current panel. force skips canSelectNode only; the busy or locked check still applies to
     * every kind except stage dialogs.
     */
    public void selectNodeOverride( ResourceStream key, boolean force )
    {
        if ( !(active))
            return;
        if ( ((state != STATE_IDLE) && (state != STATE_CLOSING))) {
            if ( (((selectedKey != null) && selectedKey.equals( key))))
                return;
        }
        if ( (level == null))
            return;
        PopupMessage node = (PopupMessage) level.menu.get( key);
        if ( (node == null)) {
            node = (PopupMessage) level.submenu.get( key);
        }
        if ( (node == null))
            return;
        if ( !(force)) {
            if ( !(canSelectNode( node)))
                return;
        }
        if ( !((node.kind == PopupMessage.TYPE__STAGE_DIALOG))) {
            if ( ((scene.isBusy()) || (scene.isLocked())))
                return;
        }
        clearSelection();
        // Keeps its own copy because the caller may delete its key right after the call, as
        // tickScan does.
        selectedKey = key.copy();
        selectedNode = node;
        stateTime = 0;
        progress = 0.0f;
        forcedOpen = false;
        // Default completion bit, for example a mask of 4 for status 2.
        int mask = 1 << selectedNode.status;
        // The kind sets the start state. Most kinds listed first open the scene panel now and turn
        // ACTIVE on the next focused tick. New card panels wait for linkEnabled, and wrong number
        // and outside card panels never mark completion. Dialogs are forced open, and any other
        // kind starts ACTIVE immediately.
        switch ( (selectedNode.kind))
        {
            case PopupMessage.TYPE__INFO_BOX:
            case PopupMessage.TYPE__SHOW_BALL_AND_NUMBER:
            case PopupMessage.TYPE__BINGO:
            case PopupMessage.TYPE__PATTERN:
            case PopupMessage.TYPE__SHOW_GAME_OVER:
            case PopupMessage.TYPE__SHOW_ICON:
                state = STATE_PENDING;
                scene.setPanelOpen( true);
            break;
            case PopupMessage.TYPE__SHOW_NEW_CARD:
                state = STATE_PENDING;
            break;
            case PopupMessage.TYPE__WRONG_NUMBER:
            case PopupMessage.TYPE__OUTSIDE_CARD:
                state = STATE_PENDING;
                mask = 0;
            break;
            case PopupMessage.TYPE__STAGE_DIALOG:
            case PopupMessage.TYPE__MAP_DIALOG:
                state = STATE_PENDING;
                forcedOpen = true;
            break;
        default:
            state = STATE_ACTIVE;
            scene.onPanelOpened( level.title);
        break;
        }
        // Node layers and origin are set up only after the kind is known, since both read the new
        // selectedNode.
        nodeBit = mask;
        loadNodeLayers();
        resetOrigin();
        resetPointer();
        beginFadeIn();
        markDirty();
    }

    /**
     * Returns early when idle or already closing, so repeated close triggers (timeout, taps, piece
     * moves) do not restart the closing ramp or the fade-out.
     */
    public void beginClosing()
    {
        if ( ((state == STATE_CLOSING) || (state == STATE_IDLE)))
            return;
        state = STATE_CLOSING;
        stateTime = 0;
        markDirty();
        beginFadeOut();
    }

    /**
     * Always resets the scan, even when idle. The rest runs only when leaving a selection, so
     * scene.setPanelOpen(false) is called once per panel.
     */
    public void clearSelection()
    {
        resetScan();
        if ( (state == STATE_IDLE))
            return;
        state = STATE_IDLE;
        if ( (selectedKey != null)) {
            selectedKey.delete();
            selectedKey = null;
        }
        selectedNode = null;
        stateTime = 0;
        progress = 0.0f;
        releaseNodeLayers();
        clearEffects();
        scene.setPanelOpen( false);
        markDirty();
    }

    /**
     * Also true in PENDING, so event handlers do not start a second panel while one is waiting for
     * focus.
     */
    public boolean isSelecting()
    {
        return (state != STATE_IDLE);
    }

    private void tickState( int dt )
    {
        // Advanced before the switch so DONE compares against the full elapsed time, including
        // this tick.
        stateTime += dt;
        switch ( (state))
        {
            case STATE_PENDING:
                // Waits while no node is selected, or while the controller is unfocused and the
                // panel is not forced open.
                if ( ((selectedNode == null) || (!(focused)) && !(forcedOpen)))
                    break;
                switch ( (selectedNode.kind))
                {
                    case PopupMessage.TYPE__SHOW_NEW_CARD:
                        if ( !(linkEnabled))
                            break;
                        scene.setPanelOpen( true);
                        state = STATE_ACTIVE;
                        stateTime = 0;
                        scene.onPanelOpened( level.title);
                    break;
                default:
                    state = STATE_ACTIVE;
                    stateTime = 0;
                    scene.onPanelOpened( level.title);
                break;
                }
            break;
            case STATE_ACTIVE:
                // Opening takes 500 time units. With a dt of 20, progress reaches 1 after 25 ticks
                // and is then clamped.
                progress += ((float) dt) / 500.0f;
                if ( (progress >= 1.0f)) {
                    state = STATE_DONE;
                    stateTime = 0;
                    progress = 1.0f;
                    // Completion is recorded only when the panel fully opens, so a panel closed
                    // early can be selected again.
                    if ( (nodeBit != 0)) {
                        completedMask |= nodeBit;
                    }
                }
                markDirty();
            break;
            case STATE_DONE:
                // A DONE panel closes on its own after 50000 units.
                if ( (stateTime >= 50000)) {
                    beginClosing();
                }
            break;
            case STATE_CLOSING:
                // Closing mirrors opening at the same rate, and clearSelection at zero returns the
                // controller to IDLE.
                progress -= ((float) dt) / 500.0f;
                if ( (progress <= 0.0f)) {
                    clearSelection();
                } else {
                    markDirty();
                }
            break;
        }
        // Only ACTIVE and DONE panels keep their spots in step with the game each tick.
        // spawnEffect reuses slot sprites, so this only moves them. If the piece or node a panel
        // depends on is gone, the panel closes.
        if ( ((state >= STATE_ACTIVE) && (state < STATE_CLOSING)))
        {
            switch ( (selectedNode.kind))
            {
                case PopupMessage.TYPE__SHOW_BALL_AND_NUMBER:
                {
                    PooledEffect pe = selectedPiece();
                    if ( (pe == null)) {
                        beginClosing();
                    } else {
                        spawnEffect( 0, pe.getX(), pe.getY(), pe.getSize(), pe.getSize(), false, true, 1);
                        // A second spot marks the piece's cell, placed 15 units in from the cell
                        // origin with half-size 15.
                        Cell cell = scene.findCell( pe);
                        if ( (cell != null)) {
                            spawnEffect( 1, (cell.originX + 15), (cell.originY + 15), 15, 15, true, true, 1);
                        }
                        updateTouchTarget();
                    }
                }
                break;
            case PopupMessage.TYPE__SHOW_NEW_CARD:
                // New card spots are placed from the node's own width, height, colorIndex and rank
                // values and use the second sprite style.
                if ( ((linkEnabled) && (selectedNode != null)))
                    spawnEffect( 0, selectedNode.width, selectedNode.height, selectedNode.colorIndex, selectedNode.rank, true, true, 2);
            else
                    beginClosing();
            break;
        case PopupMessage.TYPE__WRONG_NUMBER:
            if ( (selectedNode == null)) {
                beginClosing();
            }
        break;
        case PopupMessage.TYPE__SHOW_GAME_OVER:
        {
            if ( (selectedNode == null)) {
                beginClosing();
            } else {
                // The game over spot follows the scene anchor, and is skipped while the scene has
                // none.
                Anchor anchor = scene.getAnchor();
                if ( (anchor != null)) {
                    spawnEffect( 0, anchor.getX(), anchor.getY(), selectedNode.colorIndex, selectedNode.rank, false, true, 1);
                }
                updateTouchTarget();
            }
        }
        break;
    case PopupMessage.TYPE__SHOW_ICON:
        if ( (selectedNode == null)) {
            beginClosing();
        } else {
            spawnEffect( 0, selectedNode.width, selectedNode.height, selectedNode.colorIndex, selectedNode.rank, false, true, 2);
        }
    break;
    }
    }
}

/**
 * Idle reports 0 so applyLayers hides every layer even if progress was left non-zero.
 */
private float getProgress()
{
    if ( (state == STATE_IDLE))
        return 0.0f;
    return progress;
}

/**
 * Finds the piece a node points at, treating a negative resolved slot as 0. A non-negative column
 * is used unless the slot is 1 or 2; the value 1000 picks the scene's active piece, and any other
 * value picks that piece. Otherwise a non-zero slot gives that slot's piece, and column -1 with
 * slot 0 gives null.
 */
private PooledEffect resolvePiece( PopupMessage node )
{
    if ( (node == null))
        return null;
    PooledEffect pe = null;
    int slot = scene.resolveSlot( node.message);
    if ( (slot < 0)) {
        slot = 0;
    }
    if ( ((node.column >= 0) && (slot != 1)) && (slot != 2)) {
        if ( ((node.column == 1000)))
            pe = scene.getActivePiece();
    else
            pe = scene.getPiece( node.column);
    }
else
        if ( ((slot != 0)))
            pe = scene.getSlotPiece( slot);
    return pe;
    }

    private PooledEffect selectedPiece()
    {
        return resolvePiece( selectedNode);
    }

    /**
     * Lets every status be shown again and also restarts the counters and one-shot event flags.
     */
    public void clearCompleted()
    {
        resetCounters();
        completedMask = 0;
    }

    /**
     * PENDING does not count as running, so presses are ignored until the panel actually opens.
     */
    public boolean isRunning()
    {
        return ((state >= STATE_ACTIVE) && (state <= STATE_CLOSING));
    }

    /**
     * Drops the remembered candidate and, with the timer at 0, makes the next update scan from
     * phase 0 at once.
     */
    private void resetScan()
    {


        scanPhase = 0;
        scanTimer = 0;
        if ( (scanKey != null)) {
            scanKey.delete();
            scanKey = null;
        }


    }

    // Once a second, looks for an automatic panel whose piece is ready and opens it.
    private void tickScan( int dt )
    {
        // A node must be ready on two scans in a row. Phase 0 remembers the first ready node in
        // the submenu, and phase 1 checks it again one interval (1000 units) later before
        // selecting it. Nodes that are eligible but not yet ready keep the scan in phase 0, and if
        // none is eligible at all, phase 2 stops scanning until resetScan.
        scanTimer -= dt;
        if ( (scanTimer > 0))
            return;
        scanTimer = 1000;
        if ( ((!(active)) || (level == null)))
            return;
        if ( (level.submenu == null))
            return;
        // No scanning while any panel is selected, including one still PENDING.
        if ( (isSelecting()))
            return;
        if ( (scanPhase == 0)) {
            if ( (scene.isScanBlocked()))
                return;
            boolean none = true;
            Cursor cursor = level.submenu.keys();
            while ( (cursor.hasNext()))
            {
                ResourceStream key = (ResourceStream) cursor.next();
                int result = evaluateNode( (PopupMessage) level.submenu.get( key));
                if ( (result == 0))
                    continue;
                none = false;
                if ( (result == 1))
                    continue;
                scanPhase = 1;
                if ( (scanKey != null)) {
                    scanKey.delete();
                    scanKey = null;
                }
                scanKey = key.copy();
                break;
            }
            // The cursor is deleted whether the loop broke early or ran to the end.
            cursor.delete();
            if ( (none)) {
                scanPhase = 2;
            }
        } else if ( (scanPhase == 1)) {
            if ( (scanKey != null)) {
                PopupMessage node = (PopupMessage) level.submenu.get( scanKey);
                if ( ((node != null) && (evaluateNode( node) >= 2))) {
                    if ( (scanKey != null)) {
                        // selectNode makes its own copy, so this temporary key is deleted straight
                        // after.
                        ResourceStream key = scanKey.copy();
                        selectNode( key);
                        key.delete();
                    }
                }
            }
            // Resets whether or not the selection went through, so a refused candidate is searched
            // for again from scratch.
            resetScan();
        }
    }

    /**
     * Returns 0 when the node is not a ball-and-number node, cannot be selected, or its slot is
     * not ready. Returns 1 when no piece exists yet or the piece position is below the limit, and
     * 2 when the panel may open. A limit of -1 (none found) counts as ready. Example: top position
     * 10 plus fromCell 5 gives limit 15, so position 14 returns 1 and 15 returns 2.
     */
    private int evaluateNode( PopupMessage node )
    {
        if ( (node.kind != PopupMessage.TYPE__SHOW_BALL_AND_NUMBER))
            return 0;
        if ( !(canSelectNode( node)))
            return 0;
        int slot = scene.resolveSlot( node.message);
        if ( (slot < 0)) {
            slot = 0;
        }
        if ( !(scene.isSlotReady( slot)))
            return 0;
        PooledEffect pe = resolvePiece( node);
        if ( (pe == null))
            return 1;
        int limit = -1;
        if ( (node.row >= 0)) {
            ScoreTimeline timeline = pe.getTimeline();
            if ( (timeline != null)) {
                limit = timeline.getTopPosition() + timeline.fromCell( node.row);
            }
        } else {
            Bounds bounds = scene.getBounds( pe.getLayoutIndex());
            if ( (bounds != null)) {
                limit = bounds.getLimit();
            }
        }
        if ( ((limit >= 0) && (pe.getPosition() < limit)))
            return 1;
        return 2;
    }

    /**
     * Runs on each new level and from clearCompleted.
     */
    private void resetCounters()
    {
        resetEvents();
        hitCounter = HIT_LIMIT;
        tapCounter = TAP_LIMIT;
        suppressed = false;
    }

    /**
     * Clears the one-shot flags so each position or threshold panel can fire once more.
     */
    public void resetEvents()
    {
        sideEventFired = false;
        endEventFired = false;
        leftEventFired = false;
        pendingSlot = -1;
    }

    public void onPieceSelected( PooledEffect pEffect )
    {
    }

    public void onPieceReleased( PooledEffect pEffect )
    {
    }

    public void setLinkEnabled( boolean enabled )
    {
        linkEnabled = enabled;
    }

    /**
     * A move restarts step and tap counts that are partway, but leaves counters still at their
     * limit alone. Unless suppressed, the move's slot becomes the step count that opens the
     * disabled icon panel, and range or shape pieces clear it. A move also closes a normal or
     * pressed icon panel that is currently selected.
     */
    public void onPieceMoved( int slot, PooledEffect pEffect )
    {
        if ( (hitCounter < HIT_LIMIT)) {
            hitCounter = 0;
        }
        if ( (tapCounter < TAP_LIMIT)) {
            tapCounter = 0;
        }
        if ( !(suppressed)) {
            int type = pEffect.getType();
            if ( ((type == PooledEffect.TYPE_RANGE) || (type == PooledEffect.TYPE_SHAPE))) {
                pendingSlot = -1;
            } else {
                pendingSlot = slot;
            }
        }
        if ( ((isSelecting()) && (selectedKey != null)) && ((selectedKey.equals( level.normalIcon) || selectedKey.equals( level.pressedIcon))))
            beginClosing();
    }

    /**
     * Steps are ignored while a panel is selected. When pendingSlot equals the step count, the
     * disabled icon panel is tried and that step is not counted. Once that panel opens, suppressed
     * blocks it until resetCounters. Otherwise each step raises hitCounter, and reaching HIT_LIMIT
     * opens the normal icon panel; after a trigger it takes 7 more steps.
     */
    public void onStepTaken( int steps )
    {
        if ( (isSelecting()))
            return;
        if ( ((level.disabledIcon != null) && !(suppressed)) && (pendingSlot >= 0)) {
            if ( (pendingSlot == steps)) {
                selectNode( level.disabledIcon);
                if ( (isSelecting())) {
                    suppressed = true;
                }
                return;
            }
        }
        if ( (level.normalIcon != null)) {
            hitCounter += 1;
            if ( (hitCounter >= HIT_LIMIT)) {
                hitCounter = 0;
                selectNode( level.normalIcon);
            }
        }
    }

    /**
     * Only taps the scene accepts are counted. The counter wraps to 0 at TAP_LIMIT even while a
     * panel is selected, so a tap that reaches the limit then opens nothing and starts a new
     * count.
     */
    public void onTapCounted( int x, int y )
    {
        if ( !(scene.countsTap( x, y)))
            return;
        if ( (level.pressedIcon == null))
            return;
        tapCounter += 1;
        if ( (tapCounter >= TAP_LIMIT)) {
            tapCounter = 0;
            if ( !(isSelecting())) {
                selectNode( level.pressedIcon);
            }
        }
    }

    /**
     * The counts are not used. The hover icon panel opens only when the scene allows events and
     * nothing is selected.
     */
    public void onFirstEvent( int countA, int countB, int total )
    {
        if ( (level.hoverIcon == null))
            return;
        if ( (scene.isEventBlocked()))
            return;
        if ( (isSelecting()))
            return;
        selectNode( level.hoverIcon);
    }

    /**
     * Same gate as onFirstEvent, but for the focus icon panel.
     */
    public void onSecondEvent( int countA, int countB, int total )
    {
        if ( (level.focusIcon == null))
            return;
        if ( (scene.isEventBlocked()))
            return;
        if ( (isSelecting()))
            return;
        selectNode( level.focusIcon);
    }

    /**
     * Each branch fires at most once per resetEvents, and its flag is set only if the panel really
     * opened, so a refused selection is retried on the next event. The check against
     * level.selected runs first, and if it opens a panel the timeout check is skipped. The timeout
     * panel is foreground in alternate mode and shadow otherwise.
     */
    public void onPositionEvent( int count, int value )
    {
        if ( (isSelecting()))
            return;
        if ( ((!(endEventFired) && (value < level.selected)) && (level.backdrop != null))) {
            selectNode( level.backdrop);
            if ( (isSelecting())) {
                endEventFired = true;
                return;
            }
        }
        if ( ((!(sideEventFired) && (value < level.timeout)))) {
            if ( (scene.isAlternateMode())) {
                if ( (level.foreground != null)) {
                    selectNode( level.foreground);
                }
            } else if ( (level.shadow != null)) {
                selectNode( level.shadow);
            }
            if ( (isSelecting())) {
                sideEventFired = true;
                return;
            }
        }
    }

    /**
     * Opens the reflection panel once per resetEvents, when value reaches level.state, only in
     * alternate mode, and only while nothing is selected.
     */
    public void onThresholdEvent( int value )
    {
        if ( (leftEventFired))
            return;
        if ( (value < level.state))
            return;
        if ( !(scene.isAlternateMode()))
            return;
        if ( (isSelecting()))
            return;
        if ( (level.reflection == null))
            return;
        selectNode( level.reflection);
        if ( (isSelecting())) {
            leftEventFired = true;
        }
    }

    /**
     * Layers are created hidden, and applyLayers decides their visibility. The origin stays at -1
     * until a selection computes one.
     */
    private void loadLayers()
    {
        releaseLayers();
        if ( (level == null))
            return;
        originX = -1;
        originY = -1;
        hasOrigin = false;
        if ( (level.board != null)) {
            backLayer = scene.createSprite( level.board);
            if ( (backLayer != null)) {
                backLayer.setVisible( false);
            }
        }
        if ( (level.ball != null)) {
            frontLayer = scene.createSprite( level.ball);
            if ( (frontLayer != null)) {
                frontLayer.setVisible( false);
            }
        }
        if ( (level.subtitle != null)) {
            buttonLayer = scene.createSprite( level.subtitle);
            if ( (buttonLayer != null)) {
                buttonLayer.setVisible( false);
            }
        }
        if ( (level.prize != null)) {
            iconLayer = scene.createSprite( level.prize);
            if ( (iconLayer != null)) {
                iconLayer.setVisible( false);
            }
        }
        resetPointer();
    }

    /**
     * Also releases the node layers, so a level change never leaves selection sprites behind.
     */
    private void releaseLayers()
    {
        releaseNodeLayers();
        if ( (backLayer != null)) {
            scene.releaseSprite( backLayer);
            backLayer = null;
        }
        if ( (frontLayer != null)) {
            scene.releaseSprite( frontLayer);
            frontLayer = null;
        }
        if ( (buttonLayer != null)) {
            scene.releaseSprite( buttonLayer);
            buttonLayer = null;
        }
        if ( (iconLayer != null)) {
            scene.releaseSprite( iconLayer);
            iconLayer = null;
        }
    }

    /**
     * Replaces any earlier node layers. Icon and badge are each optional.
     */
    private void loadNodeLayers()
    {
        if ( ((level == null) || (selectedNode == null)))
            return;
        releaseNodeLayers();
        if ( (selectedNode.icon != null)) {
            nodeLayer = scene.createSprite( selectedNode.icon);
            if ( (nodeLayer != null)) {
                nodeLayer.setVisible( false);
            }
        }
        if ( (selectedNode.badge != null)) {
            nodeGlowLayer = scene.createSprite( selectedNode.badge);
            if ( (nodeGlowLayer != null)) {
                nodeGlowLayer.setVisible( false);
            }
        }
    }

    private void releaseNodeLayers()
    {
        if ( (nodeLayer != null)) {
            scene.releaseSprite( nodeLayer);
            nodeLayer = null;
        }
        if ( (nodeGlowLayer != null)) {
            scene.releaseSprite( nodeGlowLayer);
            nodeGlowLayer = null;
        }
    }

    /**
     * Returns early when the same override is set again, so updateTouchTarget calling this every
     * tick marks dirty only on a change.
     */
    public void setOrigin( int x, int y )
    {
        if ( ((hasOrigin && (overrideX == x)) && (overrideY == y)))
            return;
        hasOrigin = true;
        overrideX = x;
        overrideY = y;
        updateOrigin();
    }

    // Moves the panel to the first listed anchor whose area no spot effect covers,
    // falling back to the first valid anchor of the list.
    public void updateTouchTarget()
    {
        if ( ((level == null) || (selectedNode == null)))
            return;
        if ( (level.hint == null))
            return;
        // level.hint is read as comma-separated x,y pairs such as "10,20,30,40". An odd trailing
        // value is ignored, and pairs with a negative or unparsable coordinate are skipped.
        ReferenceTracker list = Primitives.split( level.hint, ',');
        if ( (list == null))
            return;
        int foundX = -1;
        int foundY = -1;
        int firstX = -1;
        int firstY = -1;
        boolean inside = false;
        for ( int i = 0; (i < (list.size() - 1)); i += 2 )
        {
            int x = Primitives.parseInt( (ResourceStream) list.get( i), -1);
            int y = Primitives.parseInt( (ResourceStream) list.get( (i + 1)), -1);
            if ( ((x < 0) || (y < 0)))
                continue;
            if ( ((firstX < 0) || (firstY < 0))) {
                firstX = x;
                firstY = y;
            }
            // A pair whose outer rectangle is clear of every spot wins at once. If only the outer
            // rectangle overlaps and the rectangle inset by 20 on each side is clear, the first
            // such pair is kept while the search goes on for a clear one. Pairs whose inset also
            // overlaps are skipped.
            if ( !(isEffectOverlapping( (x + level.cellSize), (y + level.startX), (x + level.count), (y + level.totalCount)))) {
                inside = false;
            } else {
                if ( ((inside) || isEffectOverlapping( ((x + level.cellSize) + 20), ((y + level.startX) + 20), ((x + level.count) - 20), ((y + level.totalCount) - 20)))) continue;
                inside = true;
            }
            foundX = x;
            foundY = y;
            if ( !(inside)) {
                break;
            }
        }
        // The parsed list is freed before its results are used, since only the copied ints are
        // needed.
        list.deleteAll();
        list.delete();
        list = null;
        if ( ((foundX < 0) || (foundY < 0))) {
            if ( ((firstX < 0) || (firstY < 0)))
                return;
            foundX = firstX;
            foundY = firstY;
        }
        setOrigin( foundX, foundY);
    }

    private void resetOrigin()
    {
        hasOrigin = false;
        updateOrigin();
    }

    /**
     * An override always wins. Otherwise the origin is level cols and rows, unless the selected
     * node has a non-negative x, in which case the node's x and y are used.
     */
    private void updateOrigin()
    {
        if ( (hasOrigin)) {
            originX = overrideX;
            originY = overrideY;
        } else {
            if ( (level == null))
                return;
            originX = level.cols;
            originY = level.rows;
            if ( ((selectedNode != null) && (selectedNode.x >= 0))) {
                originX = selectedNode.x;
                originY = selectedNode.y;
            }
        }
        markDirty();
    }

    private void markDirty()
    {
        dirty = true;
    }

    /**
     * Panel layers are visible only while focused or forced open and while progress is above zero,
     * and progress is their blend alpha. Each layer sits at the origin plus its own offset from
     * the level or node. Multi-frame button and icon layers show frame 1 while the pointer is
     * inside them and frame 0 otherwise, setting the frame only when it differs.
     */
    private void applyLayers()
    {
        if ( !(dirty))
            return;
        dirty = false;
        boolean visible = (focused || forcedOpen);
        float alpha = getProgress();
        if ( (alpha == 0.0f)) {
            visible = false;
        }
        if ( (level != null)) {
            if ( (backLayer != null)) {
                backLayer.setVisible( visible);
                if ( (visible)) {
                    int px = (originX + level.posX);
                    int py = (originY + level.posY);
                    backLayer.setPosition( px, py);
                    backLayer.setBlend( alpha, (1.0f - alpha));
                }
            }
            if ( (frontLayer != null)) {
                frontLayer.setVisible( visible);
                if ( (visible)) {
                    frontLayer.setPosition( (originX + level.cellX), (originY + level.cellY));
                    frontLayer.setBlend( -alpha, 1.0f);
                }
            }
            if ( (buttonLayer != null)) {
                buttonLayer.setVisible( visible);
                if ( (visible)) {
                    int px = (originX + level.combo);
                    int py = (originY + level.lives);
                    buttonLayer.setPosition( px, py);
                    buttonLayer.setBlend( alpha, (1.0f - alpha));
                    if ( (buttonLayer.getFrameCount() > 1)) {
                        int frame = 0;
                        if ( ((((pointerX >= px) && (pointerY >= py)) && (pointerX < (px + buttonLayer.getWidth()))) && (pointerY < (py + buttonLayer.getHeight())))) {
                            frame = 1;
                        }
                        if ( (buttonLayer.getFrame() != frame)) {
                            buttonLayer.setFrame( frame);
                        }
                    }
                }
            }
            if ( (iconLayer != null)) {
                iconLayer.setVisible( visible);
                if ( (visible)) {
                    int px = (originX + level.timer);
                    int py = (originY + level.maxTimer);
                    iconLayer.setPosition( px, py);
                    iconLayer.setBlend( alpha, (1.0f - alpha));
                    if ( (iconLayer.getFrameCount() > 1)) {
                        int frame = 0;
                        if ( ((((pointerX >= px) && (pointerY >= py)) && (pointerX < (px + iconLayer.getWidth()))) && (pointerY < (py + iconLayer.getHeight())))) {
                            frame = 1;
                        }
                        if ( (iconLayer.getFrame() != frame)) {
                            iconLayer.setFrame( frame);
                        }
                    }
                }
            }
        }
        if ( (selectedNode != null)) {
            if ( (nodeLayer != null)) {
                nodeLayer.setVisible( visible);
                if ( (visible)) {
                    int px = (originX + selectedNode.count);
                    int py = (originY + selectedNode.index);
                    nodeLayer.setPosition( px, py);
                    nodeLayer.setBlend( alpha, (1.0f - alpha));
                }
            }
            if ( (nodeGlowLayer != null)) {
                nodeGlowLayer.setVisible( visible);
                if ( (visible)) {
                    int px = (originX + selectedNode.startX);
                    int py = (originY + selectedNode.startY);
                    nodeGlowLayer.setPosition( px, py);
                    nodeGlowLayer.setBlend( alpha, (1.0f - alpha));
                }
            }
        }
    }

    /**
     * Hit tests use the same positions applyLayers draws at, and a panel hidden by lack of focus
     * takes no hits. The node area is the node layer if present, otherwise the level back layer.
     */
    private boolean hitsNodeArea( int x, int y )
    {
        if ( !(focused)) {
            if ( !(forcedOpen))
                return false;
        }
        if ( (nodeLayer != null)) {
            int px = (originX + selectedNode.count);
            int py = (originY + selectedNode.index);
            if ( ((((x >= px) && (y >= py)) && (x < (px + nodeLayer.getWidth()))) && (y < (py + nodeLayer.getHeight())))) {
                return true;
            }
        } else if ( (backLayer != null)) {
            int px = (originX + level.posX);
            int py = (originY + level.posY);
            if ( ((((x >= px) && (y >= py)) && (x < (px + backLayer.getWidth()))) && (y < (py + backLayer.getHeight())))) {
                return true;
            }
        }
        return false;
    }

    private boolean hitsButtonArea( int x, int y )
    {
        if ( !(focused)) {
            if ( !(forcedOpen))
                return false;
        }
        if ( ((buttonLayer != null))) {
            int px = (originX + level.combo);
            int py = (originY + level.lives);
            if ( ((((x >= px) && (y >= py)) && (x < (px + buttonLayer.getWidth()))) && (y < (py + buttonLayer.getHeight()))))
                return true;
        }
        return false;
    }

    private boolean hitsIconArea( int x, int y )
    {
        if ( !(focused)) {
            if ( !(forcedOpen))
                return false;
        }
        if ( ((iconLayer != null))) {
            int px = (originX + level.timer);
            int py = (originY + level.maxTimer);
            if ( ((((x >= px) && (y >= py)) && (x < (px + iconLayer.getWidth()))) && (y < (py + iconLayer.getHeight()))))
                return true;
        }
        return false;
    }

    private void resetPointer()
    {
        pointerX = -1;
        pointerY = -1;
    }

    private void setPointer( int x, int y )
    {
        if ( (pointerX == x)) {
            if ( (pointerY == y))
                return;
        }
        pointerX = x;
        pointerY = y;
        markDirty();
    }

    /**
     * A tap on the node area is always consumed, but it closes the panel only once DONE. While
     * ACTIVE, the first half of opening swallows every tap, and PENDING and CLOSING swallow them
     * too. Past that point, the button disables this panel's status (or all panels when status is
     * negative) so it is not selected again, then closes. The icon area only closes.
     */
    private boolean handleTap( int x, int y )
    {
        if ( (hitsNodeArea( x, y))) {
            if ( ((isSelecting()) && (state != STATE_DONE)))
                return true;
            beginClosing();
            return true;
        }
        if ( (isSelecting())) {
            if ( (state == STATE_ACTIVE)) {
                if ( (progress <= 0.5f))
                    return true;
            } else if ( (state != STATE_DONE)) {
                return true;
            }
        }
        if ( (hitsButtonArea( x, y))) {
            if ( (selectedNode != null)) {
                if ( (selectedNode.status >= 0)) {
                    scene.setPanelEnabled( selectedNode.status, false);
                } else {
                    scene.setPanelsEnabled( false);
                }
            }
            beginClosing();
            return true;
        }
        if ( (hitsIconArea( x, y))) {
            beginClosing();
            return true;
        }
        return false;
    }

    /**
     * Starts with an empty effect array and the fade hidden.
     */
    private void initEffects()
    {
        releaseEffects();
        effects = SlotArray.create();
        fadeState = 0;
        resetTouch();
    }

    private void releaseEffects()
    {
        clearEffects();
        if ( (effects != null)) {
            effects.delete();
            effects = null;
        }
        fadeState = 0;
    }

    public boolean hasEffects()
    {
        if ( (effects == null))
            return false;
        return (effects.count() > 0);
    }

    /**
     * Grows the array so the slot exists and creates the spot's four sprites on first use only.
     * Style 1 uses one set of level images and any other style uses another. Later calls reuse
     * those sprites, so a slot's image set is fixed at its first spawn. Each call moves the spot
     * and sets the front and back flags of the given style, leaving the other style's flags as
     * they were.
     */
    private void spawnEffect( int slot, int x, int y, int halfW, int halfH, boolean front, boolean back, int style )
    {
        if ( ((effects == null) || (level == null)))
            return;
        Spot spot = null;
        if ( (slot >= effects.size())) {
            effects.resize( (slot + 1));
        }
        spot = (Spot) effects.get( slot);
        if ( (spot == null)) {
            spot = Spot.obtain();
            if ( (style == 1)) {
                if ( (level.chip != null)) {
                    spot.frontSprite = scene.createSprite( level.chip);
                    if ( (spot.frontSprite != null)) {
                        spot.frontSprite.setVisible( false);
                    }
                }
                if ( (level.wheel != null)) {
                    spot.frontOverlay = scene.createSprite( level.wheel);
                    if ( (spot.frontOverlay != null)) {
                        spot.frontOverlay.setVisible( false);
                    }
                }
                if ( (level.token != null)) {
                    spot.backSprite = scene.createSprite( level.token);
                    if ( (spot.backSprite != null)) {
                        spot.backSprite.setVisible( false);
                    }
                }
                if ( (level.panel != null)) {
                    spot.backOverlay = scene.createSprite( level.panel);
                    if ( (spot.backOverlay != null)) {
                        spot.backOverlay.setVisible( false);
                    }
                }
            } else {
                if ( (level.arrow != null)) {
                    spot.frontSprite = scene.createSprite( level.arrow);
                    if ( (spot.frontSprite != null)) {
                        spot.frontSprite.setVisible( false);
                    }
                }
                if ( (level.dots != null)) {
                    spot.frontOverlay = scene.createSprite( level.dots);
                    if ( (spot.frontOverlay != null)) {
                        spot.frontOverlay.setVisible( false);
                    }
                }
                if ( (level.logo != null)) {
                    spot.backSprite = scene.createSprite( level.logo);
                    if ( (spot.backSprite != null)) {
                        spot.backSprite.setVisible( false);
                    }
                }
                if ( (level.bonus != null)) {
                    spot.backOverlay = scene.createSprite( level.bonus);
                    if ( (spot.backOverlay != null)) {
                        spot.backOverlay.setVisible( false);
                    }
                }
            }
            effects.set( slot, spot);
        }
        spot.centerX = x;
        spot.centerY = y;
        spot.halfWidth = halfW;
        spot.halfHeight = halfH;
        if ( (style == 1)) {
            spot.primaryFront = front;
            spot.primaryBack = back;
        } else {
            spot.secondaryFront = front;
            spot.secondaryBack = back;
        }
        markRefresh();
    }

    /**
     * Each enabled spot part tests its own rectangle: the spot centre plus per-part offsets from
     * the level. The first overlap ends the search. Comparisons are strict, so touching edges do
     * not count: a part spanning 0..10 does not overlap a target of 10..20.
     */
    private boolean isEffectOverlapping( int left, int top, int right, int bottom )
    {
        if ( (level == null))
            return false;
        boolean overlap = false;
        if ( (effects != null)) {
            Cursor cursor = effects.cursor();
            while ( (cursor.hasNext()))
            {
                Spot spot = (Spot) cursor.next();
                if ( (spot.primaryFront)) {
                    int x1 = spot.centerX + level.reelB;
                    int y1 = spot.centerY + level.reelC;
                    int x2 = spot.centerX + level.rowIndex;
                    int y2 = spot.centerY + level.colIndex;
                    if ( (((x1 < right) && (y1 < bottom)) && (x2 > left) && (y2 > top))) {
                        overlap = true;
                        break;
                    }
                }
                if ( (spot.secondaryFront)) {
                    int x1 = spot.centerX + level.green;
                    int y1 = spot.centerY + level.blue;
                    int x2 = spot.centerX + level.tint;
                    int y2 = spot.centerY + level.fade;
                    if ( (((x1 < right) && (y1 < bottom)) && (x2 > left) && (y2 > top))) {
                        overlap = true;
                        break;
                    }
                }
                if ( (spot.primaryBack)) {
                    int x1 = spot.centerX + level.elapsed;
                    int y1 = spot.centerY + level.stage;
                    int x2 = spot.centerX + level.level;
                    int y2 = spot.centerY + level.step;
                    if ( (((x1 < right) && (y1 < bottom)) && (x2 > left) && (y2 > top))) {
                        overlap = true;
                        break;
                    }
                }
                if ( !(spot.secondaryBack))
                    continue;
                int x1 = spot.centerX + level.tilt;
                int y1 = spot.centerY + level.depth;
                int x2 = spot.centerX + level.widthPx;
                int y2 = spot.centerY + level.heightPx;
                if ( (((x1 < right) && (y1 < bottom)) && (x2 > left) && (y2 > top))) {
                    overlap = true;
                    break;
                }
            }
            cursor.delete();
            return overlap;
        }
        return overlap;
    }

    /**
     * Sprites go back to the scene before the array is emptied.
     */
    private void clearEffects()
    {
        if ( (effects == null))
            return;
        Cursor cursor = effects.cursor();
        while ( (cursor.hasNext()))
        {
            Spot spot = (Spot) cursor.next();
            if ( (spot.frontSprite != null)) {
                scene.releaseSprite( spot.frontSprite);
                spot.frontSprite = null;
            }
            if ( (spot.frontOverlay != null)) {
                scene.releaseSprite( spot.frontOverlay);
                spot.frontOverlay = null;
            }
            if ( (spot.backSprite != null)) {
                scene.releaseSprite( spot.backSprite);
                spot.backSprite = null;
            }
            if ( (spot.backOverlay != null)) {
                scene.releaseSprite( spot.backOverlay);
                spot.backOverlay = null;
            }
        }
        cursor.delete();
        effects.clear();
    }

    /**
     * From hidden, the fade starts at alpha 0, and when already fading in nothing changes. From
     * shown or fading out, it switches to fading in from the current alpha, so an interrupted
     * fade-out climbs back without a jump.
     */
    private void beginFadeIn()
    {
        if ( (effects == null))
            return;
        if ( (fadeState != 0)) {
            if ( (fadeState != 1)) {
                beginFadeOut();
            } else {
                return;
            }
        } else {
            fadeAlpha = 0.0f;
        }
        fadeState = 1;
        fadeTime = 0;
        markRefresh();
    }

    /**
     * Only fading-in or shown effects start to fade out; hidden effects and ones already fading
     * out are left alone.
     */
    private void beginFadeOut()
    {
        if ( (effects == null))
            return;
        if ( (fadeState != 3)) {
            if ( (fadeState != 0)) {
                fadeState = 3;
                fadeTime = 0;
                markRefresh();
            } else {
                return;
            }
        } else {
            return;
        }
    }

    /**
     * A fade-in takes 1000 units and a fade-out 500, so from alpha 1 with dt 50 it reaches 0 after
     * 10 ticks. Hidden effects return before any phase change. Otherwise each spot's phase
     * advances so that one full sine cycle takes level.bestScore units.
     */
    private void tickFade( int dt )
    {
        if ( ((effects == null) || (level == null)))
            return;
        fadeTime += dt;
        switch ( (fadeState))
        {
            case 0:
                return;
            case 1:
                fadeAlpha += ((float) dt) / 1000.0f;
                if ( (fadeAlpha >= 1.0f)) {
                    fadeAlpha = 1.0f;
                    fadeState = 2;
                }
                markRefresh();
            break;
            case 3:
                fadeAlpha -= ((float) dt) / 500.0f;
                if ( (fadeAlpha <= 0.0f)) {
                    fadeAlpha = 0.0f;
                    fadeState = 0;
                    beginFadeOut();
                }
                markRefresh();
            break;
        }
        Cursor cursor = effects.cursor();
        while ( (cursor.hasNext()))
        {
            ((Spot) cursor.next()).phase += (((6.2831855f * dt)) / level.bestScore);
        }
        cursor.delete();
        markRefresh();
    }

    private void markRefresh()
    {
        needsRefresh = true;
    }

    /**
     * Spots show only while the fade is non-zero and the controller is focused; forcedOpen is not
     * checked here. Each shown spot bobs vertically by sin(phase) times level.score. A front or
     * back pair is drawn when either its primary or secondary flag is set. Primary offsets
     * subtract halfHeight and secondary ones add it. A multi-frame front sprite shows frame 1
     * while the touch point is inside the spot's half-size rectangle.
     */
    private void refreshEffects()
    {
        if ( ((effects == null) || (level == null)))
            return;
        if ( !(needsRefresh))
            return;
        needsRefresh = false;
        float fade = 0.0f;
        if ( (fadeState != 0)) {
            fade = fadeAlpha;
        }
        boolean showing = ((fade != 0.0f) && (focused));
        Cursor cursor = effects.cursor();
        while ( (cursor.hasNext()))
        {
            Spot spot = (Spot) cursor.next();
            if ( (!(showing))) {
                if ( (spot.frontSprite != null)) {
                    spot.frontSprite.setVisible( false);
                }
                if ( (spot.frontOverlay != null)) {
                    spot.frontOverlay.setVisible( false);
                }
                if ( (spot.backSprite != null)) {
                    spot.backSprite.setVisible( false);
                }
                if ( (spot.backOverlay != null)) {
                    spot.backOverlay.setVisible( false);
                }
            } else {
                int bob = ((int) (Math.sin( spot.phase) * (level.score)));
                if ( (!(spot.primaryFront)) && !(spot.secondaryFront)) {
                    if ( (spot.frontSprite != null)) {
                        spot.frontSprite.setVisible( false);
                    }
                    if ( (spot.frontOverlay != null)) {
                        spot.frontOverlay.setVisible( false);
                    }
                } else {
                    if ( (spot.frontSprite != null)) {
                        if ( (spot.frontSprite.getFrameCount() > 1)) {
                            int frame = 0;
                            if ( (((touchX >= (spot.centerX - spot.halfWidth)) && (touchY >= (spot.centerY - spot.halfHeight))) && (touchX < (spot.centerX + spot.halfWidth))) && (touchY < (spot.centerY + spot.halfHeight))) {
                                frame = 1;
                            }
                            if ( (spot.frontSprite.getFrame() != frame)) {
                                spot.frontSprite.setFrame( frame);
                            }
                        }
                        spot.frontSprite.setPosition( (spot.centerX + (spot.primaryFront ? level.pot : level.min)), (spot.centerY + (spot.primaryFront ? (level.bet - spot.halfHeight) : (level.max + spot.halfHeight)) + bob));
                        spot.frontSprite.setBlend( fade, (1.0f - fade));
                        spot.frontSprite.setVisible( true);
                    }
                    if ( (spot.frontOverlay != null)) {
                        spot.frontOverlay.setPosition( (spot.centerX + (spot.primaryFront ? level.spin : level.alpha)), (spot.centerY + (spot.primaryFront ? (level.reelA - spot.halfHeight) : (level.red + spot.halfHeight)) + bob));
                        spot.frontOverlay.setBlend( -fade, 1.0f);
                        spot.frontOverlay.setVisible( true);
                    }
                }
                if ( (!(spot.primaryBack)) && !(spot.secondaryBack)) {
                    if ( (spot.backSprite != null)) {
                        spot.backSprite.setVisible( false);
                    }
                    if ( (spot.backOverlay != null)) {
                        spot.backOverlay.setVisible( false);
                    }
                } else {
                    if ( (spot.backSprite != null)) {
                        spot.backSprite.setPosition( (spot.centerX + (spot.primaryBack ? level.ticks : level.rank)), (spot.centerY + (spot.primaryBack ? (level.streak - spot.halfHeight) : (level.tier + spot.halfHeight)) + bob));
                        spot.backSprite.setBlend( fade, (1.0f - fade));
                        spot.backSprite.setVisible( true);
                    }
                    if ( (spot.backOverlay != null)) {
                        spot.backOverlay.setPosition( (spot.centerX + (spot.primaryBack ? level.delay : level.angle)), (spot.centerY + (spot.primaryBack ? (level.duration - spot.halfHeight) : (level.radius + spot.halfHeight)) + bob));
                        spot.backOverlay.setBlend( -fade, 1.0f);
                        spot.backOverlay.setVisible( true);
                    }
                }
            }
        }
        cursor.delete();
    }

    private void resetTouch()
    {
        touchX = -1;
        touchY = -1;
    }

    private void setTouch( int x, int y )
    {
        if ( (touchX == x)) {
            if ( (touchY == y))
                return;
        }
        touchX = x;
        touchY = y;
        markRefresh();
    }

    /**
     * Only spots with a front part enabled take taps, and a tap inside one closes the panel. The
     * rectangle includes its left and top edges and excludes its right and bottom ones.
     */
    private boolean hitsEffect( int x, int y )
    {
        if ( (effects == null))
            return false;
        Cursor cursor = effects.cursor();
        while ( (cursor.hasNext()))
        {
            Spot spot = (Spot) cursor.next();
            if ( ((spot.primaryFront || spot.secondaryFront) && (x >= (spot.centerX - spot.halfWidth))) && (y >= (spot.centerY - spot.halfHeight))) {
                if ( (x >= (spot.centerX + spot.halfWidth)))
                    continue;
                if ( (y >= (spot.centerY + spot.halfHeight)))
                    continue;
                beginClosing();
                cursor.delete();
                cursor = null;
                return true;
            }
        }
        cursor.delete();
        return false;
    }

    /**
     * Instances are taken from the pool here, which is also where they get their scene.
     */
    public static PanelController create( EffectSpec scene )
    {
        PanelController controller = (PanelController) pool.obtain();
        controller.scene = scene;
        return controller;
    }

    /**
     * Hands this instance back to the shared pool.
     */
    public void delete()
    {
        pool.release( this);
    }

    /**
     * Resets focus, selection, completion, scan and redraw state to defaults. The level, sprites,
     * effects and scene are left as they are.
     */
    public void reuse()
    {
        active = false;
        focused = false;
        state = STATE_IDLE;
        stateTime = 0;
        progress = 0.0f;
        completedMask = 0;
        forcedOpen = false;
        scanPhase = 0;
        scanTimer = 0;
        originX = -1;
        originY = -1;
        dirty = false;
        needsRefresh = false;
        linkEnabled = false;
    }

    /**
     * Releases the level with all its sprites and drops the scene reference.
     */
    public void recycle()
    {
        unloadLevel();
        scene = null;

    }

    /**
     * Turns a missing class into NoClassDefFoundError with the same message, so callers do not
     * have to handle the checked exception.
     */
    static Class classForName( String className )
    {
        Class type;
        try {
            type = Class.forName( className);
        } catch ( ClassNotFoundException cnfe ) {
            throw new NoClassDefFoundError( cnfe.getMessage());
        }
        return type;
    }

}
