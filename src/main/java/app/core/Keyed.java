package app.core;

/**
 * An element kept under a key.
 */
public interface Keyed {
}
