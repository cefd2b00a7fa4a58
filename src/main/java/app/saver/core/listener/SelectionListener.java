package app.saver.core.listener;

import app.network.StatusListener;

/**
 * The status screen's listener for selection changes in its list.
 */
public interface SelectionListener extends StatusListener {
}
