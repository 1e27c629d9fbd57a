/*
 * Drives a Button in a handler started by HandlerFixture, using synthetic mouse events and timer
 * ticks. The button's sprite is a 20 by 20 object at 10,10. In these cases frame index 1 is idle,
 * 2 is hovered and 3 is pressed. Press and release reach a PressTarget scene named door, and an
 * observer logs p, r and x. Timer ticks end a press after pressDuration and make a repeating
 * button blink every blinkInterval.
 */
package app.scene;

import static app.scene.HandlerFixture.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import engine.scene.base.RecyclableBase;

class ButtonTest
{
    /**
     * The scene's name is set through a RecyclableBase, so the button's pressTarget and
     * releaseTarget can find it as door. It counts each press call.
     */
    static class Door extends app.core.Scene implements PressTarget
    {
        int presses;
        Door(String name) { RecyclableBase data = new RecyclableBase(); data.setName(text(name)); readAttributes(data); }
        public void press() { presses++; }
    }

    static class Listener implements ButtonListener
    {
        String log = "";
        public void onPressed(Button button) { log += "p"; }
        public void onReleased(Button button) { log += "r"; }
        public void onRemoved(Button button) { log += "x"; }
    }

    /**
     * Loads the sprite data bs first, then starts the handler with one ButtonData child whose
     * sprite targets bs by name. Returns the first Button the handler holds.
     */
    static Button button(SceneHandler handler) throws Exception
    {
        load("[bs=[class=app.ui.text.model.ObjectNode][imageFlags=4][x=10][y=10][width=20][height=20]]");
        start(handler, host(Files.createTempDirectory("button").toFile()),
            "[ok=[class=app.scene.data.ButtonData][sprite=[target=\"bs\"]][hoverable=true][pressDuration=300][blinkInterval=100]"
            + "[pressTarget=\"door\"][releaseTarget=\"door\"]]");
        return (Button) find(handler, Button.class);
    }

    @Test
    void mousePressesAndReleasesTheButtonInsideItsSprite() throws Exception
    {
        SceneHandler handler = SceneHandler.obtain();
        Button button = button(handler);
        Door door = new Door("door");
        handler.addNode(door);
        Listener listener = new Listener();
        button.addObserver(listener);
        assertEquals(1, button.getFrameIndex());

        // The point 15,15 lies inside the sprite's 10 to 30 square, so moving there hovers the
        // button.
        mouse(handler, MouseEvent.MOUSE_MOVED, 15, 15, 0);
        assertEquals(2, button.getFrameIndex());
        mouse(handler, MouseEvent.MOUSE_PRESSED, 15, 15, LEFT);
        assertTrue(button.isPressed());
        assertEquals(3, button.getFrameIndex());
        // The renderer's frame catches up with the frame index only after a frame is processed.
        handler.onFrame();
        assertEquals(3, button.getRenderer().getFrame());
        mouse(handler, MouseEvent.MOUSE_RELEASED, 15, 15, LEFT);
        assertFalse(button.isPressed());
        // door is both pressTarget and releaseTarget, so the press and the release each call press
        // once.
        assertEquals(2, door.presses);
        assertEquals("pr", listener.log);

        // Deleting the handler removes the button, which logs x to the observer.
        handler.delete();
        assertEquals("prx", listener.log);
    }

    @Test
    void pressesOutsideOrWithTheOtherButtonAreIgnored() throws Exception
    {
        SceneHandler handler = SceneHandler.obtain();
        Button button = button(handler);
        // The point 40,15 lies past x 30, outside the sprite, and the second press uses the right
        // button. Neither one changes frame 1.
        mouse(handler, MouseEvent.MOUSE_PRESSED, 40, 15, LEFT);
        mouse(handler, MouseEvent.MOUSE_PRESSED, 15, 15, RIGHT);
        assertFalse(button.isPressed());
        assertEquals(1, button.getFrameIndex());
    }

    @Test
    void aPressReleasesItselfAfterItsDurationAndARepeatingButtonBlinks() throws Exception
    {
        SceneHandler handler = SceneHandler.obtain();
        Button button = button(handler);
        Listener listener = new Listener();
        button.addObserver(listener);
        mouse(handler, MouseEvent.MOUSE_PRESSED, 15, 15, LEFT);
        // 299 ms is 1 ms short of pressDuration 300. The next 1 ms tick releases the button.
        handler.onTimer(299);
        assertTrue(button.isPressed());
        handler.onTimer(1);
        assertFalse(button.isPressed());
        assertEquals("pr", listener.log);
        assertEquals(1, button.getFrameIndex());

        button.setRepeating(true);
        // With blinkInterval 100, each 100 ms tick switches the frame between 2 and 1.
        handler.onTimer(100);
        assertEquals(2, button.getFrameIndex());
        handler.onTimer(100);
        assertEquals(1, button.getFrameIndex());
        button.setDisabled(true);
        handler.onFrame();
        // Once the button is disabled and a frame has run, the renderer reports settled.
        assertTrue(button.getRenderer().isSettled()); // hidden
    }
}
