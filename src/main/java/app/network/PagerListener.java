package app.network;

/**
 * The screen that owns the how-to pager (HowToUseActivity).
 */
public interface PagerListener {
}
