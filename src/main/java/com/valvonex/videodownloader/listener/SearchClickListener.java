/*
 * Shows the cursor through the activity's public searchEditText field when the home search box is
 * tapped; nothing in this listener hides it again.
 */
package com.valvonex.videodownloader.listener;

import android.view.View;

import com.valvonex.videodownloader.activity.HomeActivity;

/**
 * A tap on the home search box shows its cursor, ready for typing.
 */
public class SearchClickListener implements View.OnClickListener {

    public final HomeActivity activity;

    public SearchClickListener(HomeActivity homeActivity) {
        activity = homeActivity;
    }

    @Override
    public void onClick(View v) {
        activity.searchEditText.setCursorVisible(true);
    }
}
