/*
 * Runs the level's options menu as the program opens it. A Host answers systems and services, and
 * the font, frame art and map.txt nodes are loaded before the map's MenuConfig and script are
 * handed to Screen.openDialog. JUnit builds a new instance for every test, so each test starts
 * with a newly opened dialog ticked once. Tests feed synthetic clicks and key presses, then read
 * results through the dialog's variables, its items' text widgets, sprites and the screen's
 * display settings. Several tests replace the menu with their own script through showMenu and tick
 * once so its lines are built.
 */
package app.commandline;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Event;
import java.awt.event.KeyEvent;
import java.io.InputStream;
import java.lang.reflect.Field;

import app.pool.MenuConfig;
import app.scene.SceneHandler;
import app.ui.text.TextWidget;
import app.ui.text.script.TextSource;
import neat.codec.Cursor;
import neat.codec.PooledHashtable;
import neat.codec.ResourceStream;
import neat.dump.IndexedNode;
import neat.dump.NodeLoader;
import neat.dump.SceneNode;
import neat.system.Display;
import neat.system.DisplaySystem;
import neat.system.Host;
import neat.system.audio.PageCache;
import neat.system.audio.PooledInputEvent;
import neat.system.audio.PooledKeyEvent;
import neat.system.graphics.Surface;
import neat.system.graphics.renderer.Camera;
import neat.system.graphics.renderer.Renderer;
import neat.system.graphics.renderer.Scene;
import neat.system.graphics.renderer.SceneFactory;
import neat.system.graphics.renderer.Sprite;
import org.junit.jupiter.api.Test;

/** The level's options menu (map.txt), opened as the program opens it. */
class DialogViewTest {
    final SceneHandler handler = SceneHandler.obtain();
    final Screen screen;
    final DialogView dialog;

    DialogViewTest() throws Exception {
        SceneFactory factory = new SceneFactory(new Surface(640, 480));
        Scene scene = Scene.create(null, factory);
        scene.setCamera(Camera.obtain(640, 480));
        // Renderer and Screen both need the host when they are created, so the host reads them
        // from this array, which is filled after the host exists.
        final Host[] services = new Host[2];
        final DisplaySystem display = new DisplaySystem(new Display(null));
        final PageCache pages = new PageCache();
        Host engine = new Host() {
            public Object getSystem(int id) {
                // Only the display system and the page cache are provided. Other ids give null,
                // and posted events are dropped.
                return id == DisplaySystem.ID ? display : id == PageCache.ID ? pages : null;
            }

            public void post(Object event) {
            }

            public Host getService(Object key) {
                return key == Renderer.KEY ? services[0] : key == Screen.KEY ? services[1] : null;
            }
        };
        services[0] = new Renderer(engine, scene, factory);
        screen = new Screen(engine, null);
        services[1] = screen;
        handler.attachHost(engine);
        // The five support files are loaded before map.txt.
        String[] data = { "font.txt", "dialogpanel.txt", "dialogbutton.txt", "dialogmark.txt", "dialogframe.txt", "map.txt" };
        for (int i = 0; i < data.length; i++)
            load(data[i]);
        MenuConfig menu = null;
        TextSource script = null;
        Cursor cursor = ((IndexedNode) NodeLoader.find(ResourceStream.fromString("map"))).cursor();
        while (cursor.hasNext()) {
            Object node = cursor.next();
            if (node instanceof MenuConfig)
                menu = (MenuConfig) NodeLoader.copy((MenuConfig) node);
            else if (node instanceof TextSource)
                script = (TextSource) node;
        }
        // The cursor is released once the map has been scanned.
        cursor.delete();
        dialog = screen.openDialog(handler, menu, script);
        // tick(0) lets the script build and show the menu before any test acts.
        dialog.tick(0);
    }

