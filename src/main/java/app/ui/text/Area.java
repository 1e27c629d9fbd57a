package app.ui.text;

/**
 * A shape that takes part in collision checks.
 */
public interface Area {
}
