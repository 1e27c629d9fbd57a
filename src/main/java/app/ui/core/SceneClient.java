package app.ui.core;

/**
 * A scene host whose scenes are made for it in particular.
 */
public interface SceneClient {
}