    static void load(String name) throws Exception {
        InputStream in = DialogViewTest.class.getResourceAsStream("/" + name);
        NodeLoader loader = NodeLoader.obtain();
        // Resources are read as UTF-8 and stored under their file name.
        loader.load(null, ResourceStream.fromString(new String(in.readAllBytes(), "UTF-8")), ResourceStream.fromString(name));
        loader.delete();
        in.close();
    }

    static ResourceStream rs(String text) {
        return ResourceStream.fromString(text);
    }

    String get(String name) {
        ResourceStream value = dialog.getVariable(rs(name));
        // null means the variable was never set.
        return value == null ? null : value.toString();
    }

    // Item centres: content at 140,70 (width 360); an item with Y=n is centred at y 70+n.
    void click(int x, int y) {
        // The event is filled in directly, with no AWT source.
        PooledInputEvent event = new PooledInputEvent();
        event.x = x;
        event.y = y;
        dialog.mousePressed(event);
    }

    boolean key(int code, char c, int modifiers) {
        PooledKeyEvent event = new PooledKeyEvent();
        event.keyCode = code;
        event.keyChar = c;
        event.modifiers = modifiers;
        // Returns whether the dialog consumed the key.
        return dialog.keyPressed(event);
    }

    void type(String text) {
        for (int i = 0; i < text.length(); i++)
            key(KeyEvent.VK_UNDEFINED, text.charAt(i), 0);
    }

    @Test
    void menuShowsFrameAndItemsAndClicksSetItsVariables() {
        assertTrue(dialog.isShown());
        assertEquals(140, dialog.contentX);
        assertEquals(360, dialog.contentWidth);
        // Items with Y=n are centred at 70+n, so y 110 hits the item at Y=40. The first click
        // gives sound FALSE and the second gives TRUE.
        click(320, 110);
        assertEquals("FALSE", get("sound"));
        click(320, 110);
        assertEquals("TRUE", get("sound"));
        click(320, 170);
        assertEquals("hard", get("mode"));
        // Clicks right of the centre x 320 raise the level and clicks left lower it. The value
        // wraps at both ends: three left clicks take 3 to 5, and one right click takes 5 to 1.
        click(380, 200);
        assertEquals("3", get("level"));
        click(260, 200);
        click(260, 200);
        click(260, 200);
        assertEquals("5", get("level"));
        click(380, 200);
        assertEquals("1", get("level"));
        click(320, 330);
        assertEquals("TRUE", get("done"));
        // Setting done lets the script finish, and the next tick takes the menu down.
        dialog.tick(100);
        assertFalse(dialog.hasMenu());
    }

    @Test
    void inputEditsFiltersLimitsAndSubmits() {
        click(320, 260);
        key(KeyEvent.VK_A, 'A', Event.SHIFT_MASK);
        // Shift with A gives upper case, and '!' is filtered out, so the text is Ab1.
        type("b1!");
        assertEquals("Ab1", get("player"));
        key(KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED, 0);
        // Left moves the caret before 1, so Backspace removes b.
        key(KeyEvent.VK_BACK_SPACE, KeyEvent.CHAR_UNDEFINED, 0);
        assertEquals("A1", get("player"));
        key(KeyEvent.VK_HOME, KeyEvent.CHAR_UNDEFINED, 0);
        // Home then Delete removes A, and the typed x and space land before 1.
        key(KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED, 0);
        type("x ");
        assertEquals("x 1", get("player"));
        key(KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED, 0);
        // After x 1, only 234567890 fits, reaching the 12-character limit, and abc is dropped.
        type("234567890abc");
        assertEquals("x 1234567890", get("player"));
        assertNull(get("done"));
        // Enter submits the input, which sets the submit variable done.
        key(KeyEvent.VK_ENTER, '\n', 0);
        assertEquals("TRUE", get("done"));
    }

    TextWidget line(String name) throws Exception {
        // Reads the private item table by reflection to reach an item's text widget by its line
        // name.
        Field entries = DialogView.class.getDeclaredField("entries");
        entries.setAccessible(true);
        return ((CommandLineItem) ((PooledHashtable) entries.get(dialog)).get(rs(name))).textWidget;
    }

