/*
 * Tests the bingo game built from the map.txt resource. game() applies text edits, parses the map
 * with NodeLoader, copies its first EffectSpec node and starts that copy with a fixed seed, so
 * each test sees a repeatable deal. The Host subclass is swapped in by replacing the class name in
 * the map text; it counts sprites and doubles scores. numbers() reads the card's open or marked
 * numbers, and dab() plays a call followed by a click. The tests cover the deal layout, dab, line
 * and full-card scoring, round end, moving the card, piece animation, particle fading and the
 * popup panel.
 */
package app.bingo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import app.ui.text.SpriteSheet;
import neat.codec.NumberBag;
import neat.codec.ResourceStream;
import neat.dump.IndexedNode;
import neat.dump.NodeLoader;
import neat.dump.SceneNode;
import neat.system.WindowHost;
import neat.system.graphics.Surface;
import neat.system.graphics.renderer.Camera;
import neat.system.graphics.renderer.Renderer;
import neat.system.graphics.renderer.Scene;
import neat.system.graphics.renderer.SceneFactory;
import neat.system.graphics.renderer.Sprite;

class BingoGameTest {

    /** The game of the program's map, each pair of edits made in its text, started headless. */
    static EffectSpec game(long seed, String... edits) throws Exception {
        // Read from the class-path root; readAllBytes needs Java 9 or later.
        InputStream in = BingoGameTest.class.getResourceAsStream("/map.txt");
        String text = new String(in.readAllBytes(), "UTF-8");
        in.close();
        // Edits come in find/replace pairs, and every occurrence is replaced; an odd count throws
        // ArrayIndexOutOfBoundsException on the last one.
        for (int i = 0; i < edits.length; i += 2) {
            text = text.replace(edits[i], edits[i + 1]);
        }
        NodeLoader loader = NodeLoader.obtain();
        IndexedNode map = (IndexedNode) loader.load(null, ResourceStream.of(text), ResourceStream.of("map"));
        loader.delete();
        for (int i = 0; i < map.size(); i++) {
            if (map.get(i) instanceof EffectSpec) {
                // A copy of the node is started, not the node held in the loaded map.
                EffectSpec spec = (EffectSpec) NodeLoader.copy((EffectSpec) map.get(i));
                spec.start(null, seed);
                return spec;
            }
        }
        // Reached only when the map contains no EffectSpec node.
        throw new AssertionError("no bingo node in the map");
    }

    /** A host whose dabs count double and that keeps the sprites it hands out until they are released. */
    public static class Host extends EffectSpec {
        /**
         * Holds every sprite handed out and not yet released; the multiplier test expects it to be
         * empty after delete.
         */
        HashSet sprites = new HashSet();
        /**
         * Holds the sprites made for scene nodes; they are never removed, so the card-move test
         * can scan them for visible markers.
         */
        HashSet nodeSprites = new HashSet();

        public int getMultiplier() {
            return 2;
        }

        public Sprite createSprite(SpriteSheet sheet) {
            Sprite sprite = new Sprite();
            sprite.reuse();
            sprites.add(sprite);
            return sprite;
        }

        public Sprite createSprite(SceneNode node) {
            // Goes through the sheet variant, so node sprites are also counted in sprites.
            Sprite sprite = createSprite((SpriteSheet) null);
            nodeSprites.add(sprite);
            return sprite;
        }

        public void releaseSprite(Sprite sprite) {
            sprites.remove(sprite);
        }
    }

    /**
     * The binary name with $ for the nested class; it replaces the EffectSpec class name in the
     * map text so the loader builds a Host.
     */
    static final String HOST = "app.bingo.BingoGameTest$Host";

    static NumberBag numbers(EffectSpec spec, boolean marked) {
        NumberBag bag = NumberBag.create();
        // In these tests, false yields the open numbers (24) and true the marked ones (1, the free
        // cell).
        spec.getCard().markNumbers(bag, true, marked);
        return bag;
    }

    /** Calls ball n and clicks the centre of its cell. */
    static Cell dab(EffectSpec spec, int n) {
        // The ball is called before the click because the card ignores a dab whose ball slot has
        // been cleared, as the clearSlot case below shows.
        spec.callBall(n);
        Cell cell = spec.getCard().findCellFor(spec.getPiece(n));
        spec.getCard().handleClick(cell.centerX, cell.centerY);
        return cell;
    }

