/*
 * Runs one pooled bingo card: it builds a 5x5 grid of numbered ball cells from a layout shape,
 * keeps winning patterns as call strings, turns clicks into dabs and scores, and drives four timed
 * animations. setLayout loads the surface, resources and sprites from a PooledShape, reset fills
 * the columns, and showCallAt picks a current call and rebuilds the active patterns. handleClick
 * marks a cell and calls processCall, which scores finished patterns, queues score effects and
 * joins winning cells into strings for the sequence animation. tick then advances the effect
 * queue, the line typewriter, the sequence and the stamp fade. Nearly everything shares the cells
 * array indexed row + column*5 and the EffectSpec host; the containers made by reuse must exist
 * before setLayout, and setLayout must load the ball sheet before reset can make cells.
 */
package app.bingo;

import app.pool2.PooledShape;
import app.ui.text.SpriteSheet;
import neat.codec.Cursor;
import neat.codec.NumberBag;
import neat.codec.ReferenceTracker;
import neat.codec.ResourceStream;
import neat.codec.SlotArray;
import neat.codec.TextBuilder;
import neat.dump.Node;
import neat.dump.IndexedNode;
import neat.dump.SceneNode;
import neat.system.ObjectPool;
import neat.system.Poolable;
import neat.system.graphics.renderer.Rect;
import neat.system.graphics.renderer.Sprite;
import neat.system.graphics.renderer.Surface;

/**
 * Bingo card controller.
 *
 * <p>A card owns its ball, marker, stamp and call-sequence sprites and asks
 * its {@link EffectSpec} host for resources, markers, sounds and score display.</p>
 */
public class BingoCard implements Poolable {

    /**
     * In applyLayout a state equal to this takes the card surface from slotB and binds slotA to
     * it; any other state uses slotD and slotC.
     */
    public static final int MODE_IDLE = 0;

    private static final int NO_BALL = -1;
    private static final int COLUMN_B = 0;
    private static final int COLUMN_I = 1;
    private static final int COLUMN_N = 2;
    private static final int COLUMN_G = 3;
    private static final int COLUMN_O = 4;

    private static final int STATE_OFF = 0;
    private static final int STATE_ON = 1;

    /** Per-step delays for the line-call animation, indexed by step code. */
    private static final int[] thresholds;

    /** Result category; the numeric value is the first character of a call. */
    private static final int KIND_COLUMN = 0;
    private static final int KIND_ROW = 1;
    private static final int KIND_DIAGONAL = 2;
    /**
     * Full-card calls are the only kind that must pass host.canCall before they count.
     */
    private static final int KIND_FULL = 3;

    static { thresholds = new int[]{0, 0, 100, 200, 300, 400, 500, 600, 700, 800, 900}; }

    /**
     * Shared pool of cards; obtain takes from it and delete gives back to it.
     */
    private static ObjectPool pool;
    /**
     * Supplies sprites, sounds, random numbers and game state; obtain sets it and recycle clears
     * it, and almost every method calls it, so it must be set while the card is in use.
     */
    private EffectSpec host = null;

    /**
     * Top-left anchor; reuse sets both to -1, and refresh does not resize the card surface until
     * both are non-negative.
     */
    private int originX;
    private int originY;
    private int spareCount;
    private boolean visible;

    /** Card backdrop, ball sprites and cell layout. */
    private Surface cardSprite = null;
    /**
     * Card size from the shape; -1 after reuse, and the surface is only resized when both values
     * are positive.
     */
    private int cardWidth;
    private int cardHeight;
    /**
     * Ball cells indexed by row + column*5, so b0..b4 are 0..4 and o4 is 24; every grid lookup and
     * call decode in this class relies on that layout.
     */
    private SlotArray cells = null;
    /**
     * Total balls, read from the host on each layout; fillColumn gives each column ballCount/5
     * numbers, 15 for the default 75.
     */
    private int ballCount;
    private SpriteSheet ballImage = null;
    /**
     * Grid offset from the origin; a cell's left edge is column*columnWidth + offsetX + originX.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Click and hover box measured from a cell's top-left corner by findCellAt; it can differ from
     * columnWidth and rowHeight.
     */
    private int hitWidth;
    private int hitHeight;
    private int columnWidth;
    private int rowHeight;
    /**
     * Offset of the ball sprite inside its cell.
     */
    private int numberInsetX;
    private int numberInsetY;
    /**
     * Prefix placed at the start of each ball sprite's text.
     */
    private ResourceStream cellBackground = null;
    /**
     * Sound played on a click that matches nothing; activeMark is the sound for a successful dab.
     */
    private ResourceStream idleMark = null;
    private ResourceStream activeMark = null;
    /**
     * Text of letter-digit cell codes such as "n2"; cells found in it start marked, and the
     * current ball is kept out of them when possible.
     */
    private ResourceStream matchPattern = null;

    /** Points awarded for a dab. */
    private int dabPoints;
    /**
     * Points for a dab made through host.peekMarker instead of a busy slot.
     */
    private int dabPointsAlt;

    /**
     * Fixed position for win effects relative to the origin; a negative X puts the effect at the
     * mean centre of the winning cells instead.
     */
    private int centerOffsetX;
    private int centerOffsetY;

    /** Win effects per pattern kind. */
    private int linePoints;
    /**
     * For each pattern kind: points, an effect id passed to host.playEffect when above zero, the
     * effect text and the cue passed to host.playSound.
     */
    private int lineSoundAltId;
    private ResourceStream lineSprite = null;
    private ResourceStream lineCue = null;
    private int pairPoints;
    private int pairSoundAlt;
    private ResourceStream pairSprite = null;
    private ResourceStream pairCue = null;
    private int threePoints;
    private int threeSoundAlt;
    private ResourceStream threeSprite = null;
    private ResourceStream threeCue = null;
    private int fourPoints;
    private int fourSoundAlt;
    private ResourceStream fourSprite = null;
    private ResourceStream fourCue = null;
    private int fullPoints;
    private int fullSoundAlt;
    private ResourceStream fullSprite = null;
    private ResourceStream fullCue = null;
    private int cornersPoints;
    private int cornersSoundAlt;
    private ResourceStream cornersSprite = null;
    private ResourceStream cornersCue = null;
    /**
     * Text placed before the multiplier value in a dab score when the multiplier is above one.
     */
    private ResourceStream multiplierPrefix = null;
    /**
     * Labels appended to a dab score by marker type; TYPE_INSTANT and unknown types add none.
     */
    private ResourceStream sequenceSprite = null;
    private ResourceStream timedSprite = null;
    private ResourceStream shapeSprite = null;
    private ResourceStream rangeSprite = null;
    private ResourceStream layerSprite = null;
    private ResourceStream indexSprite = null;
    private ResourceStream countSprite = null;

    /** Active calls and their marker sprites. */
    private ReferenceTracker activeCalls = null;
    /**
     * All 25 marker sprites by cell index, created hidden by loadMarkers.
     */
    private SlotArray markerCells = null;
    /**
     * The markers of the current call, stored at the same indices as in markerCells; only these
     * are shown.
     */
    private SlotArray drawnCells = null;
    /**
     * Extra shift applied to marker sprites on top of their cell's corner.
     */
    private int ballOffsetX;
    private int ballOffsetY;
    /**
     * Owned copy of the call chosen by showCallAt; deleted before it is replaced and in recycle.
     */
    private ResourceStream currentCall = null;
    /**
     * List of call strings resolved from the shape; showCallAt picks from it by index.
     */
    private IndexedNode callSource = null;
    private boolean positionDirty;
    /**
     * Last pointer position; animateStamp puts a stamp on the unmarked cell under it each tick.
     */
    private int pointerX;
    private int pointerY;
    /**
     * Stamp sprites attached to a cell overlay; spareSprites holds hidden ones ready to attach,
     * and recycleSprite moves a sprite back only when it leaves shownSprites.
     */
    private ReferenceTracker shownSprites = null;
    private ReferenceTracker spareSprites = null;
    /**
     * Offset of the stamp grid from the origin.
     */
    private int sequenceOffsetX;
    private int sequenceOffsetY;
    /**
     * Running left edges of the five stamp columns with the right edge of the last as the sixth
     * entry; column c spans stageOffsets[c] to stageOffsets[c+1].
     */
    private int[] stageOffsets = new int[6];
    /**
     * Score effects waiting to be shown; stepEffects shows one at a time and then waits
     * effectCooldown milliseconds.
     */
    private ReferenceTracker effectQueue = null;
    private int effectCooldown;
    /**
     * Up to five strip sprites, one per column letter, switched by the typewriter text; slotX and
     * slotY hold each strip's position relative to the origin and slotLit whether it is on.
     */
    private SlotArray lineCells = null;
    private int[] slotX = new int[5];
    private int[] slotY = new int[5];
    private boolean[] slotLit = new boolean[5];
    /**
     * 0 while the line animation is idle, 1 while stepLineText is running.
     */
    private int callStage;
    /**
     * Owned copy of the typewriter text; textIndex is the next delay/letter pair and textCredit
     * the milliseconds not yet spent.
     */
    private ResourceStream callText = null;
    private int textIndex;
    private int textCredit;
    /**
     * Typewriter text that beginLinePlay starts on each win.
     */
    private ResourceStream overlayCall = null;

    // Completed calls waiting for the call-sequence animation.

