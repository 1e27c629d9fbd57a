/*
 * Runs one bingo round and answers the callbacks of its card, pieces and popup panel. start seeds
 * the random source, installs this game in EffectManager, fills a bag with 1..ballCount, deals the
 * BingoCard and opens the PanelController. tick drives each frame: it counts toward callDelay,
 * calls a random bag number, and then steps the ball pieces, the fading pieces, the card, the
 * panel and the labels. Calling waits while a popup is open, the card is busy or the round is
 * over.
 */
package app.bingo;

import java.util.Random;
import java.util.Vector;

import app.pool2.CardGrid;
import app.pool2.LayerSpec;
import app.pool2.PooledShape;
import app.ui.text.SpriteSheet;
import neat.codec.NumberBag;
import neat.codec.ResourceStream;
import neat.dump.Node;
import neat.dump.SceneNode;
import neat.system.graphics.renderer.Renderer;
import neat.system.graphics.renderer.Sprite;
import neat.system.graphics.renderer.Surface;

/**
 * The bingo game, loaded from the map: it calls the balls, which run along
 * the ball rail, hosts the card and the tutorial popups, and shows scores
 * and win effects.
 */
public class EffectSpec extends Node {

    /** The ball rail: direction digits and kinds, from (railX, railY). */
    public ResourceStream rail = null;
    public int railX;
    public int railY;
    public int railScale;

    /** The card, its place, the ball pieces and the tutorial popups. */
    public PooledShape card = null;
    public int cardX;
    public int cardY;
    public LayerSpec balls = null;
    public CardGrid tutorial = null;

    /** The number of balls and the time between two calls. */
    public int ballCount;
    public int callDelay;

    /** Where the called ball and the scores are shown. */
    public int callX;
    public int callY;

    private ScoreTimeline timeline = null;
    private Renderer service = null;
    private Random random = new Random();
    private BingoCard bingo = null;
    private PanelController panel = null;
    private PooledEffect[] slots = new PooledEffect[0];
    private Vector finishing = new Vector();
    private NumberBag uncalled = null;
    private PooledEffect lastPiece = null;
    private int current;
    private int callTimer;
    private int score;
    private boolean over;
    private boolean panelOpen;
    private boolean panelsEnabled;
    private int disabledPanels;
    private Sprite callSprite = null;
    private Sprite scoreSprite = null;
    private Sprite winSprite = null;
    private int scoreTimer;
    private int winTimer;

    /**
     * The single timeline is built on the first call made while rail is set, so index only affects
     * that first load; later calls return the same object whatever index they pass.
     */
    public ScoreTimeline getTimeline(int index) {
        if (timeline == null && rail != null) {
            timeline = ScoreTimeline.obtain();
            timeline.setScale(railScale);
            timeline.load(railX, railY, rail, index, 0, 0);
        }
        return timeline;
    }

    /** Starts a round: deals the card, opens the first popup; service draws (null when headless). */
    public void start(Renderer service, long seed) {
        // The renderer is stored first because labelSprite returns null when service is null, so a
        // headless run gets no labels.
        this.service = service;
        // A new Random from the seed repeats the order of calls for the same seed, provided
        // randomIndex is drawn in the same order.
        random = new Random(seed);
        EffectManager.install(this, service, balls == null ? 0 : balls.cellSize);
        // There is one slot per ball number plus an unused index 0, so ball n is at slots[n]: 75
        // balls give a length of 76, with indices 1 to 75.
        slots = new PooledEffect[ballCount + 1];
        uncalled = NumberBag.create();
        for (int n = 1; n <= ballCount; n++) {
            uncalled.add(n);
        }
        callSprite = labelSprite(callX, callY);
        bingo = BingoCard.obtain(this);
        bingo.setOrigin(cardX, cardY);
        bingo.setVisible(true);
        if (card != null) {
            bingo.setLayout(card, BingoCard.MODE_IDLE);
        }
        bingo.reset();
        bingo.showCallAt(0);
        scoreSprite = labelSprite(callX, callY);
        winSprite = labelSprite(callX, callY);
        panel = PanelController.create(this);
        panel.setLevel(tutorial);
        // The field is cleared once the panel holds the tutorial, so the node loop in recycle does
        // not delete it.
        tutorial = null;
        panel.activate();
        panel.setFocused(true);
        panel.onFirstEvent(0, 0, 0);
    }

    public BingoCard getCard() {
        return bingo;
    }

    public PanelController getPanel() {
        return panel;
    }

    public int getScore() {
        return score;
    }