    @Test
    void variableLineFollowsItsVariableAndInputShowsItsTextWithCursor() throws Exception {
        assertEquals("easy", line("shown").getText().toString());
        // The input line stays hidden until it has text.
        assertFalse(line("player").isVisible());
        click(320, 170);
        assertEquals("hard", line("shown").getText().toString());
        click(320, 260);
        type("ab");
        assertTrue(line("player").isVisible());
        // The shown text ends with the caret mark |, which the variable itself does not contain.
        assertEquals("ab|", line("player").getText().toString());
    }

    @Test
    void tabAndEnterMoveFocusBetweenInputs() {
        TextSource script = TextSource.obtain();
        // There are two digit inputs, with a focused first. Tab moves focus to b, and Enter from b
        // returns it to a, so a ends as 13.
        script.text = rs("@LINE{NAME=a,TYPE=INPUT,VARIABLE=a,IS_FOCUS=TRUE,ARE_DIGITS=TRUE,BUTTON_SIZE=100,Y=20}\n"
                + "@LINE{NAME=b,TYPE=INPUT,VARIABLE=b,ARE_DIGITS=TRUE,BUTTON_SIZE=100,Y=60}\n@SHOW ON\n@WAIT -1");
        dialog.showMenu(script);
        dialog.tick(0);
        type("1");
        key(KeyEvent.VK_TAB, '\t', 0);
        type("2");
        key(KeyEvent.VK_ENTER, '\n', 0);
        type("3");
        assertEquals("13", get("a"));
        assertEquals("2", get("b"));
    }

    Sprite animate(String animation) {
        SceneNode ref = SceneNode.obtain();
        ref.target = rs("dialogmark");
        ref.index = 4;
        TextSource script = TextSource.obtain();
        script.text = rs("@LINE{NAME=s,TYPE=TEXT,SPRITE=anim,SPRITE_ANIM=" + animation + "}\n@SHOW ON\n@WAIT -1");
        dialog.showMenu(script);
        Sprite sprite = handler.createSprite(ref);
        // The sprite is registered under anim before tick(0), so the script's SPRITE=anim line
        // finds it when the line is built.
        dialog.addItemSprite(rs("anim"), sprite);
        dialog.tick(0);
        return sprite;
    }

    @Test
    void animationStepsFramesAndVisibility() {
        // At 100 ms the frame is 1. At 200 ms it is 2 and the sprite is hidden, and at 300 ms it
        // is 3 and visible again.
        Sprite sprite = animate("2:100,!v,1:100");
        assertEquals(0, sprite.getFrame());
        dialog.tick(100);
        assertEquals(1, sprite.getFrame());
        dialog.tick(100);
        assertEquals(2, sprite.getFrame());
        assertFalse(sprite.isVisible());
        dialog.tick(100);
        assertEquals(3, sprite.getFrame());
        assertTrue(sprite.isVisible());
    }

    @Test
    void animationPlaysBackwardsLoopsAndChanceSequences() {
        // Stepping back from frame 0 lands on frame 3.
        Sprite sprite = animate("-1:100");
        dialog.tick(100);
        assertEquals(3, sprite.getFrame());
        // The frame stays at 1 across both ticks.
        sprite = animate("!l2[1:100],3:0");
        dialog.tick(100);
        assertEquals(1, sprite.getFrame());
        dialog.tick(100);
        assertEquals(1, sprite.getFrame());
        // This spec sets frame 2 at once, with no tick beyond the one in animate.
        sprite = animate("!r1[2:0],1:100");
        assertEquals(2, sprite.getFrame());
    }

    @Test
    void endlessAnimationStopsAfterABoundedRun() {
        // A spec whose steps take no time must still return from tick. The frame check only
        // confirms that the call came back.
        Sprite sprite = animate("1:0");
        dialog.tick(100);
        assertTrue(sprite.getFrame() >= 0);
    }

