/*
 * Hides the browser's unsupported-content container, then hands the press to the host's
 * onBackPressed, which requires the host to be a HomeActivity.
 */
package app.browser;

import android.view.View;

import com.valvonex.videodownloader.activity.HomeActivity;

public class HomeBackClickListener implements View.OnClickListener {

    public final BrowserFragment browser;

    public HomeBackClickListener(BrowserFragment browserFragment) {
        this.browser = browserFragment;
    }

    @Override
    public void onClick(View v) {
        browser.unsupportedContainer.setVisibility(View.GONE);

        ((HomeActivity) browser.getActivity()).onBackPressed();
    }
}
