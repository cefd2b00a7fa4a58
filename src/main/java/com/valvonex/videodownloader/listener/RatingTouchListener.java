/*
 * Sits on the rating card and swallows its touches; it keeps the activity but reads nothing from
 * it.
 */
package com.valvonex.videodownloader.listener;

import android.view.MotionEvent;
import android.view.View;

import com.valvonex.videodownloader.activity.HomeActivity;

/**
 * Consumes every touch on the rating card, so a tap on the card does not reach the layout
 * behind it, whose click closes the rating layout.
 */
public class RatingTouchListener implements View.OnTouchListener {

    public final HomeActivity activity;

    public RatingTouchListener(HomeActivity homeActivity) {
        activity = homeActivity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true for every action, down included, claims the whole gesture, so no part of
        // it reaches the views behind the card.
        return true;
    }
}