    TextWindow show(String text) {
        TextSource script = TextSource.obtain();
        script.text = rs(text + "\n@SHOW ON\n@WAIT -1");
        TextWindow menu = dialog.showMenu(script);
        dialog.tick(0);
        return menu;
    }

    @Test
    void resetDropsTheSpriteAndAReusedWindowKeepsNoShownFileOrFont() {
        TextWindow menu = show("@FONT font\n@SPRITE star");
        menu.reset();
        // reset clears the window's sprite.
        assertNull(menu.getSprite());
        show("@FONT font");
        dialog.closeMenu();
        // A window created after closeMenu starts with no show file and no font, even though the
        // last shown script set a font.
        TextWindow reused = TextWindow.create(dialog);
        assertNull(reused.getShowFile());
        assertNull(reused.getFont());
        reused.delete();
    }

    @Test
    void frameWithOnlyBottomEdgesShows() {
        NodeLoader loader = NodeLoader.obtain();
        // This frame config has only a bottom border and a bottom-right corner, and sets contentX
        // to 100.
        loader.load(null, rs("[bottomframe=[class=app.pool.FrameConfig][frame=[target=\"dialogpanel\"]]"
                + "[bottomBorder=[target=\"dialogmark\"][index=4]][cornerBottomRight=[target=\"dialogmark\"][index=4]]"
                + "[contentX=100][contentY=70][contentWidth=360][contentHeight=340]]"), rs("bottomframe.txt"));
        loader.delete();
        SceneNode frame = SceneNode.obtain();
        frame.target = rs("bottomframe");
        ((MenuConfig) dialog.getModel()).frames.add(rs("bottom"), frame);
        show("@BG bottom");
        assertEquals(100, dialog.contentX);
    }

    @Test
    void sliderWithoutButtonEndShows() throws Exception {
        ((MenuConfig) dialog.getModel()).buttonEnd = null;
        show("@LINE{NAME=level,TYPE=VALUE,VARIABLE=level,MIN=1,MAX=5,BUTTON_SIZE=200,Y=40}");
        assertNotNull(line("level"));
    }

    @Test
    void altEnterTogglesFullScreenOncePerHalfSecond() {
        // The first Alt+Enter is consumed and switches to full screen.
        assertTrue(key(KeyEvent.VK_ENTER, '\n', Event.ALT_MASK));
        assertTrue(screen.getDisplaySettings().fullScreen);
        // Further presses within 500 ms are ignored. Nothing changes at 0 or 499 ms, and at 500 ms
        // the press switches back.
        key(KeyEvent.VK_ENTER, '\n', Event.ALT_MASK);
        assertTrue(screen.getDisplaySettings().fullScreen);
        dialog.tick(499);
        key(KeyEvent.VK_ENTER, '\n', Event.ALT_MASK);
        assertTrue(screen.getDisplaySettings().fullScreen);
        dialog.tick(1);
        key(KeyEvent.VK_ENTER, '\n', Event.ALT_MASK);
        assertFalse(screen.getDisplaySettings().fullScreen);
    }

    @Test
    void topEdgeClickOpensTheInputDialogWhichOnlyCloses() {
        // A click on the top edge opens an input dialog and deactivates the status panel, and
        // tick(0) lets the dialog build.
        click(300, 1);
        assertFalse(screen.getStatusPanel().isActive());
        dialog.tick(0);
        click(320, 100);
        // Typing ab!12 leaves AB12: letters come out upper case and ! is dropped.
        type("ab!12");
        assertEquals("AB12", get("code"));
        // The second button only closes the dialog, after which the status panel is active again.
        click(320, 150);
        dialog.tick(0);
        assertFalse(dialog.hasMenu());
        assertTrue(screen.getStatusPanel().isActive());
    }
}
