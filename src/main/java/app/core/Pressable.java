package app.core;

/**
 * An element that the mouse presses.
 */
public interface Pressable {
}