    private ReferenceTracker queuedCalls = null;
    /**
     * 25 stencil sprites for the sequence animation, indexed row + column*5.
     */
    private SlotArray cardCells = null;
    /**
     * Stencil grid origin relative to the card; sequenceSpacing is each stencil's width and the
     * step between source slices.
     */
    private int sequenceStartX;
    private int sequenceStartY;
    private int sequenceSpacing;
    /**
     * Collects call parts between beginBuilder and endBuilder; endBuilder hands the built string
     * to queuedCalls.
     */
    private TextBuilder builder = null;
    /**
     * Letter-digit string being animated, such as "b0b1b2b3b4"; sequenceIndex and sequenceEnd are
     * the first and one-past-last shown pairs.
     */
    private ResourceStream activeSequence = null;
    private int sequenceIndex;
    private int sequenceEnd;
    /**
     * 0 idle, 1 revealing, 2 holding, 3 hiding; phaseTimer adds up milliseconds within the current
     * phase.
     */
    private int phase;
    private int phaseTimer;

  /** Sets the card's top-left anchor and repositions its sprites. */
    public void setOrigin(int x, int y) {
        originX = x;
        originY = y;
        // refresh derives every sprite and cell position from the new origin, so no position keeps
        // the old anchor.
        refresh();
    }

  /** Advances queued effects and animations by the elapsed milliseconds. */
    public void tick(int ms) {
        // The four updates share the same elapsed time and do not wait on one another.
        stepEffects(ms);
        advanceLine(ms);
        updateSequence(ms);
        animateStamp(ms);
    }

  /** True while the card is showing an animation or has queued effects. */
    public boolean isBusy() {
        // A pending cooldown on its own does not make the card busy; only queued effects, a
        // running typewriter or a non-idle sequence phase do.
        if (!effectQueue.isEmpty())
            return true;

        if (isLinePlaying())
            return true;

        if (isSequencing())
            return true;

        return false;
    }

    // ---- Card presentation ------------------------------------

    public void setLayout(PooledShape shape, int state) {
        // clearCard runs here and again in applyLayout, so a new layout starts only after every
        // sprite and copied resource has been released.
        clearCard();
        applyLayout(shape, state);
    }

    private void applyLayout(PooledShape shape, int state) {
        clearCard();
        // A missing slot or failed lookup leaves cardSprite null, which refresh and handleClick
        // allow.
        if (state == MODE_IDLE) {
            if (shape.slotB != null) {
                cardSprite = host.findSurface(shape.slotB);
                if (cardSprite != null) {
                    if (shape.slotA != null)
                        host.bindSurface(cardSprite, shape.slotA);
                    cardSprite.setVisible(visible);
                }
            }
        } else {
            if (shape.slotD != null) {
                cardSprite = host.findSurface(shape.slotD);
                if (cardSprite != null) {
                    cardSprite.setVisible(visible);
                    if (shape.slotC != null)
                        host.bindSurface(cardSprite, shape.slotC);
                }
            }
        }
        cardWidth = shape.valueA;
        cardHeight = shape.valueB;

        // Each loader starts by releasing its own earlier sprites; refresh then places everything
        // at the current origin.
        loadCardSettings(shape);
        loadMarkers(shape);
        loadLineSprites(shape);
        loadSequenceSprites(shape);
        loadSequenceLayout(shape);

        refresh();
    }

    private void clearCard() {
        // Releases balls, markers, line strips, stencils and stamps, then hides and forgets the
        // surface; the containers themselves stay alive until recycle.
        releaseSprites();
        clearCallSprites();
        clearLineSprites();
        clearSequenceSprites();
        clearSequence();
        if (cardSprite != null) {
            cardSprite.setVisible(false);
            cardSprite = null;
        }
    }

    public void setVisible(boolean value) {
        // Returning on an unchanged value avoids a full refresh of every sprite.
        if (visible == value) return;
        visible = value;
        refresh();
    }

    private void refresh() {
        // The surface is resized only when both origin values are non-negative and both sizes
        // positive, so an unplaced card keeps its bounds while its visibility still follows the
        // flag.
        if (cardSprite != null) {
            if ((originX >= 0) && (originY >= 0)) {
                if ((cardWidth > 0) && (cardHeight > 0)) {
                    cardSprite.setBounds(originX, originY, cardWidth, cardHeight);
                }
            }
            cardSprite.setVisible(visible);
        }
        // Each helper works out its own positions from originX/originY and applies the visibility
        // flag to its sprites.
        refreshSprites();
        refreshCallSprites();
        updateLineSprites();
        refreshSequenceSprites();
    }

    /** Parses layout values and loads the card sprite resources. */
    private void loadCardSettings(PooledShape shape) {
        // Deleting the earlier copies first keeps each resource field owning at most one copy.
        releaseSprites();
        // The host's ball count replaces the 75 that reuse sets, on every layout.
        ballCount = host.getBallCount();
        if (shape.slotE != null) {
            ballImage = host.findSheet(shape.slotE);
        }
        offsetX = shape.valueC;
        offsetY = shape.valueD;
        hitWidth = shape.valueE;
        hitHeight = shape.valueF;
        columnWidth = shape.valueG;
        rowHeight = shape.valueH;
        numberInsetX = shape.valueI;
        numberInsetY = shape.valueJ;
        if (shape.slotF != null) {
            // Each resource is copied so the card owns it apart from the shape; releaseSprites
            // deletes the copies.
            cellBackground = shape.slotF.copy();
        }
        if (shape.slotG != null) {
            activeMark = shape.slotG.copy();
        }
        if (shape.slotH != null) {
            idleMark = shape.slotH.copy();
        }
        if (shape.slotI != null) {
            matchPattern = shape.slotI.copy();
        }

        // dabPoints is paid for a busy slot and dabPointsAlt for a peeked marker.
        dabPoints = shape.valueK;
        dabPointsAlt = shape.valueL;
        centerOffsetX = shape.valueM;
        centerOffsetY = shape.valueN;

        linePoints = shape.valueO;
        lineSoundAltId = shape.valueP;
        if (shape.slotJ != null) {
            lineSprite = shape.slotJ.copy();
        }
        if (shape.slotK != null) {
            lineCue = shape.slotK.copy();
        }
        pairPoints = shape.valueQ;
        pairSoundAlt = shape.valueR;
        if (shape.slotL != null) {
            pairSprite = shape.slotL.copy();
        }
        if (shape.slotM != null) {
            pairCue = shape.slotM.copy();
        }
        threePoints = shape.valueS;
        threeSoundAlt = shape.valueT;
        if (shape.slotN != null) {
            threeSprite = shape.slotN.copy();
        }
        if (shape.slotO != null) {
            threeCue = shape.slotO.copy();
        }
        fourPoints = shape.valueU;
        fourSoundAlt = shape.valueV;
        if (shape.slotP != null) {
            fourSprite = shape.slotP.copy();
        }
        if (shape.slotQ != null) {
            fourCue = shape.slotQ.copy();
        }
        fullPoints = shape.valueW;
        fullSoundAlt = shape.valueX;
        if (shape.slotR != null) {
            fullSprite = shape.slotR.copy();
        }
        if (shape.slotS != null) {
            fullCue = shape.slotS.copy();
        }
        cornersPoints = shape.valueY;
        cornersSoundAlt = shape.valueZ;
        if (shape.slotT != null) {
            cornersSprite = shape.slotT.copy();
        }
        if (shape.slotU != null) {
            cornersCue = shape.slotU.copy();
        }
        if (shape.slotV != null) {
            multiplierPrefix = shape.slotV.copy();
        }
        if (shape.slotW != null) {
            sequenceSprite = shape.slotW.copy();
        }
        if (shape.slotX != null) {
            timedSprite = shape.slotX.copy();
        }
        if (shape.slotY != null) {
            shapeSprite = shape.slotY.copy();
        }
        if (shape.slotZ != null) {
            rangeSprite = shape.slotZ.copy();
        }
        if (shape.slotAa != null) {
            layerSprite = shape.slotAa.copy();
        }
        if (shape.slotAb != null) {
            indexSprite = shape.slotAb.copy();
        }
        if (shape.slotAc != null) {
            countSprite = shape.slotAc.copy();
        }
    }

    private void releaseSprites() {
        // Ball cells go first, then the sheet back to the host, then every copied resource; each
        // field is nulled so a second call releases nothing twice.
        clearBalls();
        if (ballImage != null) {
            host.releaseSheet(ballImage);
            ballImage = null;
        }
        if (cellBackground != null) {
            cellBackground.delete();
            cellBackground = null;
        }
        if (activeMark != null) {
            activeMark.delete();
            activeMark = null;
        }
        if (idleMark != null) {
            idleMark.delete();
            idleMark = null;
        }
        if (matchPattern != null) {
            matchPattern.delete();
            matchPattern = null;
        }
        if (lineSprite != null) {
            lineSprite.delete();
            lineSprite = null;
        }
        if (lineCue != null) {
            lineCue.delete();
            lineCue = null;
        }
        if (pairSprite != null) {
            pairSprite.delete();
            pairSprite = null;
        }
        if (pairCue != null) {
            pairCue.delete();
            pairCue = null;
        }
        if (threeSprite != null) {
            threeSprite.delete();
            threeSprite = null;
        }
        if (threeCue != null) {
            threeCue.delete();
            threeCue = null;
        }
        if (fourSprite != null) {
            fourSprite.delete();
            fourSprite = null;
        }
        if (fourCue != null) {
            fourCue.delete();
            fourCue = null;
        }
        if (fullSprite != null) {
            fullSprite.delete();
            fullSprite = null;
        }
        if (fullCue != null) {
            fullCue.delete();
            fullCue = null;
        }
        if (cornersSprite != null) {
            cornersSprite.delete();
            cornersSprite = null;
        }
        if (cornersCue != null) {
            cornersCue.delete();
            cornersCue = null;
        }
        if (multiplierPrefix != null) {
            multiplierPrefix.delete();
            multiplierPrefix = null;
        }
        if (sequenceSprite != null) {
            sequenceSprite.delete();
            sequenceSprite = null;
        }
        if (timedSprite != null) {
            timedSprite.delete();
            timedSprite = null;
        }
        if (shapeSprite != null) {
            shapeSprite.delete();
            shapeSprite = null;
        }
        if (rangeSprite != null) {
            rangeSprite.delete();
            rangeSprite = null;
        }
        if (layerSprite != null) {
            layerSprite.delete();
            layerSprite = null;
        }
        if (indexSprite != null) {
            indexSprite.delete();
            indexSprite = null;
        }
        if (countSprite != null) {
            countSprite.delete();
            countSprite = null;
        }
    }

