/*
 * Forwards the activity and the link to InstallClickListener; everything a click does comes from
 * that parent.
 */
package com.valvonex.videodownloader.listener;

import com.valvonex.videodownloader.activity.HomeActivity;

/**
 * The update dialog's only button opens the announced link, where the new version is, as the
 * install button does.
 */
public class UpdateClickListener extends InstallClickListener {

    public UpdateClickListener(HomeActivity homeActivity, String link) {
        super(homeActivity, link);
    }
}