    /**
     * Calls the next ball once the delay has passed and no popup or win is showing;
     * true on the tick that ends the round, at the call after a full card or the last ball.
     */
    public boolean tick(int ms) {
        boolean ends = false;
        // callTimer grows only while no popup is open, the card is idle and the round is on, so
        // time behind a popup does not count.
        if (!panelOpen && !bingo.isBusy() && !over) {
            callTimer += ms;
            if (callTimer >= callDelay) {
                // The timer restarts at 0 and the overshoot is dropped: with 3000 ms and ticks of
                // 1000 and 2100, the call comes at 3100 and the next wait starts from 0.
                callTimer = 0;
                // over and ends flip together, and because the block is skipped once over is set,
                // ends is true on a single tick; over also stops dabbing in press.
                ends = over = uncalled.size() == 0 || bingo.allCellsMarked();
                if (!over) {
                    // The index is drawn from the seeded random, uniform over the current size of
                    // the bag.
                    callBall(uncalled.get(randomIndex(uncalled.size())));
                }
            }
        }
        // Index 0 is never used, so the walk starts at 1; each present piece is ticked, advanced
        // and drawn, in ball-number order.
        for (int n = 1; n < slots.length; n++) {
            if (slots[n] != null) {
                slots[n].tick(ms);
                slots[n].advance(ms);
                slots[n].draw();
            }
        }
        // Walking backwards means remove(i) never shifts an unvisited piece into the current
        // index.
        for (int i = finishing.size() - 1; i >= 0; i--) {
            PooledEffect piece = (PooledEffect) finishing.get(i);
            piece.tick(ms);
            piece.draw();
            if (piece.isFinished()) {
                finishing.remove(i);
                piece.delete();
            }
        }
        bingo.tick(ms);
        panel.update(ms);
        panel.draw();
        // Each timer counts down by ms, and its label hides on the tick the timer reaches 0 or
        // below.
        scoreTimer = hideAfter(scoreSprite, scoreTimer, ms);
        winTimer = hideAfter(winSprite, winTimer, ms);
        return ends;
    }

    /** Calls a ball: its piece runs along the rail and its number is shown. */
    public void callBall(int number) {
        for (int i = 0; i < uncalled.size(); i++) {
            if (uncalled.get(i) == number) {
                uncalled.setAt(i, 1);
            }
        }
        current = number;
        PooledEffect piece = PooledEffect.obtain(this);
        piece.setLayoutIndex(0);
        piece.configure(balls, PooledEffect.TYPE_INSTANT, number);
        piece.setHighlighted(true);
        // startTimed is given the bottom position of the shared timeline.
        piece.startTimed(getTimeline(0).getBottomPosition());
        slots[number] = piece;
        lastPiece = piece;
        if (callSprite != null) {
            // The letter is the piece's row used as an index into "BINGO": row 2 with number 42
            // reads "N 42", and a row outside 0..4 throws StringIndexOutOfBoundsException.
            callSprite.setLabel("BINGO".charAt(piece.getRow()) + " " + number);
            callSprite.setSize(callSprite.getImage().getWidth(null), 40);
            callSprite.setVisible(true);
        }
        panel.onStepTaken(number);
    }

    /** A click on the card: dabs a called number while the round is on, or else goes to the popup. */
    public boolean press(int x, int y) {
        // The panel gets the press first; when it consumes the press, the card never sees it.
        if (panel.onPointerPress(x, y)) {
            return true;
        }
        // The && keeps a finished round from reaching handleClick, and only a dab the card accepts
        // is reported to the panel as a tap.
        boolean handled = !over && bingo.handleClick(x, y);
        if (handled) {
            panel.onTapCounted(x, y);
        }
        return handled;
    }

    public void move(int x, int y) {
        bingo.setPointer(x, y);
        panel.onPointerMove(x, y);
    }

    public void recycle() {
        // Panel and card go first, then every slot piece (index 0 included), the fading pieces,
        // the bag, the labels, the timeline, the map nodes and the rail.
        if (panel != null) {
            panel.delete();
            panel = null;
        }
        if (bingo != null) {
            bingo.delete();
            bingo = null;
        }
        for (int n = 0; n < slots.length; n++) {
            if (slots[n] != null) {
                slots[n].delete();
            }
        }
        slots = new PooledEffect[0];
        for (int i = 0; i < finishing.size(); i++) {
            ((PooledEffect) finishing.get(i)).delete();
        }
        finishing.clear();
        if (uncalled != null) {
            uncalled.delete();
            uncalled = null;
        }
        // The labels are released while service is still set, since releaseSprite destroys a view
        // only when a renderer is present.
        Sprite[] labels = { callSprite, scoreSprite, winSprite };
        for (int i = 0; i < labels.length; i++) {
            releaseSprite(labels[i]);
        }
        callSprite = scoreSprite = winSprite = null;
        if (timeline != null) {
            timeline.delete();
            timeline = null;
        }
        // Once start has run, tutorial is null, so it is deleted here only when no round was
        // started.
        Node[] nodes = { card, balls, tutorial };
        for (int i = 0; i < nodes.length; i++) {
            if (nodes[i] != null) {
                nodes[i].delete();
            }
        }
        card = null;
        balls = null;
        tutorial = null;
        if (rail != null) {
            rail.delete();
            rail = null;
        }
        super.recycle();
    }

