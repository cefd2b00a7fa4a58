/*
 * On the editor action it reads the box's trimmed text, raises the activity's navigationBusy flag,
 * queues the activity's resetBusyRunnable on its handler, hides the keyboard, puts the text in the
 * BrowserState singleton and shows the browser fragment, which takes the text from there. Each
 * step reads or writes public state on the shared HomeActivity.
 */
package com.valvonex.videodownloader.listener;

import android.view.KeyEvent;
import android.widget.TextView;

import com.valvonex.videodownloader.activity.HomeActivity;

import app.browser.BrowserFragment;
import app.model.BrowserState;
import app.util.AdUtils;

/**
 * The home search box's action opens its text in the browser, which loads it as a link or
 * searches for it. Blank text opens nothing. The action can arrive twice for one key press, so
 * while navigationBusy is set (2000 ms) a repeat is ignored.
 */
public class SearchEditorActionListener implements TextView.OnEditorActionListener {

    public final HomeActivity activity;

    public SearchEditorActionListener(HomeActivity homeActivity) {
        activity = homeActivity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        String text = activity.searchEditText.getText().toString().trim();
        // Returning false for blank text or while busy leaves the action unhandled, so the
        // editor's default handling runs instead.
        if (text.isEmpty() || activity.navigationBusy) {
            return false;
        }
        activity.navigationBusy = true;
        // The 2000 ms is the length of the guard. BrowserNavigationTest.search idles the looper
        // for 2 s before each search for this reason.
        activity.handler.postDelayed(activity.resetBusyRunnable, 2000);
        AdUtils.hideKeyboard(activity);
        // Stored before showFragment so that the browser finds the text when it starts.
        BrowserState.getInstance().searchLink = text;
        HomeActivity.showFragment(activity, BrowserFragment.class.getName(), "search");
        return true;
    }
}
