/*
 * Drives ActionWidget, the long-press help bubble, through pointer events and ticks on a scene
 * handler wired to a 640 by 480 scene. Each test builds a new handler and defines the cell art,
 * the help script and an ActionConfig whose grids and ranges name them. It then opens the widget
 * through the screen. A session starts only after press(), a pointer-down and 500 ms of ticks
 * without movement. The script then shows the bubble, may fade or slide it, and ends the session
 * when its wait runs out or the pointer leaves; hasSession reports an open session and isShowing
 * whether the bubble is on screen.
 */
package app.commandline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Canvas;
import java.awt.event.MouseEvent;
import java.io.InputStream;
import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

import app.pool.ActionConfig;
import app.scene.SceneHandler;
import neat.codec.ReferenceTracker;
import neat.codec.ResourceStream;
import neat.dump.Node;
import neat.dump.NodeLoader;
import neat.system.WindowHost;
import neat.system.audio.PooledInputEvent;
import neat.system.audio.PooledMouseEventB;
import neat.system.graphics.Surface;
import neat.system.graphics.renderer.Camera;
import neat.system.graphics.renderer.Renderer;
import neat.system.graphics.renderer.Scene;
import neat.system.graphics.renderer.SceneFactory;
import neat.system.graphics.renderer.Sprite;

class ActionWidgetTest
{
    /**
     * Wraps the body as a single named node entry, so later config can reach the node by that name
     * through a target reference. The loader is released before returning.
     */
    static Node load(String name, String body)
    {
        NodeLoader loader = NodeLoader.obtain();
        Node node = loader.load(null, ResourceStream.fromString("[" + name + "=" + body + "]"), ResourceStream.fromString(name));
        loader.delete();
        return node;
    }

    /** A scene handler attached to a host with the renderer stand-in and the screen, the way the program starts it. */
    static SceneHandler handler() throws Exception
    {
        WindowHost host = new WindowHost(new Object());
        SceneFactory factory = new SceneFactory(new Surface(640, 480));
        Scene scene = Scene.create(host, factory);
        scene.setCamera(Camera.obtain(640, 480));
        host.addSystem(Scene.ID, scene);
        host.addService(Renderer.KEY, new Renderer(host, scene, factory));
        host.addService(Screen.KEY, new Screen(host, null));
        // The font sheet is loaded for each handler so that the config's sheetName "font"
        // resolves.
        InputStream in = ActionWidgetTest.class.getResourceAsStream("/font.txt");
        NodeLoader loader = NodeLoader.obtain();
        loader.load(null, ResourceStream.fromString(new String(in.readAllBytes(), "UTF-8")), ResourceStream.fromString("font"));
        loader.delete();
        SceneHandler handler = SceneHandler.obtain();
        handler.attachHost(host);
        return handler;
    }

    static ActionWidget widget(SceneHandler handler, String script)
    {
        // Each call redefines tipcell as a 16 by 16 canvas and tiptext with the given script, so a
        // test's script replaces the one before.
        load("tipcell", "[class=app.ui.text.model.CanvasNode][viewWidth=16][viewHeight=16]");
        load("tiptext", "[class=app.ui.text.script.TextSource][text=\"" + script + "\"]");
        // The grid nocell targets a node named nosuch, which nothing defines. The range key uses
        // indices -1 and is the one the Key element's label names. longPressDelay gives the 500 ms
        // the tests tick through.
        ActionConfig config = (ActionConfig) load("help", "[class=app.pool.ActionConfig][sheetName=\"font\"]"
            + "[gridMap=[class=neat.dump.IndexedNode][tip=[class=app.pool.ShadowGrid][rowStart=1][cellHandle=[target=\"tipcell\"]]]"
            + "[tipr=[class=app.pool.ShadowGrid][rowStart=-1][cellHandle=[target=\"tipcell\"]]]"
            + "[nocell=[class=app.pool.ShadowGrid][rowStart=1][cellHandle=[target=\"nosuch\"]]]]"
            + "[rangeMap=[class=neat.dump.IndexedNode][zone=[class=app.pool.ShadowRange][rangeHandle=[target=\"tiptext\"]]"
            + "[startIndex=10][endIndex=10][startOffset=20][endOffset=20]][key=[class=app.pool.ShadowRange][rangeHandle=[target=\"tiptext\"]]"
            + "[startIndex=-1][endIndex=-1][startOffset=20][endOffset=20]]][longPressDelay=500]");
        return handler.getScreen().openHelp(handler, config);
    }