    // ---- Ball grid --------------------------------------------

    /** Releases the ball and stamp sprites of every cell. */
    private void clearBalls() {
        // Ball sprites go back to the host, while overlay stamps go through recycleSprite so they
        // return to the spare list.
        Cursor cursor = cells.iterator();
        while (cursor.hasNext()) {
            Cell cell = (Cell) cursor.next();
            if (cell == null) continue;

            if (cell.sprite != null) {
                host.releaseSprite(cell.sprite);
                cell.sprite = null;
            }
            if (cell.overlay != null) {
                Sprite overlay = cell.overlay;
                cell.overlay = null;
                recycleSprite(overlay);
            }
        }
        cursor.delete();
        // Cells are compacted once their sprites are gone; reset resizes back to 25 before
        // refilling.
        cells.compact();
    }

    private void freeSprite(Sprite sprite) {
        // Detaches a stamp from the cell that carries it and recycles it; a sprite on no cell is
        // left alone.
        Cell cell = findCellBySprite(sprite);
        if (cell != null) {
            cell.overlay = null;
            recycleSprite(sprite);
        }
    }

    private Cell findCellBySprite(Sprite sprite) {
        // Identity search over cell overlays; a null sprite returns at once.
        if (sprite == null) return null;
        Cursor cursor = cells.iterator();
        while (cursor.hasNext()) {
            Cell cell = (Cell) cursor.next();
            if (cell == null) continue;
            if (cell.overlay == sprite) {
                cursor.delete();
                return cell;
            }
        }
        cursor.delete();
        return null;
    }

    private Cell findCellAt(int x, int y, boolean marked) {
        // Returns the first cell whose marked flag equals the argument and whose box from corner
        // to corner plus hitWidth/hitHeight holds the point, both edges included; a cell at (100,
        // 50) with a 40-wide box accepts x from 100 to 140.
        Cursor cursor = cells.iterator();
        while (cursor.hasNext()) {
            Cell cell = (Cell) cursor.next();
            if (marked != cell.marked) continue;
            if (x < cell.originX) continue;
            if (y < cell.originY) continue;
            if (x > cell.originX + hitWidth) continue;
            if (y > cell.originY + hitHeight) continue;
            cursor.delete();
            return cell;
        }
        cursor.delete();
        return null;
    }

    /** Clears all ball sprites for a column. */
    private void clearColumn(int column) {
        for (int row = 0; row < 5; row++) {
            int index = row + (column * 5);
            if (index < 0 || index >= cells.length()) continue;
            Cell cell = (Cell) cells.get(index);
            if (cell == null || cell.sprite == null) continue;
      host.releaseSprite(cell.sprite);
            cell.sprite = null;
        }
    }

    /** Creates and shuffles ball sprites for a column. */
    public void fillColumn(int column) {
        // Without a ball sheet no cells are made, so the column stays empty.
        if (ballImage == null) return;

        int perColumn = ballCount / 5;
        // The host's current ball, when it falls in this column's range, is forced onto the card
        // further down.
        final int drawn = host.currentBall();
        char letter = letterFor(column);
        // With 75 balls, column 2 (n) covers first = 2*15 + 1 = 31 to last = 45.
        int first = column * perColumn + 1;
        int last = first + perColumn - 1;
        int n;
        int p, q;
        int swap;
        NumberBag bag = NumberBag.create();
        for (n = first; n <= last; n++) {
            bag.add(n);
        }
        int bagSize = bag.size();
        // Three random swaps per number; when both picks match, p moves about halfway round, so
        // with 15 numbers p = 3 becomes (3 + 7 + 1) % 15 = 11.
        for (int s = 0; s < bagSize * 3; s++) {
            p = host.randomIndex(bagSize);
            q = host.randomIndex(bagSize);
            if (p == q) {
                p = (p + (bagSize / 2) + 1) % bagSize;
            }
            swap = bag.get(p);
            bag.set(p, bag.get(q));
            bag.set(q, swap);
        }
        // The current ball's entry is changed with setAt, then the ball is inserted at the first
        // row, from a random start and wrapping at 5, whose cell code is not in matchPattern; if
        // all five rows are in the pattern it goes to row 0.
        if (drawn >= first && drawn <= last) {
            int k;
            for (k = 0; k < bag.size(); k++) {
                if (bag.get(k) == drawn) {
                    bag.setAt(k, 1);
                    break;
                }
            }
            int slot = host.randomIndex(5);
            int tries = 0;
            while (tries < 5) {
                if (!matchesPattern(rowDigit(slot), letter)) {
                    bag.insert(slot, drawn);
                    break;
                }
                slot++;
                if (slot >= 5) slot = 0;
                tries++;
            }
            if (tries == 5) bag.insert(0, drawn);
        }

        // Only the first five bag entries become cells; the rest of the column's range is not on
        // the card.
        for (int row = 0; row < 5; row++) {
      char digit = rowDigit(row);
      Cell cell = Cell.obtain();
      // Example: columnWidth 60, offsetX 10 and originX 200 put column 2 at x = 120 + 10 + 200 =
      // 330, with its centre 30 further right.
      cell.originX = (column * columnWidth) + offsetX + originX;
      cell.originY = (row * rowHeight) + offsetY + originY;
      cell.centerX = cell.originX + (columnWidth / 2);
      cell.centerY = cell.originY + (rowHeight / 2);
      cell.row = row;
      cell.column = column;
      cell.number = bag.get(row);
      cell.sprite = host.createSprite(ballImage);

      int spriteX = cell.originX + numberInsetX;
      int spriteY = cell.originY + numberInsetY;
      host.placeSprite(cell.sprite, spriteX, spriteY);

      TextBuilder builder = TextBuilder.obtain();
      if (cellBackground != null) {
        builder.append(cellBackground);
      }
      // Sprite text is the background prefix, the separator, the 1-based column, an underscore and
      // the ball's number on a 15-per-column scale.
      builder.appendText(messageTable[0]);
      builder.appendInt(column + 1);
      builder.appendText("_");
      int ball = cell.number;
      // This maps a ball onto the 1..75 numbering: with 75 balls 37 stays 37, and with 50 balls,
      // 10 per column, ball 23 becomes 22 % 10 + 22 / 10 * 15 + 1 = 33.
      builder.appendInt((ball - 1) % perColumn + (ball - 1) / perColumn * 15 + 1);
      ResourceStream cellText = builder.build();
      host.setSpriteText(cell.sprite, cellText);
      cellText.delete();
      host.setSpriteVisible(cell.sprite, visible);
      // Stored at row + column*5 so call decoding finds it.
      cells.set(row + (column * 5), cell);

      // Cells whose code is in matchPattern start marked and lose their ball sprite.
      if (matchesPattern(digit, letter)) {
        markCell(cell);
      }
    }
        bag.delete();
        bag = null;
    }

    /** Resets all balls from scratch for a new game. */
    public void reset() {
        // Old cells are released, 25 slots made and each column filled; without a ball sheet from
        // setLayout every column stays empty.
        clearBalls();
        cells.resize(25);
        for (int column = 0; column < 5; column++) {
            fillColumn(column);
        }
    }

    /** Collects marked or unmarked card numbers into the supplied bag. */
    public void markNumbers(NumberBag bag, boolean all, boolean marked) {
        // With all set, repeated numbers are added again; otherwise a number already in the bag is
        // skipped. The caller owns the bag.
        Cursor cursor = cells.iterator();
        while (cursor.hasNext()) {
            Cell cell = (Cell) cursor.next();
            if (cell.marked != marked) continue;
            if (all) {
                bag.add(cell.number);
            } else {
                if (!bag.contains(cell.number)) {
          bag.add(cell.number);
                }
            }
        }
        cursor.delete();
    }

    /** Marks a cell as hit and releases its sprite. */
    public void markCell(Cell cell) {
        // Marked cells are skipped by clicks, stamps and findCellFor, and count towards
        // isCallComplete.
        cell.marked = true;

        if (cell.sprite != null) {
            host.releaseSprite(cell.sprite);
            cell.sprite = null;
        }
    }