    public void reuse() {
        super.reuse();
        // Defaults for a reused game: rail scale 10, 75 balls and 3000 ms between calls, with the
        // score, the call timer, the round flags and the panel mask cleared.
        railScale = 10;
        ballCount = 75;
        callDelay = 3000;
        current = 0;
        callTimer = 0;
        score = 0;
        over = false;
        panelOpen = false;
        panelsEnabled = true;
        disabledPanels = 0;
    }

    // ---- The ball caller ----------------------------------------

    public int getBallCount() {
        return ballCount;
    }

    public int currentBall() {
        return current;
    }

    public int randomIndex(int n) {
        return random.nextInt(n);
    }

    public boolean isReady() {
        return true;
    }

    public boolean isPaused() {
        return false;
    }

    public boolean isSlotBusy(int number) {
        // Numbers outside 1..slots.length-1 answer false instead of throwing, so index 0 counts as
        // free.
        return number > 0 && number < slots.length && slots[number] != null;
    }

    /** Takes the piece of a called ball off its slot. */
    public PooledEffect takeMarker(int number) {
        // number must be 1..ballCount, or the array access throws; once the slot is emptied,
        // recycle no longer reaches the piece through slots.
        PooledEffect piece = slots[number];
        slots[number] = null;
        return piece;
    }

    /** Wild pieces that fit an uncalled number; this level has none. */
    public PooledEffect peekMarker(int number) {
        return null;
    }

    /** A used piece fades out. */
    public void returnMarker(int number, PooledEffect piece) {
        if (piece != null) {
            // The piece starts with (0, 1) and joins finishing, where tick draws it until
            // isFinished and then deletes it; null is ignored.
            piece.start(0, 1);
            finishing.add(piece);
        }
    }

    public void placeMarker(PooledEffect piece, int x, int y) {
    }

    public void setSlotPosition(int number, int x, int y) {
    }

    public void clearSlot(int number) {
        slots[number] = null;
    }

    public void releaseSlot(int number) {
    }

    public boolean canCall(BingoCard card, ResourceStream call) {
        return true;
    }

    public void commitCall(BingoCard card, ResourceStream call) {
    }

    public void announceCall(BingoCard card, ResourceStream call) {
    }

    public int getMultiplier() {
        return 1;
    }

    // ---- Sprites, sounds, scores and effects ------------------------

    public Surface findSurface(SceneNode node) {
        return service == null ? null : new Surface(service.createView());
    }

    public void bindSurface(Surface surface, ResourceStream name) {
    }

    /** The ball art; blank here. */
    public SpriteSheet findSheet(SceneNode node) {
        return SpriteSheet.obtain();
    }

    public void releaseSheet(SpriteSheet sheet) {
        sheet.delete();
    }

    public Sprite createSprite(SpriteSheet sheet) {
        return labelSprite(0, 0);
    }

    /** A sprite of the named art: a placeholder with the name on it. */
    public Sprite createSprite(SceneNode node) {
        Sprite sprite = labelSprite(0, 0);
        if (sprite != null) {
            sprite.setLabel(String.valueOf(node));
            sprite.setSize(sprite.getImage().getWidth(null), 40);
        }
        return sprite;
    }

    public void placeSprite(Sprite sprite, int x, int y) {
        if (sprite != null) {
            sprite.setPosition(x, y);
        }
    }

    /** Shows the number at the end of a ball art name ("ball_3_42"). */
    public void setSpriteText(Sprite sprite, ResourceStream text) {
        if (sprite != null) {
            sprite.setLabel(text.tail(text.lastIndexOf('_') + 1).toString());
        }
    }

    public void setSpriteVisible(Sprite sprite, boolean visible) {
        if (sprite != null) {
            sprite.setVisible(visible);
        }
    }

    public void releaseSprite(Sprite sprite) {
        if (sprite != null && service != null) {
            service.destroyView(sprite);
        }
    }

    /** Sounds are named by the data; this level plays none. */
    public void playSound(ResourceStream sound) {
    }

    public void stopPlayback() {
    }

    public void flushSounds() {
    }

    public void showScore(int points, int x, int y) {
        showScoreText(points, null, x, y);
    }

