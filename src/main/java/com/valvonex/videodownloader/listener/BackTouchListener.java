/*
 * Adds no behaviour: the constructor passes the activity to RatingTouchListener, whose touch
 * handling applies unchanged.
 */
package com.valvonex.videodownloader.listener;

import com.valvonex.videodownloader.activity.HomeActivity;

/**
 * Consumes every touch on the back screen shown while the activity finishes, so the screen
 * behind it can no longer be used.
 */
public class BackTouchListener extends RatingTouchListener {

    public BackTouchListener(HomeActivity homeActivity) {
        super(homeActivity);
    }
}