    /** Returns true when every card cell has been marked. */
    public boolean allCellsMarked() {
        // A card with no cells counts as fully marked.
        Cursor cursor = cells.iterator();
        while (cursor.hasNext()) {
            Cell cell = (Cell) cursor.next();
            if (!cell.marked) {
                cursor.delete();
                return false;
            }
        }
        cursor.delete();
        return true;
    }

    private void refreshSprites() {
        // Recomputes each cell's corner and centre from the layout and origin, so a new origin
        // moves cells, hit boxes and ball sprites together.
        Cursor cursor = cells.iterator();
        while (cursor.hasNext()) {
            Cell cell = (Cell) cursor.next();
            cell.originX = (cell.column * columnWidth) + offsetX + originX;
            cell.originY = (cell.row * rowHeight) + offsetY + originY;
            cell.centerX = cell.originX + (columnWidth / 2);
            cell.centerY = cell.originY + (rowHeight / 2);
            if (cell.sprite != null) {
                host.placeSprite(cell.sprite, cell.originX + numberInsetX, cell.originY + numberInsetY);
                host.setSpriteVisible(cell.sprite, visible);
            }
        }
        cursor.delete();
    }

    /** True when the column letter followed by the row digit occurs in the configured pattern. */
    private boolean matchesPattern(char digit, char letter) {
        if (matchPattern == null) return false;

        // The key is letter then digit, so column n and row 2 search for "n2"; any occurrence in
        // the pattern counts.
        TextBuilder builder = TextBuilder.obtain();
        builder.appendChar(letter);
        builder.appendChar(digit);
        ResourceStream search = builder.build();

    boolean match = matchPattern.indexOf(search) >= 0;
        search.delete();

        return match;
    }

    private final char rowDigit(int i) {
        // Rows 0..4 become '0'..'4'; anything else gives '-', which matches no cell code.
        if (i < 0 || i >= 5) return '-';
        return (char)(i + 48); // '0' + i
    }

    /**
     * Columns 0..4 become lowercase b, i, n, g, o, the same letters used in patterns and call
     * strings.
     */
    private final char letterFor(int i) {
    int c;
    switch (i) {
      default: c = '-'; break;
      case 0 : c = 'b'; break;
      case 1 : c = 'i'; break;
      case 2 : c = 'n'; break;
      case 3 : c = 'g'; break;
      case 4 : c = 'o'; break;
    }
    return (char)c;
    }

    private final int digitValue(char c) {
    // Only '0'..'4' are valid rows; any other character gives -1, which ends call decoding.
    if (c < 48 || c >= 53) return -1;
    return c - 48;
    }

    /**
     * Inverse of letterFor; uppercase letters give -1, so stepLineText lowers them first.
     */
    private final int letterIndex(char c) {
    int i;
    switch (c) {
      default : i = -1; break;
      case 'b': i = 0; break;
      case 'i': i = 1; break;
      case 'n': i = 2; break;
      case 'g': i = 3; break;
      case 'o': i = 4; break;
    }
    return i;
    }

    /** Loads the five column marker bands and creates hidden call sprites. */
    private void loadMarkers(PooledShape shape) {
        // Old marker sprites and the call source are released before 25 slots are reserved.
        clearCallSprites();
        markerCells.resize(25);
        drawnCells.resize(25);
        // Column c reads its node from slotAd..slotAh in order and makes five hidden sprites, one
        // per row; a missing node leaves the column without markers and a failed create leaves the
        // rest of it empty.
        for (int column = 0; column < 5; column++) {
            SceneNode sceneNode = null;
            switch (column) {
              case 0: sceneNode = shape.slotAd; break;
              case 1: sceneNode = shape.slotAe; break;
              case 2: sceneNode = shape.slotAf; break;
              case 3: sceneNode = shape.slotAg; break;
              case 4: sceneNode = shape.slotAh; break;
            }
            if (sceneNode == null) continue;
            for (int row = 0; row < 5; row++) {
                Sprite sprite = host.createSprite(sceneNode);
                if (sprite == null) break;
        sprite.setVisible(false);
        markerCells.set(row + (column * 5), sprite);
            }
        }

    ballOffsetX = shape.valueAa;
    ballOffsetY = shape.valueAb;
    if (shape.slotAi != null) {
      // The call source must resolve to an indexed list; anything else stops the layout with an
      // exception naming the slot.
      Node resolved = shape.slotAi.resolve();
      if (!(resolved instanceof IndexedNode)) {
        throw new RuntimeException(new StringBuffer(messageTable[2]).append(shape.slotAi).toString());
      }
      callSource = (IndexedNode) resolved;
    }
    }

    /** Releases the marker sprites and the call source. */
    private void clearCallSprites() {
        // Each marker goes back to the host, both index arrays are cleared and the call source is
        // deleted.
        Cursor cursor = markerCells.iterator();
        while (cursor.hasNext()) {
            Sprite sprite = (Sprite) cursor.next();
            host.releaseSprite(sprite);
        }
        cursor.delete();
        markerCells.clear();
        drawnCells.clear();
        if (callSource != null) {
            callSource.delete();
            callSource = null;
        }
    }

    public void showCallAt(int index) {
        if (currentCall != null) {
            currentCall.delete();
            currentCall = null;
        }
        if (callSource != null) {
            // The index wraps by the list size, so index 7 with five calls picks entry 2.
            currentCall = ((ResourceStream) callSource.get(index % callSource.size())).copy();
        }
        // Rebuilding runs even without a call source, so the standard patterns stay active.
        rebuildCallSprites();
    }

    // ---- Called numbers ----------------------------------------

    /** Rebuilds the active calls and places the marker sprites of the current call. */
    private void rebuildCallSprites() {
        // Starts from the thirteen standard patterns, then adds a copy of the current call so it
        // can be scored too.
        resetCalls();
    for (int i = 0; i < bingoLabels.length; i++) {
      activeCalls.add(bingoLabels[i].copy());
    }
    if (currentCall != null) {
      activeCalls.add(currentCall.copy());
      drawnCells.clear();
      // Decoding skips the type character and reads letter-digit pairs; "n2" gives column 2, row
      // 2, spot 12. A bad pair ends decoding, while a spot without a sprite is passed over.
      int p = 1;
      while (p + 1 < currentCall.length()) {
        int columnIndex = letterIndex(currentCall.charAt(p));
        if (columnIndex < 0) break;
        int digit = digitValue(currentCall.charAt(p + 1));
        if (digit < 0 || digit >= 5) break;
        p += 2;
        int spot = digit + (columnIndex * 5);
        if (spot < 0 || spot >= markerCells.length()) break;
        Sprite sprite = (Sprite)markerCells.get(spot);
        if (sprite == null) continue;
        int offset = columnIndex * columnWidth;
        int lift = digit * rowHeight;
        sprite.setPosition((offset + offsetX) + originX + ballOffsetX,
                lift + offsetY + originY + ballOffsetY);
        sprite.setSize(sprite.width(), rowHeight);
        // Each marker shows only its own row's band of the column image; row 2 takes the slice
        // starting 2*rowHeight down.
        sprite.setRegion(0, lift, sprite.width(), rowHeight);
        drawnCells.set(spot, sprite);
      }
    }
        refreshCallSprites();
    }

    /** Clears the active calls and the drawn marker sprites. */
    private void resetCalls() {
        // Drawn markers are forgotten and then hidden by the refresh.
        activeCalls.clearAll();
        drawnCells.clear();
        refreshCallSprites();
    }

    public void removeCall(ResourceStream call) {
        // Removes and deletes each active call equal to the argument, not only the first.
        Cursor cursor = activeCalls.iterator();
        while (cursor.hasNext()) {
            ResourceStream test = (ResourceStream) cursor.next();
            if (test.equals(call)) {
                cursor.remove();
                test.delete();
            }
        }
        cursor.delete();
    }

    /** Returns true only when all card cells in the call have been marked. */
    public boolean isCallComplete(ResourceStream call) {
        // Walks the call's cells until decoding fails; a call with no decodable cell counts as
        // complete.
        int index = 0;
        boolean complete = true;
        while (true) {
            Cell cell = cellForCallPart(call, index);
            if (cell == null) break;
            if (!cell.marked) {
                complete = false;
                break;
            }
            index++;
        }
        return complete;
    }

    /** Returns the first active call that is complete and allowed by the host. */
    private ResourceStream nextPlayableCall() {
        // Taking the call out of activeCalls means each finished pattern scores once until the
        // calls are rebuilt; processCall calls this until it returns null.
        ResourceStream found = null;
        Cursor cursor = activeCalls.iterator();
        while (cursor.hasNext()) {
            ResourceStream call = (ResourceStream) cursor.next();
            int type = callType(call);
            if (type == -1) continue;
            if (!isCallComplete(call)) continue;
            // A full-card win needs the host's approval and is committed before it is returned; a
            // refused one stays active for a later click.
            if (type == KIND_FULL) {
                if (!host.canCall(this, call)) continue;
                host.commitCall(this, call);
            }
            cursor.remove();
            found = call;
            break;
        }
        cursor.delete();
        return found;
    }

    private int callType(ResourceStream call) {
        // The type is the first character minus '0', so "0b0b1b2b3b4" is KIND_COLUMN and "3..." is
        // KIND_FULL; null or empty gives -1.
        if (call == null) return -1;
        if (call.length() <= 0) return -1;
        return call.charAt(0) - 48;
    }

