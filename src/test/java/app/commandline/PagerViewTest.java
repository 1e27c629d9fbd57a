/*
 * Exercises PagerView, which keeps the current page and the marked pages in a single state code on
 * the Screen. Each test builds a DialogViewTest fixture for its handler and screen and loads
 * pages.txt. It then gives the screen the map's board and opens the pager with the map's layout.
 * markCurrent sets the current page's bit, while open and close move the stored page past marked
 * ones. Tests set the code directly and read it back with readState.
 */
package app.commandline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;

import app.pool.ShadowLayout;
import app.pool2.BingoPanel;
import neat.codec.ResourceStream;
import neat.dump.IndexedNode;
import neat.dump.Node;
import neat.dump.NodeLoader;
import neat.system.audio.PooledInputEvent;
import neat.system.graphics.renderer.Sprite;

/** The level's pager (map.txt) over its board, in the options dialog; the state code is pageState<<24 | mask. */
class PagerViewTest {
    static Node child(String name) {
        IndexedNode map = (IndexedNode) NodeLoader.find(ResourceStream.fromString("map"));
        // Returns a copy, so tests may change the board or layout without altering the loaded map.
        return NodeLoader.copy((Node) map.find(ResourceStream.fromString(name)));
    }

    static PagerView pager(DialogViewTest level) throws Exception {
        DialogViewTest.load("pages.txt");
        level.screen.setBoard((Board) child("board"));
        return level.screen.openPager(level.handler, (ShadowLayout) child("pager"));
    }

    @Test
    void markingSetsThePageBitAndAFullMaskAdvances() throws Exception {
        DialogViewTest level = new DialogViewTest();
        Screen screen = level.screen;
        PagerView pager = pager(level);

        screen.setStateCode(1 << 24);
        // Page 1 with an empty mask is unmarked. Marking it sets bit 1, so the code becomes 1<<24
        // | 0b10.
        assertFalse(pager.isCurrentMarked());
        pager.markCurrent();
        assertEquals((1 << 24) | 0b10, screen.readState());

        screen.setStateCode(0b1);
        // With page 0 already marked, opening shows page2's sprite and closing stores page 1.
        pager.open(0);
        assertNotNull(level.dialog.getItemSprite(ResourceStream.fromString("page2")));
        pager.close();
        assertEquals((1 << 24) | 0b1, screen.readState());

        // With four bits set on page 3 there is no page to move to, and the code is unchanged.
        screen.setStateCode((3 << 24) | 0b1111);
        pager.open(0);
        pager.close();
        assertEquals((3 << 24) | 0b1111, screen.readState(), "the last page stays");
    }

    @Test
    void reopeningAfterSeekingMovesPastTheMarkedPages() throws Exception {
        DialogViewTest level = new DialogViewTest();
        Screen screen = level.screen;
        PagerView pager = pager(level);
        pager.open(0);
        pager.markCurrent();
        // Setting the page variable to 2 and updating seeks to page index 1, so the second mark
        // sets bit 1.
        level.dialog.setVariable(ResourceStream.fromString("page"), ResourceStream.fromString("2"));
        pager.update(0);
        pager.markCurrent();
        pager.close();
        assertEquals((1 << 24) | 0b11, screen.readState());
        // Reopening after close moves on from page 1, past the marked pages, to page 2.
        pager.open(0);
        pager.close();
        assertEquals((2 << 24) | 0b11, screen.readState());
    }

    @Test
    void marksPastTheTwentyFourthPageKeepThePageIndexAndTheFirstPages() throws Exception {
        DialogViewTest level = new DialogViewTest();
        Screen screen = level.screen;
        PagerView pager = pager(level);
        screen.setStateCode(24 << 24);
        // The mask holds bits only for pages 0 to 23. Marking page 24 or page 32 therefore changes
        // nothing, and page 32 is never reported as marked.
        pager.markCurrent();
        assertEquals(24 << 24, screen.readState());
        screen.setStateCode((32 << 24) | 0b1);
        assertFalse(pager.isCurrentMarked());
        pager.markCurrent();
        assertEquals((32 << 24) | 0b1, screen.readState());
        // Even with 17 columns, the stored page 32 stays put across open and close.
        screen.getBoard().info.columns = 17;
        pager.open(0);
        pager.close();
        assertEquals((32 << 24) | 0b1, screen.readState(), "no page past 23 counts as fully marked");
    }

    @Test
    void aTouchFindsACellPastOneWithoutSprite() throws Exception {
        DialogViewTest level = new DialogViewTest();
        DialogViewTest.load("pages.txt");
        Board board = (Board) child("board");
        ((BingoPanel) board.cells.get(0)).hint = null;
        level.screen.setBoard(board);
        ShadowLayout layout = (ShadowLayout) child("pager");
        layout.sixteenthLink = ResourceStream.fromString("label");
        PagerView pager = level.screen.openPager(level.handler, layout);
        pager.open(0);
        level.dialog.tick(0);
        Sprite page2 = level.dialog.getItemSprite(ResourceStream.fromString("page2"));
        PooledInputEvent touch = new PooledInputEvent();
        // The touch lands on page2's sprite, so the search has to get past the first cell, which
        // has no sprite.
        touch.x = page2.getX();
        touch.y = page2.getY();
        pager.onTouch(touch);
        pager.update(0);
        pager.update(500);
        pager.update(0);
        assertEquals("Page 2", level.dialog.getVariable(ResourceStream.fromString("label")).toString());
    }
}