    @Test
    void dealFillsEachColumnFromItsRangeAndMarksTheFreeCell() throws Exception {
        EffectSpec spec = game(7);
        NumberBag open = numbers(spec, false);
        NumberBag marked = numbers(spec, true);
        // 24 open cells plus 1 marked cell make the 25 cells of the card.
        assertEquals(24, open.size());
        assertEquals(1, marked.size());
        HashSet seen = new HashSet();
        int[] perColumn = new int[5];
        for (int i = 0; i < open.size(); i++) {
            int n = open.get(i);
            assertTrue(seen.add(Integer.valueOf(n)));
            spec.callBall(n);
            Cell cell = spec.getCard().findCellFor(spec.getPiece(n));
            // Each number n sits in column (n-1)/15: 17 goes to column 1, 75 to column 4.
            assertEquals((n - 1) / 15, cell.column);
            perColumn[cell.column]++;
        }
        assertEquals("[5, 5, 4, 5, 5]", java.util.Arrays.toString(perColumn));
        assertEquals(2, (marked.get(0) - 1) / 15);

        // A call pattern that the test shows becomes complete once every open cell of column 2 is
        // marked.
        ResourceStream column = ResourceStream.of("0n0n1n2n3n4");
        assertFalse(spec.getCard().isCallComplete(column));
        for (int i = 0; i < open.size(); i++) {
            Cell cell = spec.getCard().findCellFor(spec.getPiece(open.get(i)));
            if (cell.column == 2) {
                spec.getCard().markCell(cell);
            }
        }
        assertTrue(spec.getCard().isCallComplete(column));
    }

    @Test
    void dabsScoreOnlyCalledNumbersAndLinesAndTheFullCardPlayTheirEffects() throws Exception {
        EffectSpec spec = game(3);
        BingoCard card = spec.getCard();
        NumberBag open = numbers(spec, false);

        int first = open.get(0);
        spec.callBall(first);
        Cell cell = card.findCellFor(spec.getPiece(first));
        // With the slot cleared, the click neither marks the cell nor scores.
        spec.clearSlot(first);
        card.handleClick(cell.centerX, cell.centerY);
        assertFalse(cell.marked);
        assertEquals(0, spec.getScore());

        dab(spec, first);
        assertTrue(cell.marked);
        assertEquals(10, spec.getScore());
        assertFalse(card.isBusy());

        int dabs = 1;
        // Dabs the other open numbers in the same column so that column fills.
        for (int i = 1; i < open.size(); i++) {
            if ((open.get(i) - 1) / 15 == cell.column) {
                dab(spec, open.get(i));
                dabs++;
            }
        }
        assertTrue(card.isBusy());
        // The line bonus arrives on the tick, not on the click: a column of 5 dabs gives 5 * 10 +
        // 100 = 150.
        card.tick(1000);
        assertEquals(dabs * 10 + 100, spec.getScore());
        // Up to 40 ticks of 100 ms let the line effect finish.
        for (int i = 0; i < 40 && card.isBusy(); i++) {
            card.tick(100);
        }
        assertFalse(card.isBusy());

        for (int i = 1; i < open.size(); i++) {
            // Skips balls whose slot is still busy and the column already filled.
            if (!spec.isSlotBusy(open.get(i)) && (open.get(i) - 1) / 15 != cell.column) {
                dab(spec, open.get(i));
            }
        }
        assertTrue(card.allCellsMarked());
        int last = 0;
        for (int i = 0; i < 20 && card.isBusy(); i++) {
            int before = spec.getScore();
            card.tick(1000);
            // last keeps the most recent positive gain from one 1000 ms tick; the final gain, for
            // the full card, must be 1000.
            last = spec.getScore() > before ? spec.getScore() - before : last;
        }
        assertEquals(1000, last);
    }

