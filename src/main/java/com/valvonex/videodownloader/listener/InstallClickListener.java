/*
 * Hands the announced link to any app that can view it, through an ACTION_VIEW intent started from
 * HomeActivity.
 */
package com.valvonex.videodownloader.listener;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.valvonex.videodownloader.activity.HomeActivity;

/**
 * The announcement's install button opens the announced link.
 */
public class InstallClickListener implements DialogInterface.OnClickListener {

    public final HomeActivity activity;
    public final String url;

    public InstallClickListener(HomeActivity homeActivity, String link) {
        activity = homeActivity;
        url = link;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Uri.parse accepts any string, but if no installed app handles the result, startActivity
        // throws ActivityNotFoundException.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
