/*
 * Creates and attaches each provider that the package manager lists for this app, runs the normal
 * start-up, then points two stored hosts at the local machine.
 */
package com.valvonex.videodownloader.app;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

/**
 * Robolectric runs this in place of DemoApplication (its "Test" + application name rule). Android
 * creates the manifest's providers (DownloadProvider, Picasso's, the FileProvider) before
 * Application.onCreate; Robolectric 4.18 creates none at start, so this does it first, then starts
 * the app as written.
 */
public class TestDemoApplication extends DemoApplication {

    @Override
    public void onCreate() {
        try {
            // Without GET_PROVIDERS the providers array is not filled in.
            ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo info : providers) {
                ContentProvider provider = (ContentProvider) Class.forName(info.name).getDeclaredConstructor().newInstance();
                // attachInfo gives the provider its context and runs its onCreate, as Android
                // would.
                provider.attachInfo(this, info);
            }
        } catch (Exception e) {
            // Any failing provider stops start-up instead of failing a later test.
            throw new IllegalStateException(e);
        }
        super.onCreate();
        // The hosts a try must reach point at this machine; a test sets its own server.
        d.v.t.m0("announcement_url", "http://127.0.0.1:9/a10.json");
        d.v.t.m0("api_base_url", "http://127.0.0.1:9/");
    }
}