    static PooledInputEvent press(int x, int y)
    {
        // A left-button press with click count 1, whose coordinates become the long-press
        // position.
        return PooledInputEvent.obtainFromMouse(new MouseEvent(new Canvas(), MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
    }

    static PooledMouseEventB move(int x, int y)
    {
        // A plain move with no buttons held, used to restart the long press or to test whether the
        // pointer is still over the bubble.
        return PooledMouseEventB.obtain(new MouseEvent(new Canvas(), MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false));
    }

    static int firstCellX(ActionWidget help) throws Exception
    {
        // Reads the private sprite list by reflection to get the x of its first entry, the first
        // bubble cell.
        Field parts = ActionWidget.class.getDeclaredField("spriteList");
        parts.setAccessible(true);
        return ((Sprite) ((ReferenceTracker) parts.get(help)).get(0)).getX();
    }

    /** An element of the scene at 200,200, 40 by 20, labelled by the range key. */
    static class Key extends app.core.Scene implements CommandLineElement
    {
        public ResourceStream getLabel() { return ResourceStream.fromString("key"); }
        public int getX() { return 200; }
        public int getY() { return 200; }
        public int getWidth() { return 40; }
        public int getHeight() { return 20; }
    }

    static final String TIP = "@HELP{BUBBLE=tip,BUBBLE_SIZE=3,X=100,Y=100}\nSome help\n@SHOW ON\n@SHOW INTERACT\n@WAIT 10000";

    @Test
    void longPressOnAHotRangeOpensTheBubbleAtTheScriptsPositionAndLeavingClosesIt() throws Exception
    {
        ActionWidget help = widget(handler(), TIP);
        help.press();
        help.onPointerDown(press(15, 15));
        // At 499 ms the 500 ms delay has not run out. The next tick reaches it, and the one after
        // that shows the bubble.
        help.onTick(499);
        assertFalse(help.hasSession());
        help.onTick(1);
        help.onTick(1);
        assertTrue(help.isShowing());
        // three 16 px cells from x 100 leftwards, the text beside them: up to 116 by 100..116
        assertTrue(help.onPointerCancel(move(70, 105)));
        assertTrue(help.onPointerCancel(move(115, 115)));
        // One pixel above the bubble returns false but keeps the session. Leaving past the right
        // edge at 117 ends the session on the next tick.
        assertFalse(help.onPointerCancel(move(100, 99)));
        assertTrue(help.hasSession());
        assertFalse(help.onPointerCancel(move(117, 105)));
        help.onTick(1);
        assertFalse(help.hasSession());
    }

    @Test
    void movingThePointerRestartsTheLongPressAndAReleasedWidgetOpensNothing() throws Exception
    {
        ActionWidget help = widget(handler(), TIP);
        help.press();
        help.onPointerDown(press(15, 15));
        // Moving one pixel after 300 ms restarts the wait, so 600 ms in all still opens nothing.
        help.onTick(300);
        help.onPointerCancel(move(16, 16));
        help.onTick(300);
        assertFalse(help.hasSession());
        // After release() the ticks open nothing. Pressing again then opens a session after 500 ms
        // without a new pointer-down, so the last pointer position is kept.
        help.release();
        help.onTick(300);
        assertFalse(help.hasSession());
        help.press();
        help.onTick(500);
        assertTrue(help.hasSession());
    }

    @Test
    void aBubbleWhoseCellArtIsMissingFadesAndCloses() throws Exception
    {
        // The grid nocell points at undefined art, yet the bubble still shows through its 100 ms
        // fade and closes when the 50 ms wait ends.
        ActionWidget help = widget(handler(), "@HELP{BUBBLE=nocell,BUBBLE_SIZE=2,X=100,Y=100}\nHi\n@SHOW ON\n@FADE{TYPE=IN,TIME=100}\n@WAIT 50");
        help.press();
        help.onPointerDown(press(15, 15));
        help.onTick(500);
        help.onTick(1);
        help.onTick(100);
        assertTrue(help.isShowing());
        help.onTick(50);
        assertFalse(help.hasSession());
    }

    @Test
    void aBubbleThatLeavesTheViewportSlidesInAlongTheReservedGrid() throws Exception
    {
        ActionWidget help = widget(handler(), "@HELP{BUBBLE=tip,BUBBLE_RESERVED=tipr,BUBBLE_SIZE=3,X=10,Y=100}\nHi\n@SHOW ON\n@SCROLL{TYPE=IN,SPEED=100}\n@WAIT 10000");
        help.press();
        help.onPointerDown(press(15, 15));
        help.onTick(500);
        help.onTick(1);
        // the reserved cells run rightwards from x 10, so they come in from the right edge
        assertEquals(640, firstCellX(help));
        help.onTick(50);
        assertEquals(325, firstCellX(help));
        help.onTick(50);
        assertEquals(10, firstCellX(help));
    }

    @Test
    void aLongPressOnTheMiddleOfAnElementOpensItsCentredRange() throws Exception
    {
        SceneHandler handler = handler();
        // The Key element spans 200..240 by 200..220, so the press at 225,215 lands inside it.
        handler.addNode(new Key());
        ActionWidget help = widget(handler, TIP);
        help.press();
        help.onPointerDown(press(225, 215));
        help.onTick(500);
        assertTrue(help.hasSession());
    }

    @Test
    void aBubbleThatLeavesTheViewportWithoutAReservedGridRunsItsSlideUnseen() throws Exception
    {
        // With no X, Y or reserved grid the slide still runs. The bubble is not under 15,15, so
        // the move there reports false, and the 50 ms wait then closes the session.
        ActionWidget help = widget(handler(), "@HELP{BUBBLE=tip,BUBBLE_SIZE=3}\nHi\n@SHOW ON\n@SCROLL{TYPE=IN,SPEED=100}\n@WAIT 50");
        help.press();
        help.onPointerDown(press(15, 15));
        help.onTick(500);
        help.onTick(1);
        help.onTick(100);
        assertTrue(help.hasSession());
        assertFalse(help.onPointerCancel(move(15, 15)));
        help.onTick(50);
        assertFalse(help.hasSession());
    }

    @Test
    void theScriptsEndClosesTheBubble() throws Exception
    {
        // After opening, two 100 ms ticks still show the one-cell bubble, and the third ends the
        // script's 200 ms wait.
        ActionWidget help = widget(handler(), "@HELP{BUBBLE=tip,BUBBLE_SIZE=1,X=100,Y=100}\nHi\n@SHOW ON\n@WAIT 200");
        help.press();
        help.onPointerDown(press(15, 15));
        help.onTick(500);
        help.onTick(100);
        help.onTick(100);
        assertTrue(help.isShowing());
        help.onTick(100);
        assertFalse(help.hasSession());
    }
}
