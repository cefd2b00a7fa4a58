package com.valvonex.videodownloader.listener;

import android.view.View;

import com.valvonex.videodownloader.activity.HomeActivity;

public class RatingCloseClickListener implements View.OnClickListener {

    public final HomeActivity activity;

    public RatingCloseClickListener(HomeActivity homeActivity) {
        activity = homeActivity;
    }

    @Override
    public void onClick(View v) {
        activity.ratingRelativeLayout.setVisibility(View.GONE);
    }
}
