package app.core;

/**
 * An element that shows a sprite.
 */
public interface Renderable {
}
