package app.ui.core;

/**
 * Listens to the scenes of a {@link Core}.
 */
public interface Listener {
}