    @Test
    void roundEndsAtTheCallAfterTheLastBallAndTheCardThenTakesNoDabs() throws Exception {
        EffectSpec spec = game(2);
        PanelController panel = spec.getPanel();
        // Same opening sequence as the popup test: the first update starts the panel, and a press
        // after 500 ms closes the popup.
        panel.update(16);
        panel.update(500);
        panel.onPointerPress(spec.cardX, spec.cardY);
        panel.update(500);
        // Calls every ball from 1 to 75.
        for (int n = 1; n <= 75; n++) {
            spec.callBall(n);
        }
        int open = numbers(spec, false).get(0);
        Cell cell = spec.getCard().findCellFor(spec.getPiece(open));
        // With callDelay 1, tick(1) makes the next call; since no ball is left, the round ends.
        spec.callDelay = 1;
        assertTrue(spec.tick(1));
        // Up to 5 press cycles close any popup shown at round end.
        for (int i = 0; i < 5 && panel.isSelecting(); i++) {
            panel.update(500);
            panel.onPointerPress(spec.cardX, spec.cardY);
            panel.update(500);
        }
        // After the round ends, a press on an open cell is refused and nothing is marked or
        // scored.
        assertFalse(spec.press(cell.centerX, cell.centerY));
        assertFalse(cell.marked);
        assertEquals(0, spec.getScore());
    }

    @Test
    void multiplierCountsWithoutAPrefixAndAnUnusedStripSlotIsReleased() throws Exception {
        // Swaps in Host and changes valueAs from 60 to 0; one dab then scores 20, which is 10
        // times the Host multiplier of 2.
        Host spec = (Host) game(3, "app.bingo.EffectSpec", HOST, "[valueAs=60]", "[valueAs=0]");
        dab(spec, numbers(spec, false).get(0));
        assertEquals(20, spec.getScore());
        // Deleting the game must release every sprite handed out, including the unused strip slot.
        spec.delete();
        assertTrue(spec.sprites.isEmpty());
    }

    @Test
    void cardMovedAfterTheDealMovesItsCellsBallsAndCallMarkers() throws Exception {
        NodeLoader loader = NodeLoader.obtain();
        // Loads a node named calls before the game, which the slotAi target in the edit below
        // names.
        loader.load(null, ResourceStream.of("[calls=[class=neat.dump.IndexedNode][a=\"1b0b1\"]]"), ResourceStream.of("calls"));
        loader.delete();
        // The edit inserts slotAd and slotAi entries just before slotK.
        Host spec = (Host) game(4, "app.bingo.EffectSpec", HOST,
                "[slotK=", "[slotAd=[target=\"B\"]][slotAi=[target=\"calls\"]][slotK=");
        BingoCard card = spec.getCard();
        int n = numbers(spec, false).get(0);
        spec.callBall(n);
        Cell cell = card.findCellFor(spec.getPiece(n));
        int x = cell.centerX;
        int ballX = cell.sprite.getX();
        // Moves the card origin 100 pixels right; the ball sprite must shift by the same 100.
        card.setOrigin(spec.cardX + 100, spec.cardY);
        assertEquals(ballX + 100, cell.sprite.getX());
        int markers = 0;
        for (Object o : spec.nodeSprites) {
            Sprite marker = (Sprite) o;
            if (marker.isVisible()) {
                assertEquals(spec.cardX + 100, marker.getX());
                markers++;
            }
        }
        // Exactly two visible marker sprites are expected, both at the new card x.
        assertEquals(2, markers);
        // The old cell centre plus 100 must now hit the moved cell.
        card.handleClick(x + 100, cell.centerY);
        assertTrue(cell.marked);
    }

    @Test
    void threeLinesAtOnceScoreTheirPoints() throws Exception {
        EffectSpec spec = game(5);
        BingoCard card = spec.getCard();
        NumberBag open = numbers(spec, false);
        Cell corner = null;
        for (int i = 0; i < open.size(); i++) {
            spec.callBall(open.get(i));
            Cell cell = card.findCellFor(spec.getPiece(open.get(i)));
            // Row 0, column 0 and the diagonal all pass through (0,0), so that corner is saved for
            // last and completes all three lines with one dab.
            if (cell.row == 0 && cell.column == 0) {
                corner = cell;
            } else if (cell.row == 0 || cell.column == 0 || cell.row == cell.column) {
                card.handleClick(cell.centerX, cell.centerY);
            }
        }
        // No line is complete before the corner, so the card is not busy.
        assertFalse(card.isBusy());
        int before = spec.getScore();
        card.handleClick(corner.centerX, corner.centerY);
        card.tick(1000);
        // One dab scores 10, and the three lines together add 500.
        assertEquals(before + 10 + 500, spec.getScore());
    }

