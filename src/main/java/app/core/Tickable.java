package app.core;

/**
 * An element that the handler advances each tick.
 */
public interface Tickable {
}
