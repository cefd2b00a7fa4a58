/*
 * A dialog button that only dismisses its dialog, whichever button it is set on; the HomeActivity
 * given is stored but not read.
 */
package com.valvonex.videodownloader.listener;

import android.content.DialogInterface;

import com.valvonex.videodownloader.activity.HomeActivity;

public class CancelClickListener implements DialogInterface.OnClickListener {

    public final HomeActivity activity;

    public CancelClickListener(HomeActivity homeActivity) {
        activity = homeActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
