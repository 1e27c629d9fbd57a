package neat.system.audio;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import neat.system.wrapper.directx.DxInputEvent;

/**
 * Augmented mouse key input event state.
 *
 * @see neat.system.audio.PooledMouseEvent
 * @see neat.system.audio.PooledMouseEventB
 * @see neat.system.audio.PooledMouseEventC
 */
public abstract class MouseEventData
    extends neat.system.pool.PoolableEvent
{

    /**
     * Timestamp of the input event, in milliseconds since January 1, 1970.
     * Zero for DirectX events.
     */
    public long timestamp;

    /**
     * The absolute X offset at the time of the event.
     */
    public int x;

    /**
     * The absolute Y offset at the time of the event.
     */
    public int y;

    /**
     * Whether the left (or first) button of the mouse was down or up
     * during the input event.
     */
    public boolean leftButton;

    /**
     * Whether the middle (or second) button of the mouse was down or up
     * during the input event.
     */
    public boolean middleButton;

    /**
     * Whether the right (or last) button of the mouse was down or up
     * during the input event.
     */
    public boolean rightButton;

    /**
     * Mouse event counter.
     */
    public static int created;

    /**
     * Read data from the specified AWT mouse event.
     */
    protected void readAwtEvent(MouseEvent event)
    {
        timestamp = event.getWhen();

        x = event.getX();
        y = event.getY();

        int modifiers = event.getModifiers();
        leftButton = (modifiers & InputEvent.BUTTON1_MASK) != 0;
        middleButton = (modifiers & InputEvent.BUTTON2_MASK) != 0;
        rightButton = (modifiers & InputEvent.BUTTON3_MASK) != 0;
    }

    /**
     * Read data from the specified DirectX mouse event.
     */
    protected void readDxEvent(DxInputEvent event)
    {
        timestamp = 0;

        x = event.getX();
        y = event.getY();

        int modifiers = event.getModifiers();
        leftButton = (modifiers & InputEvent.BUTTON1_MASK) != 0;
        middleButton = (modifiers & InputEvent.BUTTON2_MASK) != 0;
        rightButton = (modifiers & InputEvent.BUTTON3_MASK) != 0;
    }

    /**
     * Copy data from the specified event.
     */
    protected void copyFrom(MouseEventData copyFromEvent)
    {
        timestamp = copyFromEvent.timestamp;

        x = copyFromEvent.x;
        y = copyFromEvent.y;

        leftButton = copyFromEvent.leftButton;
        middleButton = copyFromEvent.middleButton;
        rightButton = copyFromEvent.rightButton;
    }
}
