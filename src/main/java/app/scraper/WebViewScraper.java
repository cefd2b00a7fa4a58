/*
 * Gets a video link through a hidden WebView. load() opens a fixed converter page, and each
 * finished page gets the link and a bundled script injected. showHtml, exposed to page scripts as
 * App.showHtml, receives HTML from the page and builds the DownloadItem from it. The shared fields
 * are set by load, so it must run first. The context must be an Activity, because showHtml posts
 * the WebView teardown to its UI thread.
 */
package app.scraper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.model.DownloadItem;
import app.network.ItemListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class WebViewScraper extends ScraperBase {
    public DownloadItem video;

    public Context context;
    public String url;
    public WebView webView;
    public ItemListener callback;
    /**
     * Set again at every page start and cleared after one injection, so each page load gets the
     * script once.
     */
    public boolean injectScript = true;

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    public void load(Context ctx, String link, String userAgent, ItemListener callback) {
        this.context = ctx;
        this.url = link;
        this.callback = callback;
        webView = new WebView(ctx);
        webView.getSettings().setJavaScriptEnabled(true);
        // Registers this object so that page scripts can call showHtml as App.showHtml.
        webView.addJavascriptInterface(this, "App");
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        webView.setWebViewClient(webViewClient);
        // The link to convert is not part of this URL; it is injected once the page finishes.
        webView.loadUrl("https://snaptik.app/");
    }


    public WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            injectScript = true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (injectScript) {
                try {
                    InputStream inputStream = context.getAssets().open("js/tiktok_script.js");
                    byte[] buffer = new byte[inputStream.available()];
                    inputStream.read(buffer);
                    inputStream.close();
                    String tiktokUrl = WebViewScraper.this.url;
                    // The script is Base64-encoded so its quotes and line breaks survive inside
                    // the javascript: URL; window.atob decodes it in the page.
                    String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
                    // the link is passed as an escaped JS string literal
                    view.loadUrl("javascript:(function () { var parent = document.body;" +
                            "var p = document.createElement('p');" +
                            "p.id = \"DownloadUrl\";" +
                            "p.innerHTML = " + JSONObject.quote(tiktokUrl) + ";" +
                            "parent.appendChild(p);})()");
                    // The link paragraph is added first so that the element with id DownloadUrl
                    // already exists when the injected script runs.
                    view.loadUrl("javascript:(function() {" +
                            "var parent = document.getElementsByTagName('head').item(0);" +
                            "var script = document.createElement('script');" +
                            "script.type = 'text/javascript';" +
                            "script.innerHTML = window.atob('" + encoded + "');" +
                            "parent.appendChild(script)" +
                            "})()"
                    );
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Cleared even when the asset failed to load, so injection is not tried again
                // until the next navigation starts.
                injectScript = false;
            }
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation is reloaded in this same WebView, and returning true stops any
            // outside handling.
            view.loadUrl(url);
            return true;
        }
    };

    @JavascriptInterface
    public void showHtml(String html) {
        // Runs on the WebView's JavaScript bridge thread rather than the UI thread, which is why
        // the WebView is touched only through runOnUiThread. The link is the href of the first
        // child of the first .abuttons element, and the thumbnail is the src of the first img that
        // has one.
        Document dom = Jsoup.parse(html);
        String link = dom.select(".abuttons").get(0).child(0).attr("href");
        String thumbnail = dom.select("img").attr("src");

        // The first run of digits in the thumbnail URL names the file; for example,
        // ".../7123456/cover.jpg" gives "TikTok_7123456".
        Pattern p = Pattern.compile("\\d+");
        Matcher m = p.matcher(thumbnail);
        m.find();
        String id = m.group();

        ArrayList<DownloadItem.Part> parts = new ArrayList<>();
        String title = "TikTok_" + id;
        // A link attribute holding the literal text "null" means no video was found.
        if (!link.equals("null")) {
            String outputPath = new File(downloadDir(), title + ".mp4").getPath();
            parts.add(new DownloadItem.Part(720, 0, link, 0L));
            // url here is the page link given to load(), stored as the item's source page.
            video = new DownloadItem(outputPath, url, 0, parts, thumbnail);
            callback.onFinished(video);

            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    // After a success the WebView is blanked, destroyed and dropped, so it keeps
                    // no page once the item is delivered.
                    webView.loadUrl("about:blank");
                    webView.destroy();
                    webView = null;
                }
            });
        } else {
            // The page found no video: the caller is told so, as the fallback API callback does.
            callback.onFinished(null);
            ((Activity) context).runOnUiThread(webView::destroy);
        }
    }

}
