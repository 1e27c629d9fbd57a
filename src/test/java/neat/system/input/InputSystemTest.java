/*
 * Feeds AWT key and mouse events to an InputSystem whose host records every posted event, and
 * checks how they are turned into pooled key and input events.
 */
package neat.system.input;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Canvas;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import neat.system.Host;
import neat.system.audio.PooledInputEvent;
import neat.system.audio.PooledKeyEvent;
import org.junit.jupiter.api.Test;

class InputSystemTest {
    final List<Object> posted = new ArrayList<>();
    /**
     * Only post does anything here. It collects the events in order, so index 0 is the key and
     * index 1 the mouse press.
     */
    final InputSystem input = new InputSystem(new Host() {
        public Object getSystem(int id) { return null; }
        public void post(Object event) { posted.add(event); }
        public Host getService(Object key) { return null; }
    });
    final Canvas source = new Canvas();

    @Test
    void awtEventsBecomePooledEvents() {
        input.keyPressed(new KeyEvent(source, KeyEvent.KEY_PRESSED, 5L, InputEvent.SHIFT_MASK, KeyEvent.VK_2, '@'));
        input.mousePressed(new MouseEvent(source, MouseEvent.MOUSE_PRESSED, 6L, InputEvent.BUTTON1_MASK, 12, 34, 1, false));

        PooledKeyEvent key = (PooledKeyEvent) posted.get(0);
        // A VK_2 press with Shift must be posted with code 0x12340000 while keeping the typed '@'.
        assertEquals(0x12340000, key.keyCode);
        assertEquals('@', key.keyChar);
        PooledInputEvent press = (PooledInputEvent) posted.get(1);
        assertEquals(12, press.x);
        assertEquals(34, press.y);
        // Button-one alone sets only the left flag. The event's x and y are copied unchanged.
        assertTrue(press.leftButton);
        assertFalse(press.rightButton);
    }
}
