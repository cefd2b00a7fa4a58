/*
 * The single callback carries no data, so implementers read the selection themselves.
 */
package app.network;

/**
 * Told when the selection in the status list changes.
 */
public interface StatusListener {
    void onSelectionChanged();
}
