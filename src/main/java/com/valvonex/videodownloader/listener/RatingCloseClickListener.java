/*
 * A subclass that only passes the home activity to RatingClickListener and takes all of its click
 * handling from that parent unchanged.
 */
package com.valvonex.videodownloader.listener;

import com.valvonex.videodownloader.activity.HomeActivity;

/**
 * The rating layout's close button hides it, as a tap around the card does.
 */
public class RatingCloseClickListener extends RatingClickListener {

    public RatingCloseClickListener(HomeActivity homeActivity) {
        super(homeActivity);
    }
}
