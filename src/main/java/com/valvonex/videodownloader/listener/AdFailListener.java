/*
 * Writes each load result straight to HomeActivity's static interstitialAd, so the ad outlives
 * this callback; the activity field is not read by either method.
 */
package com.valvonex.videodownloader.listener;

import android.util.Log;

import com.valvonex.videodownloader.activity.HomeActivity;

import e.g.b.b.a.y.InterstitialAd;
import e.g.b.b.a.y.InterstitialAdLoadCallback;

/**
 * The second interstitial load: a loaded ad becomes interstitialAd, the one Back shows on the
 * way out. A failed load leaves it null, and Back shows the back screen instead.
 */
public class AdFailListener extends InterstitialAdLoadCallback {

    public final HomeActivity activity;

    public AdFailListener(HomeActivity homeActivity) {
        activity = homeActivity;
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        HomeActivity.interstitialAd = interstitialAd;
    }

    @Override
    public void onAdFailedToLoad(String message) {
        Log.i("TAG", message);
        // Nulling on failure also drops any ad kept from an earlier load.
        HomeActivity.interstitialAd = null;
    }
}