    /** Decodes the call string and returns the card cell it addresses. */
    private Cell cellForCallPart(ResourceStream call, int index) {
        // Part n sits at characters 2n+1 and 2n+2: in "1b2i2n2g2o2" part 1 is "i2", column 1 row
        // 2, cell 7. A malformed part or an index past the end gives null, which callers read as
        // the end of the call.
        Cell found = null;
        if (call != null && index >= 0) {
            int pos = (index * 2) + 1;
            if (pos + 1 < call.length()) {
                int col = letterIndex(call.charAt(pos));
                if (col >= 0) {
                    int row = digitValue(call.charAt(pos + 1));
                    if (row >= 0 && row < 5) {
                        int position = row + (col * 5);
                        if (position >= 0 && position < cells.size()) {
                            found = (Cell) cells.get(position);
                        }
                    }
                }
            }
        }
        return found;
    }

    /** Hides all marker sprites, then places the drawn ones and shows them when the card is visible. */
    private void refreshCallSprites() {
        // Hiding every marker first stops markers of an earlier call from lingering.
        Cursor cursor = markerCells.iterator();
        while (cursor.hasNext()) {
            ((Sprite) cursor.next()).setVisible(false);
        }
        cursor.delete();
        for (int spot = 0; spot < drawnCells.length(); spot++) {
            Sprite sprite = (Sprite) drawnCells.get(spot);
            if (sprite == null) continue;
            // Column is spot / 5 and row spot % 5, so spot 12 is column 2, row 2; markers are
            // shown only while the card is visible.
            sprite.setPosition((spot / 5 * columnWidth + offsetX) + originX + ballOffsetX,
                    spot % 5 * rowHeight + offsetY + originY + ballOffsetY);
            sprite.setVisible(visible);
        }
    }

    // ---- Interaction model -------------------------------------

    /** Receives the current pointer location from the host. */
    public void setPointer(int x, int y) {
        // animateStamp reads the new position on the next tick.
        if (pointerX != x || pointerY != y) {
            pointerX = x;
            pointerY = y;
            positionDirty = true;
        }
    }

    /** Processes a click and routes it to the correct cell. */
    public boolean handleClick(int x, int y) {
        // Clicks are ignored until the host is ready; outside the card surface they are not
        // handled, and inside it the click counts as handled even when it hits no cell.
        if (!host.isReady()) return false;
        boolean handled = false;

        if (cardSprite != null) {
            Rect rect = cardSprite.getBounds();
            if ( (x < rect.x) || (y < rect.y)
                || (x >= rect.x + rect.width) || (y >= rect.y + rect.height)) return false;
            handled = true;
        }
        // Only unmarked cells can be dabbed; a click on a marked cell or between cells ends here.
        Cell cell = findCellAt(x, y, false);

        if (cell != null) {
            boolean matched = false;
            int points = 0;
            int pieceX = -1, pieceY = -1;
            int px = 0, py = 0;
            boolean useMultiplier = true;
            int type = 0;
            int slotId = cell.number;

            // A busy slot for the number means a live marker: the cell is marked, the marker taken
            // and returned and the slot reset; a count marker scores its frame count without the
            // multiplier, other types score dabPoints.
            if (host.isSlotBusy(slotId)) {
                matched = true; markCell(cell);
                PooledEffect effect = host.takeMarker(slotId);
                if (effect != null) {
                    pieceX = effect.getX();
                    pieceY = effect.getY();
                    if (effect.getType() == PooledEffect.TYPE_COUNT) {
                        points = effect.getFrameCount();
                        useMultiplier = false;
                    } else {
                        points = dabPoints;
                    }
                    px = effect.getX();
                    // Score text appears 20 pixels above the marker.
                    py = effect.getY() - 20;
                    type = effect.getType();
                }
                host.returnMarker(slotId, effect);
                host.setSlotPosition(slotId, 0, 0);
            } else {
                // Without a busy slot the host can still hold a marker for the number; if so the
                // cell is marked for dabPointsAlt and the slot cleared.
                PooledEffect effect = host.peekMarker(slotId);
                if (effect != null) {
                    matched = true; markCell(cell);
                    points = dabPointsAlt;
                    px = effect.getX();
                    py = effect.getY() - 20;
                    type = effect.getType();
                    pieceX = effect.getX();
                    pieceY = effect.getY();
                    host.returnMarker(slotId, effect);
                    host.clearSlot(slotId);
                    host.placeMarker(effect, 0, 0);
                }
            }
            if (matched) {
        host.playSound(activeMark);
            } else {
        host.releaseSlot(slotId);
        host.playSound(idleMark);
            }
            if (points > 0) {
                // Example: dabPoints 50 with multiplier 3 gives 150 points and text made of the
                // prefix and 3; a multiplier of 1 or less leaves points and text unchanged.
                int mult = host.getMultiplier();
                if (!useMultiplier) mult = 1;
                TextBuilder builder = TextBuilder.obtain();
                if (mult > 1 && multiplierPrefix != null) {
                    builder.append(multiplierPrefix);
                    builder.appendInt(mult);
                }
                if (mult > 1) points *= mult;
                if (type != PooledEffect.TYPE_INSTANT) {
                    ResourceStream sprite = null;
                    switch (type) {
                        default: sprite = null; break;
                        case PooledEffect.TYPE_SEQUENCE : sprite = sequenceSprite; break;
                        case PooledEffect.TYPE_TIMED : sprite = timedSprite; break;
                        case PooledEffect.TYPE_SHAPE : sprite = shapeSprite; break;
                        case PooledEffect.TYPE_RANGE : sprite = rangeSprite; break;
                        case PooledEffect.TYPE_LAYER : sprite = layerSprite; break;
                        case PooledEffect.TYPE_INDEX : sprite = indexSprite; break;
                        case PooledEffect.TYPE_COUNT : sprite = countSprite; break;
                    }
                    if (sprite != null) {
                        // The separator is added only between a multiplier prefix and a type
                        // label.
                        if (builder.length() > 0) {
              builder.appendText(messageTable[3]);
                        }
                        builder.append(sprite);
                    }
                }

                ResourceStream scoreText = builder.build();
                // A plain score is shown when no text was built, a labelled one otherwise; the
                // built text is deleted afterwards.
                if (scoreText.length() == 0) {
                    host.showScore(points, px, py);
                } else {
                    host.showScoreText(points, scoreText, px, py);
                }
                scoreText.delete();
            }
            // A dab checks every pattern; a miss stops playback and flushes queued sounds.
            if (matched) {
                processCall(pieceX, pieceY);
            } else {
        host.stopPlayback();
        host.flushSounds();
            }
            handled = true;
        }

        return handled;
    }

    /** Finds the first unmarked cell that the given marker applies to. */
    public Cell findCellFor(PooledEffect effect) {
        // Plain markers match no cell. Range and shape markers take the first unmarked cell whose
        // slot is not busy, range ones only within their range; other markers need a cell whose
        // number equals the marker index.
        if (effect.getType() == PooledEffect.TYPE_MARKER) return null;
    boolean wild = effect.getType() == PooledEffect.TYPE_RANGE || effect.getType() == PooledEffect.TYPE_SHAPE;
        Cell found = null;

        Cursor cursor = cells.iterator();
        while (cursor.hasNext()) {
            Cell cell = (Cell) cursor.next();
            if (cell.marked) continue;
            boolean matches = host.isSlotBusy(cell.number);
            if (wild) {
                if (matches) continue;
                if (effect.getType() == PooledEffect.TYPE_RANGE) {
                    if (!effect.isInRange(cell.number)) continue;
                    found = cell;
                    break;
                }
                if (effect.getType() == PooledEffect.TYPE_SHAPE) {
                    found = cell;
                    break;
                }
            } else {
                if (effect.getIndex() != cell.number) continue;
                found = cell;
                break;
            }
        }
        cursor.delete();
        return found;
    }

    // ---- Card stamp sprites -------------------------------------

    /** Loads per-column stamp widths and creates the spare stamp sprites. */
    private void loadSequenceLayout(PooledShape shape) {
        // Old stamps are freed and both trackers replaced; while they are null animateStamp does
        // nothing.
        clearSequence();

    shownSprites = ReferenceTracker.create();
    spareSprites = ReferenceTracker.create();
        if (shape.slotAj != null) {
            // Five spare stamps, one per column; a failed create stops the layout with an
            // exception naming the slot.
            for (int i = 0; i < 5; i++) {
                Sprite sprite = host.createSprite(shape.slotAj);
                if (sprite == null) {
                    throw new RuntimeException(new StringBuffer(messageTable[1]).append(shape.slotAj).toString());
                }
        sprite.setVisible(false);
        spareSprites.add(sprite);
            }
        }
    sequenceOffsetX = shape.valueAc;
    sequenceOffsetY = shape.valueAd;
    // Running sums of the five column widths: widths 30, 40, 40, 40, 30 give 0, 30, 70, 110, 150,
    // 180.
    stageOffsets[0] = 0;
    stageOffsets[1] = stageOffsets[0] + shape.valueAe;
    stageOffsets[2] = stageOffsets[1] + shape.valueAf;
    stageOffsets[3] = stageOffsets[2] + shape.valueAg;
    stageOffsets[4] = stageOffsets[3] + shape.valueAh;
    stageOffsets[5] = stageOffsets[4] + shape.valueAi;
    }

