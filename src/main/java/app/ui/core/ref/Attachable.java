package app.ui.core.ref;

/**
 * A data node from which a scene is made.
 */
public interface Attachable {
}
