package app.core;

/**
 * An element that can take the focus.
 */
public interface Focusable {
}