    private void clearSequence() {
        // Shown stamps are detached from their cells before spares go back to the host; both
        // trackers are then deleted and set to null.
        if (shownSprites != null) {
            Cursor cursor = shownSprites.iterator();
            while (cursor.hasNext()) {
                freeSprite((Sprite) cursor.next());
            }
            cursor.delete();
            shownSprites.clear();
            shownSprites.delete();
            shownSprites = null;
        }
        if (spareSprites != null) {
            Cursor cursor = spareSprites.iterator();
            while (cursor.hasNext()) {
                Sprite sprite = (Sprite) cursor.next();
                host.releaseSprite(sprite);
            }
            cursor.delete();
            spareSprites.clear();
            spareSprites.delete();
            spareSprites = null;
        }
    }

    /** Returns a transient stamp sprite to the reusable pool. */
    private void recycleSprite(Sprite sprite) {
        // Only a sprite taken out of shownSprites is added to the spares, so a spare that is
        // recycled again is just hidden.
        if (sprite == null) return;

    sprite.setVisible(false);
        if (shownSprites.remove(sprite)) {
            spareSprites.add(sprite);
        }

    }

    /** Updates active stamp fading and moves the newest stamp under the pointer. */
    private void animateStamp(int ms) {
        if (shownSprites == null) return;
        if (spareSprites == null) return;

        // The hovered unmarked cell gets a spare stamp if it has none; when no spare is left it
        // gets none.
        Cell target = findCellAt(pointerX, pointerY, false);

        if (target != null) {
            if (target.overlay == null) {
                if (!spareSprites.isEmpty()) {
                    target.overlay = (Sprite) spareSprites.removeFirst();
          shownSprites.add(target.overlay);

                    // Column c uses the span stageOffsets[c] to stageOffsets[c+1] both as source
                    // region and on screen, and rows stack by the stamp's own height; with offsets
                    // 0, 30, 70, column 1 is 40 wide and starts 30 in.
                    int left = stageOffsets[target.column];
                    int right = stageOffsets[target.column + 1];
                    int w = right - left;
                    int x = originX + sequenceOffsetX + left;
                    int h = target.overlay.height();
                    int y = originY + sequenceOffsetY + (h * target.row);

                    target.overlay.setPosition(x, y);
                    target.overlay.setRegion(left, 0, w, h);
                    target.overlay.setSize(w, h);
                    // A new stamp starts fully transparent and fades in.
                    target.overlay.setTint(0.0f, 1.0f);
                    target.overlay.setVisible(true);

                    target.alpha = 0.0f;
                }
            }
        }

        // Alpha rises at 5 per second on the hovered cell, reaching 1 in 200 ms, and falls at 2
        // per second elsewhere, so a stamp left at full alpha is freed after 500 ms; the tint uses
        // 40% of alpha.
        float delta = (float) ms / 1000.0f;
        Cursor cursor = shownSprites.iterator();
        while (cursor.hasNext()) {
            Sprite sprite = (Sprite) cursor.next();
            // A stamp no longer attached to any cell goes straight back to the spares.
            Cell cell = findCellBySprite(sprite);
            if (cell == null) {
                recycleSprite(sprite);
                continue;
            }
            if (cell == target) {
                cell.alpha += delta * 5.0f;
                if (cell.alpha > 1.0f)
                    cell.alpha = 1.0f;
            } else {
                cell.alpha -= delta * 2.0f;
                if (cell.alpha < 0.0f) {
                    freeSprite(sprite);
                    continue;
                }
            }
            sprite.setTint(cell.alpha * 0.4f, 1.0f);
        }
        cursor.delete();
    }

    /** Resolves all currently playable bingo patterns into a single presentation pass. */
    private void processCall(int x, int y) {
        // Every finished active pattern is gathered first, so one dab that completes several lines
        // is scored as a combination.
        ReferenceTracker selected = ReferenceTracker.create();
        while (true) {
            ResourceStream call = nextPlayableCall();
            if (call == null) break;
            if (callType(call) != -1) {
        selected.add(call);
            } else {
        call.delete();
        break;
            }
        }
        // Full-card wins come first; lines are presented only when no full win was, so their
        // second argument is true here.
        boolean handled = completeFull(selected, true, x, y);

        if (!handled) {
            handled |= completeLines(selected, !handled, x, y);
        }
        // Calls that neither handler took are cleared with the temporary tracker.
        selected.clearAll();
        selected.delete();
    }

    /**
     * Presents line patterns, optionally queueing the completed calls for sequence playback.
     */
    private boolean completeLines(ReferenceTracker calls, boolean first, int x, int y) {
        int count = 0;
        int px = 0, py = 0;
        int cellCount = 0;

        // With first set, the line calls' cell codes are joined into one string for the sequence
        // animation.
        if (first) {
            beginBuilder();
        }
        Cursor cursor = calls.iterator();
        while (cursor.hasNext()) {
            ResourceStream call = (ResourceStream) cursor.next();
            int type = callType(call);
            // Only column, row and diagonal calls count; each adds its cells to the centre sums
            // and is then removed and deleted.
            if (type != KIND_ROW && type != KIND_COLUMN && type != KIND_DIAGONAL) continue;
            if (first) {
                appendCallPart(call);
            }
            count++;
            int index = 0;
            while (true) {
                Cell cell = cellForCallPart(call, index);
                if (cell == null) break;
                px += cell.centerX;
                py += cell.centerY;
                cellCount++;
                index++;
            }
            cursor.remove();
            call.delete();
        }
        cursor.delete();
        if (first) {
            endBuilder();
        }
        if (count == 0) return false;

        int ex, ey;
        // The effect sits at the fixed point when centerOffsetX is non-negative, else at the mean
        // of all winning cells; two lines give ten cell centres divided by 10.
        if (centerOffsetX >= 0) {
            ex = originX + centerOffsetX;
            ey = originY + centerOffsetY;
        } else {
            ex = px / cellCount;
            ey = py / cellCount;
        }
        int soundAlt = 0;
        ResourceStream cue = null;
        // The number of lines won at once picks the reward: 2, 3 and 4 have their own points,
        // sprite and cue, while 1 and 5 or more use the single-line set.
        switch (count) {
            case 2: {
                queueEffect(ex, ey, pairPoints, pairSprite);
                soundAlt = pairSoundAlt;
                cue = pairCue;
                break;
            }
            case 3: {
                queueEffect(ex, ey, threePoints, threeSprite);
                soundAlt = threeSoundAlt;
                cue = threeCue;
                break;
            }
            case 4: {
                queueEffect(ex, ey, fourPoints, fourSprite);
                soundAlt = fourSoundAlt;
                cue = fourCue;
                break;
            }
            default: {
                queueEffect(ex, ey, linePoints, lineSprite);
                soundAlt = lineSoundAltId;
                cue = lineCue;
                break;
            }
        }
        // The alternate effect plays at the click position, the cue sound follows, then the
        // typewriter starts and the host places the win effect.
        if (soundAlt > 0) {
            host.playEffect(soundAlt, 100, 100, 0, x, y);
        }
    host.playSound(cue);
        beginLinePlay();
    host.positionEffect(ex, ey);
        return true;
    }

    /**
     * Presents full-card patterns, consuming each completed call after queueing it.
     */
    private boolean completeFull(ReferenceTracker calls, boolean first, int x, int y) {
        boolean done = false;
        Cursor cursor = calls.iterator();
        while (cursor.hasNext()) {
            ResourceStream call = (ResourceStream) cursor.next();
            // Each full call is queued for the sequence and announced, then scored at the fixed
            // point or at its cells' mean, which for all 25 cells is the centre of the middle
            // cell.
            if (callType(call) != KIND_FULL) continue;
            if (first) {
        appendCall(call);
        host.announceCall(this, call);
            }
            int px = 0, py = 0;
            int count = 0;
            while (true) {
                Cell cell = cellForCallPart(call, count);
                if (cell == null) break;
                px += cell.centerX;
                py += cell.centerY;
                count++;
            }
            int ex, ey;
            if (centerOffsetX >= 0) {
                ex = originX + centerOffsetX;
                ey = originY + centerOffsetY;
            } else {
                ex = px / count;
                ey = py / count;
            }
            queueEffect(ex, ey, fullPoints, fullSprite);
            if (fullSoundAlt > 0) {
                host.playEffect(fullSoundAlt, 100, 100, 0, x, y);
            }
      host.playSound(fullCue);
            done = true;
      // Full wins also start the line typewriter before the host places the full-card effect.
      beginLinePlay();
      host.positionFullEffect(ex, ey);
            cursor.remove();
            call.delete();
        }
        cursor.delete();
        return done;
    }

    /**
     * Presents corner patterns, consuming each completed call after audio and queueing.
     */
    private boolean completeCorners(ReferenceTracker calls, int x, int y) {
        boolean done = false;
        Cursor cursor = calls.iterator();
        while (cursor.hasNext()) {
            ResourceStream call = (ResourceStream) cursor.next();
            if (callType(call) != 4) continue;
            int px = 0, py = 0;
            int count = 0;
            while (true) {
                Cell cell = cellForCallPart(call, count);
                if (cell == null) break;
                px += cell.centerX;
                py += cell.centerY;
                count++;
            }
            int ex, ey;
            if (centerOffsetX >= 0) {
                ex = originX + centerOffsetX;
                ey = originY + centerOffsetY;
            } else {
                ex = px / count;
                ey = py / count;
            }
            queueEffect(ex, ey, cornersPoints, cornersSprite);
            if (cornersSoundAlt > 0) {
                host.playEffect(cornersSoundAlt, 100, 100, 0, x, y);
            }
      host.playSound(cornersCue);
            done = true;
            cursor.remove();
            call.delete();
        }
        cursor.delete();
        return done;
    }

