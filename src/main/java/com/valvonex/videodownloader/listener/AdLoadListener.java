/*
 * Writes each load result straight to HomeActivity's static interstitialAdPrimary; the failure
 * message is only logged.
 */
package com.valvonex.videodownloader.listener;

import android.util.Log;

import com.valvonex.videodownloader.activity.HomeActivity;

import e.g.b.b.a.y.InterstitialAd;
import e.g.b.b.a.y.InterstitialAdLoadCallback;

/**
 * The first interstitial load: a loaded ad becomes interstitialAdPrimary, the one the screens
 * show after their actions. A failed load leaves it null.
 */
public class AdLoadListener extends InterstitialAdLoadCallback {

    public final HomeActivity activity;

    public AdLoadListener(HomeActivity homeActivity) {
        activity = homeActivity;
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        HomeActivity.interstitialAdPrimary = interstitialAd;
    }

    @Override
    public void onAdFailedToLoad(String message) {
        Log.i("TAG", message);
        // Nulling on failure also drops any ad kept from an earlier load.
        HomeActivity.interstitialAdPrimary = null;
    }
}