    @Test
    void ballPieceLandsInItsColumnAndRowThenFiresAndFinishes() throws Exception {
        EffectSpec spec = game(1);
        PooledEffect piece = PooledEffect.obtain(spec);
        // With layout index 0, ball 17 lands at row 1, column 1.
        piece.setLayoutIndex(0);
        piece.configure(spec.balls, PooledEffect.TYPE_INSTANT, 17);
        assertEquals(1, piece.getRow());
        assertEquals(1, piece.getColumn());
        piece.start(100, 0);
        // Not finished after 120 ms from start(100, 0), but finished after another 16 ms.
        piece.tick(60);
        assertFalse(piece.isFinished());
        piece.tick(60);
        piece.tick(16);
        assertTrue(piece.isFinished());
        // TYPE_RANGE and a value outside 1..75 such as 76 are both rejected with a
        // RuntimeException.
        assertThrows(RuntimeException.class, () -> piece.configure(spec.balls, PooledEffect.TYPE_RANGE, 17));
        assertThrows(RuntimeException.class, () -> piece.configure(spec.balls, PooledEffect.TYPE_INSTANT, 76));
        piece.delete();
    }

    @Test
    void secondParticleFadesOverItsWholeWindow() throws Exception {
        final Vector made = new Vector();
        // Records every sprite the factory makes, so the last one made during configure can be
        // picked out.
        SceneFactory factory = new SceneFactory(new Surface(64, 48)) {
            public Sprite newSprite() {
                Sprite sprite = super.newSprite();
                made.add(sprite);
                return sprite;
            }
        };
        WindowHost host = new WindowHost(new Object());
        Scene scene = Scene.create(host, factory);
        scene.setCamera(Camera.obtain(64, 48));
        // Adds a particleImage entry right after cellSize in the map text.
        EffectSpec spec = game(1, "[cellSize=30]", "[cellSize=30][particleImage=[target=\"B\"]]");
        EffectManager.install(spec, new Renderer(host, scene, factory), 30);
        PooledEffect piece = PooledEffect.obtain(spec);
        piece.setLayoutIndex(0);
        piece.configure(spec.balls, PooledEffect.TYPE_INSTANT, 17);
        // The last sprite made by configure is taken as the second particle.
        Sprite second = (Sprite) made.lastElement();
        piece.setHighlighted(true);
        piece.start(0, 0);
        // At 571 ms after start the second particle must still be visible, so its fade lasts its
        // whole window.
        piece.tick(1);
        piece.tick(570);
        piece.draw();
        assertTrue(second.isVisible());
        piece.delete();
        // Installing with a null renderer undoes the earlier install.
        EffectManager.install(spec, null, 30);
    }

    @Test
    void popupOpensShowsClosesOnPressAndStaysDoneUntilCleared() throws Exception {
        EffectSpec spec = game(1);
        PanelController panel = spec.getPanel();
        // The panel starts out selecting but not running; the first update sets it running.
        assertTrue(panel.isSelecting());
        assertFalse(panel.isRunning());
        panel.update(16);
        assertTrue(panel.isRunning());
        panel.update(500);
        panel.onPointerPress(spec.cardX, spec.cardY);
        panel.update(500);
        assertFalse(panel.isSelecting());

        ResourceStream welcome = ResourceStream.of("welcome");
        // While the earlier selection counts as completed, selecting welcome does nothing; after
        // clearCompleted it opens again.
        panel.selectNode(welcome);
        assertFalse(panel.isSelecting());
        panel.clearCompleted();
        panel.selectNode(welcome);
        assertTrue(panel.isSelecting());

        // A second panel created on the same spec does not start selecting after its first update.
        PanelController fresh = PanelController.create(spec);
        fresh.update(16);
        assertFalse(fresh.isSelecting());
        fresh.delete();
    }
}