    /** Queues a score effect so that effects are shown one at a time. */
    private void queueEffect(int x, int y, int points, ResourceStream text) {
        // Zero or negative points queue nothing; the text is copied so the effect owns it, and
        // stepEffects deletes the effect after showing it.
        if (points <= 0) return;

        Effect effect = Effect.obtain();
    effect.x = x;
    effect.y = y;
    effect.points = points;
        if (text != null) {
            effect.text = text.copy();
        }
        effectQueue.add(effect);
    }

    /** Displays the next queued effect once the previous one has had its time. */
    public void stepEffects(int ms) {
        // Example: after a show the cooldown is 1000; with 16 ms ticks it reaches 8 after 62 ticks
        // and -8 on the 63rd, is reset to 0, and the next effect appears then; leftover time is
        // not carried over.
        if (effectCooldown > 0) {
            effectCooldown -= ms;
            if (effectCooldown > 0) return;
            effectCooldown = 0;
        }
        if (effectQueue.isEmpty()) return;

        // The cooldown starts only when an effect is shown, so after a quiet spell the next effect
        // appears at once.
        effectCooldown = 1000;
        Effect effect = (Effect) effectQueue.removeFirst();
        if (effect.text != null) {
            host.showScoreText(effect.points, effect.text, effect.x, effect.y);
        } else {
            host.showScore(effect.points, effect.x, effect.y);
        }
        effect.delete();
    }

    // ---- Line announcement sprites -----------------------------

    /** Loads call-letter strip sprites and their final overlay text. */
    private void loadLineSprites(PooledShape shape) {
        clearLineSprites();
        if (shape.slotAm == null) return;

    // One sprite per column letter is cut from the same strip image, using five shape widths that
    // add up to the source offset.
    lineCells = SlotArray.create();
        lineCells.resize(slotLit.length);
        int offset = 0;
        for (int i = 0; i < lineCells.size(); i++) {
            slotLit[i] = false;
            Sprite sprite = host.createSprite(shape.slotAm);
            if (sprite == null) continue;
            int width = 0;
            switch (i) {
                case 0: width = shape.valueAo; break;
                case 1: width = shape.valueAp; break;
                case 2: width = shape.valueAq; break;
                case 3: width = shape.valueAr; break;
                case 4: width = shape.valueAs; break;
            }
            // Example: widths 20, 20, 30, 20, 20 give source offsets 0, 20, 40, 70, 90, which are
            // also added to valueAm for each slot's X; a zero width releases that sprite and
            // leaves the slot empty.
            if (width > 0) {
                int h = sprite.height();
                slotX[i] = shape.valueAm + offset;
                slotY[i] = shape.valueAn;
                sprite.setSize(width, h);
                sprite.setRegion(offset, 0, width, h);
        sprite.setVisible(false);
        lineCells.set(i, sprite);
                offset += width;
            } else {
                host.releaseSprite(sprite);
            }
        }
        if (shape.slotAk != null) {
            overlayCall = shape.slotAk.copy();
        }
    }

    /** Clears the line-announcement sprites and typewriter state. */
    private void clearLineSprites() {
        // Resetting the stage first makes isLinePlaying false even when no strips were loaded.
        callStage = 0;
        if (lineCells != null) {
            Cursor cursor = lineCells.iterator();
            while (cursor.hasNext()) {
                Sprite sprite = (Sprite) cursor.next();
                if (sprite == null) continue;
                host.releaseSprite(sprite);
            }
            cursor.delete();
            lineCells.clear();
            lineCells.delete();
            lineCells = null;
        }
        if (callText != null) {
            callText.delete();
            callText = null;
        }
        if (overlayCall != null) {
            overlayCall.delete();
            overlayCall = null;
        }
    }

    /** Re-applies visibility for the currently lit line-call letters. */
    private void updateLineSprites() {
        if (lineCells == null) return;
        for (int i = 0; i < lineCells.size(); i++) {
            Sprite sprite = (Sprite) lineCells.get(i);
            if (sprite == null) continue;
            // A strip is shown only when the card is visible and its slot is lit.
            if (visible && slotLit[i]) {
                sprite.setPosition(originX + slotX[i], originY + slotY[i]);
        sprite.setVisible(true);
            } else {
        sprite.setVisible(false);
            }
        }
    }

    /** Starts the call-strip typewriter animation. */
    private void beginLinePlay() {
        // Without strips or overlay text no animation runs, so the card is not made busy by it.
        if (lineCells == null) return;
        if (lineCells.length() == 0) return;
        if (overlayCall == null) return;
        callStage = 1;
        setLineText(overlayCall);
    }

    private void advanceLine(int ms) {
        switch (callStage) {
            default: break;
            case 0: break;
            case 1: {
                // When the text is used up or invalid the stage returns to idle.
                if (!stepLineText(ms)) {
                    clearLineText();
                    callStage = 0;
                }
                break;
            }
        }
    }

    /** Initialises the typewriter reveal for a new call-letter string. */
    private void setLineText(ResourceStream text) {
        clearLineText();
        if (text == null) return;
        if (callText != null) callText.delete();
        callText = text.copy();
        textIndex = 0;
        textCredit = 0;
    }

    /** Stops and clears the active typewriter animation. */
    private void clearLineText() {
        if (callText != null) {
            callText.delete();
            callText = null;
        }
    }

    /** Advances the typewriter reveal by elapsed time. */
    private boolean stepLineText(int ms) {
        // The text is pairs of a delay code and a column letter: digit d waits d*100 ms and '.'
        // waits nothing; an uppercase letter lights that column's strip and lowercase turns it
        // off, so "0B2I" lights B at once and I 200 ms later.
        if (callText == null) return false;

        int changed = 0;
        // Unspent time carries over, so one long tick can apply several pairs.
        textCredit += ms;
        while (textIndex + 1 < callText.length()) {
            char c = callText.charAt(textIndex);

            int cost = -1;
            if (c >= '0' && c <= '9') {
                cost = (c - '0') + 1;
            } else if (c == '.') {
                cost = 0;
            }
            // Any other code, an unknown letter or the end of the text finishes the animation,
            // clears the text and returns false.
            if (cost < 0 || cost >= thresholds.length) break;

            int need = thresholds[cost];
            if (textCredit < need) {
                // Strips are refreshed only if a pair changed them; returning true keeps the stage
                // running.
                if (changed != 0) updateLineSprites();
                return true;
            }
            textCredit -= need;

            char lit = callText.charAt(textIndex + 1);
            boolean upperCase = Character.isUpperCase(lit);
            int index = letterIndex(Character.toLowerCase(lit));
            if (index < 0 || index >= lineCells.size()) break;

            if (slotLit[index] != upperCase) {
                slotLit[index] = upperCase;
                changed = 1;
            }

            textIndex += 2;
        }
    clearLineText();
        updateLineSprites();
        return false;
    }

    /** True while the typewriter animation is still running. */
    private boolean isLinePlaying() {
        return callStage != 0;
    }

    // ---- Call-sequence animation sprites -----------------------

    /** Loads the 5x5 stencil sprites for the call-sequence animation. */
    private void loadSequenceSprites(PooledShape shape) {
        clearSequenceSprites();
        if (shape.slotAl == null) return;

    // Stencil grid start and spacing; the stencil image is cut into vertical slices
    // sequenceSpacing wide, one per column.
    sequenceStartX = shape.valueAj;
    sequenceStartY = shape.valueAk;
    sequenceSpacing = shape.valueAl;

        // 25 hidden stencils, five per column and all showing that column's slice; a failed create
        // ends that column.
        this.cardCells.resize(25);
        for (int column = 0; column < 5; column++) {
            for (int row = 0; row < 5; row++) {
                Sprite sprite = host.createSprite(shape.slotAl);
                if (sprite == null) break;
        int width = sprite.width();
        width /= 5;
                int h = sprite.height();
        sprite.setSize(sequenceSpacing, h);
        sprite.setRegion(column * sequenceSpacing, 0, sequenceSpacing, h);
        sprite.setVisible(false);
        cardCells.set(row + (column * 5), sprite);
            }
        }
    // Reloading stencils returns the sequence to idle.
    phase = 0;
    }

    /** Clears the call-sequence sprites and queued-call state. */
    private void clearSequenceSprites() {
        // Drops the animating call, any partly built string and all queued calls, releases the
        // stencils and sets the phase to idle.
        clearActiveSequence();
        if (builder != null) {
            builder.delete();
            builder = null;
        }
    queuedCalls.clearAll();
    Cursor cursor = this.cardCells.iterator();
        while (cursor.hasNext()) {
            Sprite sprite = (Sprite) cursor.next();
            host.releaseSprite(sprite);
        }
        cursor.delete();
    this.cardCells.clear();
    phase = 0;
    }

    private void beginBuilder() {
        // Any unfinished string is discarded before a new one starts.
        if (builder != null) builder.delete();
        builder = TextBuilder.obtain();
    }

    private void appendCallPart(ResourceStream call) {
        // Drops the type character, so "0b0b1b2b3b4" adds "b0b1b2b3b4"; calls shorter than three
        // characters hold no cell and add nothing.
        if (builder == null) return;
        if (call == null) return;
        if (call.length() < 3) return;
        ResourceStream part = call.substringFrom(1);
        builder.append(part);
        part.delete();
    }

