/*
 * Runs for any editor action, whatever actionId is: it hides the keyboard, loads the typed text,
 * then shows the primary interstitial if one exists.
 */
package app.browser;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.valvonex.videodownloader.activity.HomeActivity;

import app.util.AdUtils;

public class UrlEditorActionListener implements TextView.OnEditorActionListener {

    public final BrowserFragment browser;

    public UrlEditorActionListener(BrowserFragment browserFragment) {

        this.browser = browserFragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        AdUtils.hideKeyboard(browser.getActivity());
        // The text is appended to the search engine prefix with no encoding, so typing cats gives
        // that prefix followed by cats.
        String url = browser.getSearchEngineUrl() + browser.searchField.getText().toString();
        if (browser.webView.getVisibility() == View.VISIBLE) {
            browser.webView.loadUrl(url);
        } else {
            // With the web view hidden, the raw text goes to browser.loadUrl instead of the
            // prefixed string.
            browser.loadUrl(browser.searchField.getText().toString());
        }
        e.g.b.b.a.y.a interstitialAd = HomeActivity.interstitialAdPrimary;
        if (interstitialAd != null) {
            interstitialAd.c(browser.getActivity());
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }
        // Returning false leaves the action unconsumed, so the widget's default handling still
        // runs.
        return false;
    }
}
