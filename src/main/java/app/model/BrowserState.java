/*
 * Holds one lazily created shared instance that carries a pending search link and a history group
 * between screens.
 */
package app.model;

public class BrowserState {
    public String searchLink;
    public HistoryGroup group;

    public static BrowserState instance;

    public static BrowserState getInstance() {
        if (instance == null) {
            instance = new BrowserState();
        }
        return instance;
    }
}
