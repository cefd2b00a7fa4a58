package app.ui.listener;

/**
 * A listener on the browser's state.
 */
public interface StateListener {
}