    private void endBuilder() {
        // An empty builder is kept for the next use; a non-empty one becomes a queued call owned
        // by queuedCalls.
        if (builder == null) return;
        if (builder.length() == 0) return;

        queuedCalls.add(builder.build());
    builder = null;
    }

    /** Queues a single completed call for the sequence route. */
    public void appendCall(ResourceStream call) {
        beginBuilder();
        appendCallPart(call);
        endBuilder();
    }

    /** Advances the call-sequence state once per frame. */
    private void updateSequence(int ms) {
        // More waiting calls speed the animation up: 25 ms per cell instead of 60, and a 250 ms
        // hold instead of 500.
        boolean fast = !queuedCalls.isEmpty();
        switch (phase) {
            // Idle: take the next call and reveal it from nothing, since sequenceEnd is reset to 0
            // here.
            case 0: {
                if (queuedCalls.isEmpty()) break;
                if (!startSequence()) break;
                phase = 1;
                phaseTimer = 0;
                sequenceIndex = 0;
                sequenceEnd = 0;
                refreshSequenceSprites();
                break;
            }
            // Reveal: one more cell per interval; a five-cell line takes 5 * 60 = 300 ms at normal
            // speed.
            case 1: {
                int interval = fast ? 25 : 60;
                phaseTimer += ms;
                while (phaseTimer >= interval) {
                    phaseTimer -= interval;
                    sequenceEnd++;
                    if (sequenceEnd >= sequenceLength()) {
                        phase = 2;
                        phaseTimer = 0;
                        break;
                    }
                }
                refreshSequenceSprites();
                break;
            }
            // Hold: time keeps adding while the host is paused, but the phase cannot move on until
            // it is unpaused.
            case 2: {
                int hold = fast ? 250 : 500;
                phaseTimer += ms;
                if (host.isPaused()) break;
                if (phaseTimer < hold) break;
                phase = 3;
                phaseTimer = 0;
                break;
            }
            // Hide: cells vanish from the front one per interval; after the last the call is
            // dropped and the phase goes idle, picking up the next call on a later tick.
            case 3: {
                int interval = fast ? 25 : 60;
                phaseTimer += ms;
                while (phaseTimer >= interval) {
                    phaseTimer -= interval;
                    sequenceIndex++;
                    if (sequenceIndex >= sequenceLength()) {
                        clearActiveSequence();
                        phase = 0;
                        break;
                    }
                }
                refreshSequenceSprites();
                break;
            }
        }
    }

    /** Finishes the currently displayed call so the next queued call can be shown. */
    private void clearActiveSequence() {
        if (activeSequence != null) {
            activeSequence.delete();
            activeSequence = null;
        }
        refreshSequenceSprites();
    }

    private boolean startSequence() {
        // The taken call is owned by activeSequence and deleted by clearActiveSequence.
        clearActiveSequence();
        if (queuedCalls.isEmpty()) return false;

        activeSequence = (ResourceStream)queuedCalls.removeFirst();
    sequenceIndex = 0;
    sequenceEnd = sequenceLength();
        return true;
    }

    private int sequenceLength() {
        if (activeSequence == null) return 0;
        // Two characters per cell, so "b0b1b2b3b4" has 5.
        int len = activeSequence.length();
        len /= 2;
        return len;
    }

    /** Applies the active sequence range to the visible 5x5 stencil cells. */
    private void refreshSequenceSprites() {
        // All stencils are hidden, then the pairs from sequenceIndex up to sequenceEnd are shown;
        // nothing is shown while the card is hidden.
        Cursor cursor = cardCells.iterator();
        while (cursor.hasNext()) {
            Sprite sprite = (Sprite) cursor.next();
            sprite.setVisible(false);
        }
        cursor.delete();

        if (activeSequence == null || !visible) return;

        int start = sequenceIndex * 2;
        int end = sequenceEnd * 2;
        if (end > activeSequence.length()) end = activeSequence.length();
        for (int i = start; i + 1 < end; ) {
            int col = letterIndex(activeSequence.charAt(i));
            if (col < 0) break;
            int row = digitValue(activeSequence.charAt(i + 1));
            if (row < 0 || row >= 5) break;
            i += 2;
            int index = row + (col * 5);
            if (index < 0 || index >= this.cardCells.length()) break;
            Sprite sprite = (Sprite)this.cardCells.get(index);
            if (sprite == null) continue;
            // Stencils use columnWidth and rowHeight so they line up with the ball grid, shifted
            // by sequenceStartX/Y.
            int px = sequenceStartX + (col * columnWidth) + originX;
            int py = sequenceStartY + (row * rowHeight) + originY;
            sprite.setPosition(px, py);
            sprite.setVisible(true);
        }
    }

    /** True while the call-sequence animation is still running. */
    private boolean isSequencing() {
        return phase != 0;
    }

    // ---- Lifecycle ---------------------------------------------

    public static BingoCard obtain(EffectSpec host) {
        // The host is set only here, so a card is meant to come from obtain before use.
        BingoCard card = (BingoCard) pool.take();
    card.host = host;
        return card;
    }

    public void delete() {
        // Hands the card back to the pool.
        pool.give(this);
    }

    public void reuse() {

        // Creates the containers that other methods walk without null checks and restores
        // defaults: -1 origin and size so refresh leaves the surface unplaced, and 75 balls.
        originX = -1; originY = -1;
    spareCount = 0;
        cardWidth = -1; cardHeight = -1;
    cells = SlotArray.create();
        ballCount = 75;

        offsetX = 0; offsetY = 0;
        columnWidth = 0; rowHeight = 0;
        activeCalls = ReferenceTracker.create();
    markerCells = SlotArray.create();
    drawnCells = SlotArray.create();
        dabPoints = 0;
    dabPointsAlt = 0;
        linePoints = 0; lineSoundAltId = 0;
        fullPoints = 0; fullSoundAlt = 0;
        cornersPoints = 0; cornersSoundAlt = 0;
    effectQueue = ReferenceTracker.create();
        effectCooldown = 0;

    queuedCalls = ReferenceTracker.create();
    cardCells = SlotArray.create();
    }

    public void recycle() {
        // Releases every sprite, deletes the containers made by reuse and drops the host; the card
        // cannot be used again until reuse has run.
        clearBalls();
        clearCard();

        cells.delete();
        cells = null;
        activeCalls.clearAll();
        activeCalls.delete();
        activeCalls = null;
        if (currentCall != null) {
            currentCall.delete();
            currentCall = null;
        }
        markerCells.delete();
        markerCells = null;
        drawnCells.delete();
        drawnCells = null;
        effectQueue.clearAll();
        effectQueue.delete();
        effectQueue = null;
        queuedCalls.delete();
        queuedCalls = null;
        cardCells.delete();
        cardCells = null;
        host = null;
    }

    private static Class loadedClass;

    /** Resolve a class by the string name, raising a linkage error if missing. */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Only a one-character string is changed, by XOR with 0x7D; empty and longer strings pass
     * through as they are.
     */
    private static char[] xorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length < 2) {
            if (c.length == 0) return c;
            c[0] ^= 0x7D;
        }
        return c;
    }

    /**
     * Each character is XORed with one of five constants picked by its position modulo 5, and the
     * result is interned.
     */
    private static String xorString(char[] c) {
        for (int i = 0; i < c.length; i++) {
            switch (i%5) {
                case 0: c[i] ^= 0x27; break;
                case 1: c[i] ^= 0x4C; break;
                case 2: c[i] ^= 0x62; break;
                case 3: c[i] ^= 0x7A; break;
                default: c[i] ^= 0x7D; break;
            }
        }
        return new String(c).intern();
    }
    /**
     * Entry 0 separates parts of ball sprite text, entries 1 and 2 start layout exception
     * messages, and entry 3 joins a multiplier to a type label in score text.
     */
    static private String[] messageTable = {
            "_",
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars(""))};

    public static final boolean verbose = false;
    public static final ResourceStream headerText = ResourceStream.of(xorString(xorChars("")));
    public static final ResourceStream footerText = ResourceStream.of(xorString(xorChars("")));
    /**
     * The thirteen standard patterns in call form: five columns (type 0), five rows (type 1), two
     * diagonals (type 2) and the full card (type 3), each followed by its letter-digit cells.
     */
    private static final ResourceStream[] bingoLabels = {
        ResourceStream.of("0b0b1b2b3b4"),
        ResourceStream.of("0i0i1i2i3i4"),
        ResourceStream.of("0n0n1n2n3n4"),
        ResourceStream.of("0g0g1g2g3g4"),
        ResourceStream.of("0o0o1o2o3o4"),
        ResourceStream.of("1b0i0n0g0o0"),
        ResourceStream.of("1b1i1n1g1o1"),
        ResourceStream.of("1b2i2n2g2o2"),
        ResourceStream.of("1b3i3n3g3o3"),
        ResourceStream.of("1b4i4n4g4o4"),
        ResourceStream.of("2b0i1n2g3o4"),
        ResourceStream.of("2b4i3n2g1o0"),
        ResourceStream.of("3b0b1b2b3b4i0i1i2i3i4n0n1n2n3n4g0g1g2g3g4o0o1o2o3o4"),
    };

    static {
        // The pool is created once, when the class loads.
        pool = new ObjectPool(BingoCard.class);
    }
}
