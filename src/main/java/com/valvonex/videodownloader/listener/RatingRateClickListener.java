/*
 * Handles the rate button. A click hides the rating layout through the activity's public field,
 * then fires a view intent for the store link and leaves the system to pick the app that opens it.
 */
package com.valvonex.videodownloader.listener;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.valvonex.videodownloader.activity.HomeActivity;

/**
 * Closes the rating layout and opens the app's store page, where the rating is given.
 */
public class RatingRateClickListener implements View.OnClickListener {

    public final HomeActivity activity;

    public RatingRateClickListener(HomeActivity homeActivity) {
        activity = homeActivity;
    }

    @Override
    public void onClick(View v) {
        // The layout is hidden before the store opens, so it is already gone when the user comes
        // back to the activity.
        activity.ratingRelativeLayout.setVisibility(View.GONE);
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.valvonex.videodownloader")));
    }
}