    public void showScoreText(int points, ResourceStream text, int x, int y) {
        // Points are added even when headless; the label reads "+50" with no text, or "Row +50"
        // when the text is "Row".
        score += points;
        scoreTimer = showLabel(scoreSprite, (text == null ? "" : text + " ") + "+" + points, x, y);
    }

    public void playEffect(int id, int volume, int pan, int flags, int x, int y) {
    }

    public void positionEffect(int x, int y) {
        winTimer = showLabel(winSprite, "LINE!", x, y - 40);
    }

    public void positionFullEffect(int x, int y) {
        winTimer = showLabel(winSprite, "BINGO!", x, y - 40);
    }

    /** A hint is shown in the win label; it plays until the label hides. */
    public void show(ResourceStream hint, boolean immediate) {
        winTimer = showLabel(winSprite, hint.toString(), callX, callY);
    }

    public boolean isPlaying() {
        return winTimer > 0;
    }

    public void stop() {
        // Passing the remaining time as the elapsed ms drops the timer to 0 at once: 900 becomes 0
        // and the label hides, while a timer already at 0 or below is left as it is.
        winTimer = hideAfter(winSprite, winTimer, winTimer);
    }

    private Sprite labelSprite(int x, int y) {
        if (service == null) {
            return null;
        }
        Sprite sprite = service.createView();
        // Width and height are differences of the card node's value fields, or 40 by 40 when there
        // is no card node.
        int size = card == null ? 40 : card.valueE - card.valueI;
        sprite.setBounds(x, y, size, card == null ? 40 : card.valueF - card.valueJ);
        return sprite;
    }

    private int showLabel(Sprite sprite, String text, int x, int y) {
        if (sprite == null) {
            return 0;
        }
        sprite.setLabel(text);
        int width = sprite.getImage().getWidth(null);
        // The label is centred on x by its rendered width and on y with a fixed height of 40, so
        // its top is at y-20.
        sprite.setBounds(x - width / 2, y - 20, width, 40);
        sprite.setVisible(true);
        // The 1500 is the display time in ms; a null sprite returns 0, so its timer never runs.
        return 1500;
    }

    private int hideAfter(Sprite sprite, int timer, int ms) {
        // Only a positive timer counts down, and it hides the label once, on the tick it crosses
        // 0; it may return a negative value (10 minus 16 gives -6), which later calls leave alone.
        if (timer > 0 && (timer -= ms) <= 0 && sprite != null) {
            sprite.setVisible(false);
        }
        return timer;
    }

    // ---- The popup scene of the PanelController ---------------------

    public boolean arePanelsEnabled() {
        return panelsEnabled;
    }

    public boolean isPanelEnabled(int status) {
        // Each status has one bit in disabledPanels, and a set bit means disabled: status 3 reads
        // mask 8, and since the shift count is masked to 5 bits, status 35 reads the same bit.
        return ((disabledPanels >> status) & 1) == 0;
    }

    public void setPanelEnabled(int status, boolean enabled) {
        disabledPanels = enabled ? disabledPanels & ~(1 << status) : disabledPanels | (1 << status);
    }

    public void setPanelsEnabled(boolean enabled) {
        panelsEnabled = enabled;
    }

    public boolean isBusy() {
        return bingo != null && bingo.isBusy();
    }

    public boolean isLocked() {
        return false;
    }

    /** Ball calling waits while a popup is open. */
    public void setPanelOpen(boolean open) {
        panelOpen = open;
    }

    public void onPanelOpened(ResourceStream cue) {
        playSound(cue);
    }

    public Cell findCell(PooledEffect piece) {
        return bingo.findCellFor(piece);
    }

    public Anchor getAnchor() {
        return new Anchor(cardX, cardY);
    }

    /** Popups name no slots here. */
    public int resolveSlot(ResourceStream name) {
        return -1;
    }

    public PooledEffect getActivePiece() {
        // The last called piece is returned only while its slot at getIndex() still holds it; once
        // takeMarker or clearSlot empties that slot, the result is null.
        return lastPiece != null && slots[lastPiece.getIndex()] == lastPiece ? lastPiece : null;
    }

    public PooledEffect getPiece(int number) {
        return number > 0 && number < slots.length ? slots[number] : null;
    }

    public PooledEffect getSlotPiece(int slot) {
        return null;
    }

    public boolean isScanBlocked() {
        return false;
    }

    public boolean isSlotReady(int slot) {
        return true;
    }

    public Bounds getBounds(int layout) {
        return new Bounds(getTimeline(layout).getBottomPosition());
    }

    public boolean countsTap(int x, int y) {
        return true;
    }

    public boolean isEventBlocked() {
        return false;
    }

    public boolean isAlternateMode() {
        return false;
    }
}
