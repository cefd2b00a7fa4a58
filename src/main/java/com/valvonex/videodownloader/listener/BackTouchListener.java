package com.valvonex.videodownloader.listener;

import android.view.MotionEvent;
import android.view.View;

import com.valvonex.videodownloader.activity.HomeActivity;

/**
 * Consumes every touch on the back screen shown while the activity finishes, so the screen
 * behind it can no longer be used.
 */
public class BackTouchListener implements View.OnTouchListener {

    public final HomeActivity activity;

    public BackTouchListener(HomeActivity homeActivity) {
        activity = homeActivity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
