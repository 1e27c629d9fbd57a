package app.ui.text;

/**
 * An axis-aligned box placed at an offset from its anchor position.
 */
public interface OffsetBox extends Area {

    /**
     * Offset of the box from its anchor; width and height give its extent.
     */
    public int getOffsetX();

    public int getOffsetY();

    public int getWidth();

    public int getHeight();
}
