/*
 * Hides HomeActivity's ratingRelativeLayout when the listened view is tapped.
 */
package com.valvonex.videodownloader.listener;

import android.view.View;

import com.valvonex.videodownloader.activity.HomeActivity;

/**
 * A tap on the dimmed area around the rating card closes the rating layout.
 */
public class RatingClickListener implements View.OnClickListener {

    public final HomeActivity activity;

    public RatingClickListener(HomeActivity homeActivity) {
        activity = homeActivity;
    }

    @Override
    public void onClick(View v) {
        // GONE rather than INVISIBLE, so the layout also gives up its space in the parent.
        activity.ratingRelativeLayout.setVisibility(View.GONE);
    }
}
