/*
 * Runs one browser page inside HomeActivity: it either lists saved history rows or loads a typed
 * address or search into a WebView, then watches that page for something downloadable. Its web
 * view client blocks requests the ad list matches, saves a screenshot, URL and title into the
 * selected tab row, and, once per page URL, hands the page to a site scraper chosen from host and
 * path, while loaded resources can also be probed for a direct media link. Scrapers, the resource
 * checks and the download listener all report into currentDownload and recolour the download
 * button, and tapping that button opens either a no-link dialog or the quality chooser for the
 * stored item. The chrome client drives the progress bar, writes history rows and swaps in
 * full-screen video views. The WebView, progress bar, search field and download button are static,
 * so the most recently created fragment's views are the ones every instance touches.
 */
package app.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valvonex.videodownloader.R;
import com.valvonex.videodownloader.activity.HomeActivity;
import com.valvonex.videodownloader.activity.SettingsActivity;
import com.google.gson.Gson;

import app.util.AdUtils;
import app.ads.DialogCancelListener;
import app.ads.DialogOkListener;
import app.database.TabDatabase;
import app.dialog.QualityChooserDialog;
import app.model.BrowserState;
import app.model.DownloadInfo;
import app.model.DownloadItem;
import app.model.KeyValue;
import app.network.Api;
import app.network.ItemListener;
import app.scraper.ApiClient;
import app.scraper.DailymotionCallback;
import app.scraper.DailymotionFetchTask;
import app.scraper.DailymotionParser;
import app.scraper.DownloadNamer;
import app.scraper.FirstApiScraper;
import app.scraper.MetaPageTask;
import app.scraper.UrlProbeTask;
import app.scraper.VideoHolder;
import app.scraper.VideoListCallback;
import app.scraper.WebViewScraper;
import app.ui.AdBlocker;
import app.ui.BookmarkDialog;
import app.ui.DownloadQueue;
import app.ui.QueueItem;
import app.ui.RecyclerItemClickListener;
import app.ui.adapter.HistoryAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One onClick serves the refresh, download and more buttons, told apart by comparing the clicked
 * view by identity with the stored fields.
 */
public class BrowserFragment extends Fragment implements View.OnClickListener {

    /**
     * Created in onViewCreated and used for the tab rows, for reading history in history mode, and
     * for inserting history rows from the chrome client.
     */
    public TabDatabase database;
    /**
     * Static, so each onViewCreated replaces the instance that every BrowserFragment and its inner
     * clients read; the inner clients use this field rather than the WebView passed to their
     * callbacks.
     */
    public static WebView webView;
    public static ProgressBar progressBar;
    public static EditText searchField;
    public static LinearLayout downloadLayout;

    /**
     * Compared with "history" in onViewCreated, so it must be non-null; any other value makes the
     * fragment load defaultUrl.
     */
    public String mode;
    public RelativeLayout container;
    /**
     * Taken from the BrowserState singleton's searchLink and passed to loadUrl when the fragment
     * is not in history mode.
     */
    public String defaultUrl;
    /**
     * Replaced in history mode by (title, URL) pairs read from the history table, newest first.
     */
    public List<KeyValue> historyItems = new ArrayList<>();
    public RecyclerView historyList;
    public HistoryAdapter historyAdapter;
    /**
     * The item detected for the current page, or null when none; onPageStarted clears it, and the
     * scrapers, the resource checks and DownloadHandler set it. onClick branches on it to show
     * either the no-link dialog or the quality chooser.
     */
    public DownloadItem currentDownload = null;
    /**
     * Shared by every detection path: it supplies the download folder and file names, the query
     * suffix for the video API call, and the checkResources flag that turns per-resource probing
     * on and off.
     */
    public DownloadNamer downloadNamer = new DownloadNamer();
    /**
     * Row of the selected tab; onPageCommitVisible writes the page into it and onReceivedIcon
     * reads its resumable flag to decide whether to record history.
     */
    public DownloadInfo currentTab;
    /**
     * Last page URL a site scraper was dispatched for; starting empty means the first loaded
     * resource of any page triggers a dispatch.
     */
    public String lastPageUrl = "";
    public String savedUserAgent = "";

    /**
     * The mode string chooses the view at creation: "history" shows the saved list, anything else
     * opens the browser on defaultUrl.
     */
    public BrowserFragment(String mode) {
        this.mode = mode;
    }

    public RelativeLayout unsupportedContainer;
    public ImageButton closeButton;
    public Button recommendButton;
    public ConstraintLayout youtubeNotSupportedLayout;
    public ImageView refreshButton;
    public ImageView moreButton;

    /**
     * Only inflates the layout; every view lookup and listener happens in onViewCreated, after the
     * hierarchy exists.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_browser, container, false);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        database = new TabDatabase(requireContext());
        // Picks the stored tab whose id equals what d.v.t.J returns for "selected_tab_id" with 1
        // as second argument; with duplicate ids the last match wins, and with no match currentTab
        // stays null.
        for (DownloadInfo tabInfo : database.getTabs()) {
            if (tabInfo.id == d.v.t.J("selected_tab_id", 1))
                currentTab = tabInfo;
        }
        // Hides HomeActivity's search and top bars and shows its bottom bar through its static
        // fields, which must already be set when this fragment is created.
        HomeActivity.searchLayout.setVisibility(View.GONE);
        HomeActivity.topLayout.setVisibility(View.GONE);
        HomeActivity.bottomLayout.setVisibility(View.VISIBLE);
        HomeActivity.previousButton.setColorFilter(getResources().getColor(android.R.color.black));
        AdUtils.showBannerAd(getActivity());
        container = view.findViewById(R.id.container);
        defaultUrl = BrowserState.getInstance().searchLink;
        webView = view.findViewById(R.id.webview);
        searchField = view.findViewById(R.id.et_search);
        refreshButton = view.findViewById(R.id.img_refresh);
        downloadLayout = view.findViewById(R.id.ll_download);
        moreButton = view.findViewById(R.id.img_more);
        progressBar = view.findViewById(R.id.progressbar);
        historyList = view.findViewById(R.id.recycler_history_list);

        // YouTube not supported views
        youtubeNotSupportedLayout = view.findViewById(R.id.youtube_not_supported_constraintLayout);
        unsupportedContainer = view.findViewById(R.id.youtube_not_supported_relativeLayout);
        closeButton = view.findViewById(R.id.closeImageButton);
        recommendButton = view.findViewById(R.id.recommendWebsiteButton);

        refreshButton.setOnClickListener(this);
        downloadLayout.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        // History mode hides every browser view and shows the list; loadUrl reverses this when a
        // row is tapped.
        if (mode.equals("history")) {
            historyList.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            // Reads every history row newest first, since rows are ordered by id descending,
            // mapping history_title to the key and history_URL to the value; getColumnIndexOrThrow
            // throws if either column is missing.
            SQLiteDatabase sqLiteDatabase = database.getReadableDatabase();
            List<KeyValue> historyItems = new ArrayList<>();
            Cursor myHistoryCursor = sqLiteDatabase.query("history", null, null, null, null, null, "id DESC");
            if (null != myHistoryCursor) {
                if (myHistoryCursor.moveToFirst()) {
                    do {
                        String historyTitle = myHistoryCursor.getString(myHistoryCursor.getColumnIndexOrThrow("history_title"));
                        String historyUrl = myHistoryCursor.getString(myHistoryCursor.getColumnIndexOrThrow("history_URL"));
                        historyItems.add(new KeyValue(historyTitle, historyUrl));
                    } while (myHistoryCursor.moveToNext());
                }
                myHistoryCursor.close();
            }
            // The cursor and database are closed before the list is shown, so the adapter holds
            // only the copied pairs, not live database rows.
            sqLiteDatabase.close();
            this.historyItems = historyItems;
            // An empty history leaves the RecyclerView with no adapter or layout manager, so
            // nothing is drawn.
            if (this.historyItems.size() != 0) {
                historyAdapter = new HistoryAdapter(getActivity(), this.historyItems);
                historyList.setLayoutManager(new LinearLayoutManager(getActivity()));
                historyList.setAdapter(historyAdapter);
                historyAdapter.notifyDataSetChanged();
            }

            // The click listener is attached even for an empty list; positions index the local
            // list, which is the same object stored in the field.
            historyList.addOnItemTouchListener(
                    new RecyclerItemClickListener(getActivity(), historyList, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // value holds the history_URL column, so a tap reopens that address
                            // through loadUrl, which also hides this list.
                            loadUrl(historyItems.get(position).value);
                        }

                        @Override
                        public void onLongItemClick(View view, int position) {

                            // The tapped row view is cast to LinearLayout, so the history item
                            // layout's root must be a LinearLayout or the long press throws.
                            TabMenuClickListener.showMenu(BrowserFragment.this, (LinearLayout) view, historyItems.get(position));
                        }
                    })
            );
        } else {
            // Browser mode starts on the search link, going through the same address-or-search
            // decision as typed text.
            loadUrl(defaultUrl);
        }

        // YouTube not supported - Touch listener
        unsupportedContainer.setOnTouchListener(new View.OnTouchListener() {
            // Returning true marks every touch handled, so nothing under the unsupported-site
            // notice, including the WebView, receives it.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consume the touch
                return true;
            }
        });

        youtubeNotSupportedLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action loads the typed text; returning false lets the keyboard's
                // default handling run as well, for that and every other action.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    loadUrl(searchField.getText().toString());
                }
                return false;
            }
        });

        closeButton.setOnClickListener(new HomeBackClickListener(this));

        recommendButton.setOnClickListener(new BackClickListener(this));
    }

    /**
     * Renders the current page to a PNG named after the tab id in the app's external files folder
     * and returns its path, or the literal string "null" when any step throws. With a laid-out
     * WebView it draws capturePicture into a bitmap 1000 pixels tall whose width is the picture's
     * width, or 500 if that is zero; before layout, at width 0, it uses the container's drawing
     * cache instead.
     */
    public final String captureScreenshot() {
        Bitmap bitmap;
        if (webView.getWidth() > 0) {
            PictureDrawable drawable = new PictureDrawable(webView.capturePicture());
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 500, 1000, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawPicture(drawable.getPicture());
        } else {
            container.setDrawingCacheEnabled(true);
            container.buildDrawingCache();
            bitmap = container.getDrawingCache();
        }
        try {
            File file = new File(requireContext().getExternalFilesDir(null).getPath(), currentTab.id + ".png");
            // An existing file for the same tab is deleted first, so each call overwrites the
            // previous screenshot of that tab.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 90 has no effect on the written bytes.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, bytes);
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                fileOutputStream.write(bytes.toByteArray());
                fileOutputStream.flush();
            }
            return file.getPath();
        } catch (Exception e) {
            return "null";
        }
    }

    /**
     * User agent, zoom and wide viewport follow the flag. reload applies the new settings to the
     * current page.
     */
    public void configureWebView(WebView webView, boolean isDesktopMode) {
        // The mobile string here must stay identical to the literals in loadUrl and
        // onLoadResource, which set the same agent directly without calling this method.
        webView.getSettings().setUserAgentString(isDesktopMode ? "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_14_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/76.0.3809.132 Safari/537.36" : "Mozilla/5.0 (Linux; Android 4.4; sdk Build/KRT16L) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Mobile Safari/537.36");
        webView.getSettings().setSupportZoom(isDesktopMode);
        webView.getSettings().setBuiltInZoomControls(isDesktopMode);
        webView.getSettings().setUseWideViewPort(isDesktopMode);
        webView.reload();
    }

    /**
     * Any stored engine name other than the two checked falls through to the last URL. The caller
     * appends the search text encoded, so "red cats" becomes "...?q=red%20cats".
     */
    public final String getSearchEngineUrl() {
        String searchEngine = d.v.t.R("selected_search_engine", getResources().getString(R.string.google));
        // Each comparison is against a string resource, so the stored engine name must equal that
        // resource's text in the current locale to pick the first or second URL.
        if (searchEngine.equals(getResources().getString(R.string.google))) {
            return "https://www.google.com/search?q=";
        } else if (searchEngine.equals(getResources().getString(R.string.bing))) {
            return "https://www.bing.com/search?q=";
        } else {
            return "https://duckduckgo.com/?q=";
        }
    }

    /**
     * Turns both slash kinds into underscores so a page title can be a single file name:
     * "News/Today\Clip" becomes "News_Today_Clip". A null title stays null, and later
     * concatenation then turns it into the text "null".
     */
    private static String fileNameOf(String title) {
        if (title == null) {
            return null;
        }
        return title.replace('/', '_').replace('\\', '_');
    }

    /**
     * Switches from the history list to the browser views, reapplies the WebView settings, then
     * loads the text either as an address or as a search. New chrome, web view and download
     * clients are attached at the end of every call.
     */
    public void loadUrl(String loadText) {
        boolean loadingUrl = false;
        historyList.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        downloadLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        // With the desktop flag on, configureWebView also reloads whatever page is current before
        // the new load below; with it off, only the agent and wide viewport are reset and zoom
        // support keeps its previous state.
        if (d.v.t.F("is_desktop_site")) {
            configureWebView(webView, true);
        } else {
            webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 4.4; sdk Build/KRT16L) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Mobile Safari/537.36");
            webView.getSettings().setUseWideViewPort(false);
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setAppCacheEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setSavePassword(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setEnableSmoothTransition(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // LOAD_NO_CACHE makes every load fetch from the network instead of using cached responses.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // YouTube is not supported yet
        if (loadText.contains("https://www.youtube.com/") || loadText.contains("https://m.youtube.com/") || loadText.contains("https://www.youtube.com/watch?v") || loadText.contains(".youtube.com/") || loadText.contains("youtu.be")) {
            // Any of these substrings, for example "youtu.be/abc", shows the notice and loads
            // nothing; the search field keeps its previous text and the clients below are still
            // attached.
            unsupportedContainer.setVisibility(View.VISIBLE);
        } else {
            // check whether the search term is URL or not
            String[] parts = loadText.split("\\s+");
            // The text counts as an address when any whitespace-separated token matches
            // Patterns.WEB_URL: "red cats" has none and becomes a search, while "see example.com"
            // has one, so the whole string, spaces included, goes to webView.loadUrl.
            for (String item : parts) {
                if (Patterns.WEB_URL.matcher(item).matches()) {
                    loadingUrl = true;
                    break;
                }
            }

            if (loadingUrl) {
                searchField.setText(loadText);
                webView.loadUrl(loadText);
            } else {
                // Uri.encode escapes the text before it is appended to the engine prefix, and the
                // search field then shows the full search URL rather than the words typed.
                String openUrl = getSearchEngineUrl() + Uri.encode(loadText);
                searchField.setText(openUrl);
                webView.loadUrl(openUrl);
            }
        }
        // Because fresh clients are attached on every call, the web view client's block cache
        // starts empty each time, while lastPageUrl lives on the fragment and carries over between
        // calls.
        webView.setWebChromeClient(new BrowserChromeClient());
        webView.setWebViewClient(new BrowserWebViewClient());
        webView.setDownloadListener(new DownloadHandler());
    }

    @Override
    public void onClick(View v) {
        if (v == refreshButton) {
            // Reloads through JavaScript run inside the page rather than WebView.reload, which
            // depends on JavaScript being enabled as loadUrl sets it.
            webView.loadUrl("javascript:window.location.reload( true )");
        }
        if (v == downloadLayout) {
            // With nothing detected, a custom dialog with a transparent inset background is shown
            // that only its own buttons close, since touches outside it are ignored.
            if (currentDownload == null) {
                Activity activity = getActivity();
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                View layout = activity.getLayoutInflater().inflate(R.layout.popup_no_video_link_detect, null);
                TextView btn_ok = layout.findViewById(R.id.btn_ok);
                TextView btn_cancle = layout.findViewById(R.id.btn_cancle);
                builder.setView(layout);
                AlertDialog dialog = builder.create();
                btn_ok.setOnClickListener(new DialogOkListener(dialog));
                btn_cancle.setOnClickListener(new DialogCancelListener(dialog));
                ColorDrawable backDrawable = new ColorDrawable(Color.TRANSPARENT);
                InsetDrawable insetDrawable = new InsetDrawable(backDrawable, 20);
                dialog.getWindow().setBackgroundDrawable(insetDrawable);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } else {
                QualityChooserDialog dialog = new QualityChooserDialog();
                Bundle bundle = new Bundle();
                // The detected item travels as a Serializable argument under "download_details",
                // so DownloadItem and the parts it holds must stay Serializable.
                bundle.putSerializable("download_details", currentDownload);
                dialog.setArguments(bundle);
                dialog.show(getFragmentManager(), QualityChooserDialog.class.getSimpleName());
            }
        }
        if (v == moreButton) {
            PopupMenu popup = new PopupMenu(requireContext(), moreButton);
            popup.inflate(R.menu.home_toolbar_menu);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == R.id.action_new_tab) {
                        HomeActivity.showHomeFragment(requireActivity());
                    } else if (item.getItemId() == R.id.action_history) {
                        // This page's own fragment holds the tag, so it leaves for a new one showing the history.
                        HomeActivity home = (HomeActivity) requireActivity();
                        // POP_BACK_STACK_INCLUSIVE removes the entry named with this class's name
                        // together with everything above it before the history instance is added.
                        home.getSupportFragmentManager().popBackStackImmediate(BrowserFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        HomeActivity.showFragment(home, BrowserFragment.class.getName(), "history");
                    } else if (item.getItemId() == R.id.action_copy_link) {
                        AdUtils.copyToClipboard(requireActivity(), webView.getUrl());
                    } else if (item.getItemId() == R.id.action_bookmarks) {
                        BookmarkDialog.showBookmarks(requireActivity());
                    } else if (item.getItemId() == R.id.action_add_bookmark) {
                        if (webView != null)
                            BookmarkDialog.addBookmark(requireActivity(), webView.getUrl());
                    } else if (item.getItemId() == R.id.action_desktop_site) {
                        // Flips the stored flag, then reads it back so configureWebView receives
                        // the new value and reloads the page with the matching agent and zoom
                        // settings.
                        if (d.v.t.F("is_desktop_site")) {
                            d.v.t.k0("is_desktop_site", false);
                        } else {
                            d.v.t.k0("is_desktop_site", true);
                        }
                        configureWebView(webView, d.v.t.F("is_desktop_site"));
                    } else if (item.getItemId() == R.id.action_share_with_friends) {
                        AdUtils.shareText(requireActivity(), requireActivity().getResources().getString(R.string.app_name), "https://play.google.com/store/apps/details?id=com.valvonex.videodownloader");
                    } else if (item.getItemId() == R.id.action_setting) {
                        startActivity(new Intent(requireActivity(), SettingsActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                    return false;
                }
            });
            // The check mark is set from the stored flag each time, since a new PopupMenu is built
            // on every tap of the more button.
            popup.getMenu().findItem(R.id.action_desktop_site).setChecked(d.v.t.F("is_desktop_site"));
            popup.show();
        }
    }

    /**
     * One instance per loadUrl call. Besides blocking, its callbacks keep the tab row, search
     * field and progress bar in step with the page and route each loaded resource to the scrapers
     * and link checks.
     */
    public class BrowserWebViewClient extends WebViewClient {

        // WebView asks from several of its threads at once, so the map is synchronized.
        public Map<String, Boolean> urlBlockCache = Collections.synchronizedMap(new HashMap<>());

        /**
         * Each distinct URL is checked with AdBlocker once per client and later requests read the
         * cached answer; a blocked URL gets AdBlocker's blank response instead of a network load.
         * Entries are only added, so the map grows with every distinct URL requested.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            boolean isBlocked;
            if (!urlBlockCache.containsKey(url)) {
                isBlocked = AdBlocker.isBlockedUrl(url);
                urlBlockCache.put(url, isBlocked);
            } else {
                isBlocked = urlBlockCache.get(url);
            }
            if (isBlocked) {
                return AdBlocker.blankResponse();
            } else {
                return super.shouldInterceptRequest(view, url);
            }
        }

        @Override
        public void onPageCommitVisible(WebView view, final String url) {
            super.onPageCommitVisible(view, url);
            // Stores the URL in tag, the screenshot path in path and the page title in url, then
            // writes the row; this runs when the new page first becomes visible, so the screenshot
            // shows it rather than the previous page.
            currentTab.tag = webView.getUrl();
            currentTab.path = captureScreenshot();
            currentTab.url = webView.getTitle();
            database.updateTab(currentTab);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Shows the final URL after any redirects and removes the bar with GONE, whereas
            // onProgressChanged only makes it INVISIBLE at 100.
            searchField.setText(url);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Clearing the previous page's item means a tap on the download button shows the
            // no-link dialog until something reports for the new page.
            currentDownload = null;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            searchField.setText(url);
            HomeActivity.nextButton.setColorFilter(getResources().getColor(android.R.color.black));
            // Returning the superclass result, false, lets the WebView open the link in place; the
            // shared next button in HomeActivity is tinted black at the same time.
            return super.shouldOverrideUrlLoading(webView, url);
        }

        /**
         * Runs for every resource the page loads. For pages outside the unsupported site, the
         * first resource seen for a new page URL dispatches one site scraper chosen by host and
         * path, then each resource is checked for a direct media link while checkResources is
         * true; afterwards a few hosts get the mobile agent forced.
         */
        @Override
        public void onLoadResource(WebView view, final String url) {
            if (webView == null) {
                return;
            }
            final String pageUrl = webView.getUrl();
            // YouTube is not supported yet
            if (!pageUrl.contains("https://www.youtube.com/") && !pageUrl.contains("https://m.youtube.com/") && !pageUrl.contains("https://www.youtube.com/watch?v") && !pageUrl.contains(".youtube.com/")) {
                // isAdded guards the getContext and requireActivity calls the detection code below
                // relies on.
                if (isAdded()) {
                    // Dispatch happens once per page URL: after this assignment, further resources
                    // of the same page skip straight to the direct-link checks.
                    if (!lastPageUrl.equals(webView.getUrl())) {
                        lastPageUrl = webView.getUrl();
                        Context context = getContext();
                        String currentUrl = webView.getUrl();
                        String title = webView.getTitle();
                        // An empty report turns the button gray and enables per-resource probing;
                        // a found item turns it blue and disables probing so resource checks do
                        // not replace the scraper's result. The field is written before the
                        // isAdded check, so a late result is still stored after the fragment
                        // detaches.
                        ItemListener listener = currentDownload -> {
                            BrowserFragment.this.currentDownload = currentDownload;
                            final Activity activity = getActivity();
                            if (!isAdded() || activity == null) {
                                return;
                            }
                            requireActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (currentDownload == null) {
                                        downloadLayout.setBackground(getResources().getDrawable(R.drawable.bg_circle_gray));
                                        downloadNamer.checkResources = true;
                                    } else {
                                        downloadLayout.setBackground(getResources().getDrawable(R.drawable.bg_circle_blue));
                                        downloadNamer.checkResources = false;
                                    }
                                }
                            });
                        };
                        // Pick the site specific scraper for the page
                        String lowerUrl = currentUrl.toLowerCase();
                        if (lowerUrl.contains("vimeo.com")) {
                            new FirstApiScraper().requestVideo(lowerUrl, listener);
                        } else if (lowerUrl.contains("twitter.com")) {
                            // Only status pages are scraped; other pages of this host dispatch
                            // nothing, and since lastPageUrl is already set, later resources of
                            // the page do not retry.
                            if (lowerUrl.contains("/status/")) {
                                VideoHolder downloader = new VideoHolder();
                                new Thread(new MetaPageTask(downloader, lowerUrl, listener)).start();
                            }
                        } else if (!lowerUrl.contains("facebook.com") && !lowerUrl.contains("nicovideo.jp/")) {
                            if (lowerUrl.contains("instagram.com")) {
                                if (lowerUrl.contains("/p/")) {
                                    VideoHolder downloader = new VideoHolder();
                                    new Thread(new MetaPageTask(downloader, currentUrl, listener)).start();
                                }
                            } else if (lowerUrl.contains("myspace.com/")) {
                                if (lowerUrl.contains("/video/")) {
                                    VideoHolder downloader = new VideoHolder();
                                    ApiClient.getApi().getVideoData("dd.php?videourl=" + currentUrl).enqueue(new VideoListCallback(downloader, currentUrl, listener));
                                }
                            } else if (lowerUrl.contains("ted.com/")) {
                                if (lowerUrl.contains("/talks/")) {
                                    VideoHolder downloader = new VideoHolder();
                                    ApiClient.getApi().getVideoData("dd.php?videourl=" + currentUrl).enqueue(new VideoListCallback(downloader, currentUrl, listener));
                                }
                            } else if (lowerUrl.contains("cnet.com/")) {
                                if (lowerUrl.contains("/videos/")) {
                                    VideoHolder downloader = new VideoHolder();
                                    ApiClient.getApi().getVideoData("dd.php?videourl=" + currentUrl).enqueue(new VideoListCallback(downloader, currentUrl, listener));
                                }
                            } else if (!lowerUrl.contains("yahoo.com") && !lowerUrl.contains("abc13.com/") && !lowerUrl.contains("abc7.com")) {
                                // The three hosts excluded here go to the else-if after this block
                                // and are scraped only on /videos/, /filme/ or /video/ paths.
                                if (!lowerUrl.contains("edition.cnn.com/") && !lowerUrl.contains(".zdf.de") && !lowerUrl.contains("zdnet.com/")) {
                                    if (lowerUrl.contains("flickr.com")) {
                                        VideoHolder downloader = new VideoHolder();
                                        ApiClient.getApi().getVideoData("dd.php?videourl=" + currentUrl).enqueue(new VideoListCallback(downloader, currentUrl, listener));
                                    } else if (lowerUrl.contains("liveleak.com")) {
                                        if (lowerUrl.contains("/view")) {
                                            VideoHolder downloader = new VideoHolder();
                                            ApiClient.getApi().getVideoData("dd.php?videourl=" + currentUrl).enqueue(new VideoListCallback(downloader, currentUrl, listener));
                                        }
                                    } else if (lowerUrl.contains("nbcnews.com")) {
                                        VideoHolder downloader = new VideoHolder();
                                        ApiClient.getApi().getVideoData("dd.php?videourl=" + currentUrl).enqueue(new VideoListCallback(downloader, currentUrl, listener));
                                    } else if (lowerUrl.contains("nytimes.com/")) {
                                        if (lowerUrl.contains("/video/")) {
                                            new FirstApiScraper().requestVideo(currentUrl, listener);
                                        }
                                    } else if (lowerUrl.contains(".veoh.com")) {
                                        if (lowerUrl.contains("/watch/")) {
                                            VideoHolder downloader = new VideoHolder();
                                            ApiClient.getApi().getVideoData("dd.php?videourl=" + currentUrl).enqueue(new VideoListCallback(downloader, currentUrl, listener));
                                        }
                                    } else if (lowerUrl.contains(".indiatoday.")) {
                                        if (lowerUrl.contains("/video/")) {
                                            VideoHolder downloader = new VideoHolder();
                                            new Thread(new MetaPageTask(downloader, currentUrl, listener)).start();
                                        }
                                    } else if (lowerUrl.contains(".timesofindia.")) {
                                        if (lowerUrl.contains("/videos/") || lowerUrl.contains("/videoshow/")) {
                                            VideoHolder downloader = new VideoHolder();
                                            new Thread(new MetaPageTask(downloader, currentUrl, listener)).start();
                                        }
                                    } else if (lowerUrl.contains("aajtak.")) {
                                        if (lowerUrl.contains("/video/")) {
                                            VideoHolder downloader = new VideoHolder();
                                            new Thread(new MetaPageTask(downloader, currentUrl, listener)).start();
                                        }
                                    } else if (lowerUrl.contains("soundcloud.com")) {
                                        new FirstApiScraper().requestVideo(currentUrl, listener);
                                    } else if (lowerUrl.contains("mixcloud.com")) {
                                        new FirstApiScraper().requestVideo(currentUrl, listener);
                                    } else if (lowerUrl.contains("cbsnews.com")) {
                                        VideoHolder downloader = new VideoHolder();
                                        ApiClient.getApi().getVideoData("dd.php?videourl=" + currentUrl).enqueue(new VideoListCallback(downloader, currentUrl, listener));
                                    } else if (lowerUrl.contains("video.foxnews.com/")) {
                                        if (lowerUrl.contains("/v/")) {
                                            new FirstApiScraper().requestVideo(currentUrl, listener);
                                        }
                                    } else if (lowerUrl.contains("godtube.com/")) {
                                        if (lowerUrl.contains("/watch/")) {
                                            VideoHolder downloader = new VideoHolder();
                                            ApiClient.getApi().getVideoData("dd.php?videourl=" + currentUrl).enqueue(new VideoListCallback(downloader, currentUrl, listener));
                                        }
                                    } else if (lowerUrl.contains(".nhl.com/")) {
                                        if (lowerUrl.contains("/video")) {
                                            new FirstApiScraper().requestVideo(currentUrl, listener);
                                        }
                                    } else if (lowerUrl.contains("pbs.org")) {
                                        if (lowerUrl.contains("/video/")) {
                                            new FirstApiScraper().requestVideo(currentUrl, listener);
                                        }
                                    } else if (lowerUrl.contains("indianexpress.com/")) {
                                        if (lowerUrl.contains("/videos/")) {
                                            new FirstApiScraper().requestVideo(currentUrl, listener);
                                        }
                                    } else if (lowerUrl.contains("bilibili.com/")) {
                                        if (lowerUrl.contains("/video/")) {
                                            VideoHolder downloader = new VideoHolder();
                                            ApiClient.getApi().getVideoData("dd.php?videourl=" + currentUrl).enqueue(new VideoListCallback(downloader, currentUrl, listener));
                                        }
                                    } else if (lowerUrl.contains("ok.ru/")) {
                                        VideoHolder downloader = new VideoHolder();
                                        new Thread(new MetaPageTask(downloader, currentUrl, listener)).start();
                                    } else if (lowerUrl.contains(".pinterest.com")) {
                                        if (lowerUrl.contains("/pin/")) {
                                            new FirstApiScraper().requestVideo(currentUrl, listener);
                                        }
                                    } else if (lowerUrl.contains("pornhub.com")) {
                                        lowerUrl.contains("view_video.php");
                                    } else if (lowerUrl.contains("aparat.com/")) {
                                        if (lowerUrl.contains("/v/")) {
                                            VideoHolder downloader = new VideoHolder();
                                            new Thread(new MetaPageTask(downloader, currentUrl, listener)).start();
                                        }
                                    } else if (lowerUrl.contains("giphy.com/")) {
                                        if (lowerUrl.contains("/gifs/")) {
                                            VideoHolder downloader = new VideoHolder();
                                            new Thread(new MetaPageTask(downloader, currentUrl, listener)).start();
                                        }
                                    } else if (lowerUrl.contains("wittytv.it")) {
                                        new FirstApiScraper().requestVideo(currentUrl, listener);
                                    } else if (lowerUrl.contains("viki.com")) {
                                        if (lowerUrl.contains("/videos/")) {
                                            VideoHolder downloader = new VideoHolder();
                                            ApiClient.getApi().getVideoData("dd.php?videourl=" + currentUrl).enqueue(new VideoListCallback(downloader, currentUrl, listener));
                                        }
                                    } else if (lowerUrl.contains("seyredelim.com/")) {
                                        if (lowerUrl.contains("/video/")) {
                                            VideoHolder downloader = new VideoHolder();
                                            new Thread(new MetaPageTask(downloader, currentUrl, listener)).start();
                                        }
                                    } else if (lowerUrl.contains("coub.com/")) {
                                        if (lowerUrl.contains("/view/")) {
                                            VideoHolder downloader = new VideoHolder();
                                            new Thread(new MetaPageTask(downloader, currentUrl, listener)).start();
                                        }
                                    } else if (lowerUrl.contains("metacafe.com")) {
                                        if (lowerUrl.contains("/watch/")) {
                                            VideoHolder downloader = new VideoHolder();
                                            new Thread(new MetaPageTask(downloader, currentUrl, listener)).start();
                                        }
                                    } else if (!lowerUrl.contains("tv.naver.com") && !lowerUrl.contains("video.nationalgeographic.com") && !lowerUrl.contains("imdb.com")
                                            && !lowerUrl.contains("mediasetplay.mediaset.it") && !lowerUrl.contains("vlive.tv")
                                            && !lowerUrl.contains(".cbs.com") && !lowerUrl.contains(".reddit.com")
                                            && !lowerUrl.contains("ghanaweb.com") && !lowerUrl.contains(".daserste.de")
                                            && !lowerUrl.contains(".ntv.ru")) {
                                        // Hosts named here go to the else branches below, where
                                        // both remaining branches start the same MetaPageTask, so
                                        // any page of those hosts is scraped.
                                        if (!lowerUrl.contains("56.com/") && !lowerUrl.contains("tamasha.com") && !lowerUrl.contains("alvideo.net")) {
                                            // The three hosts named here are scraped with
                                            // MetaPageTask only on /video/ or /videos/ paths, in
                                            // the else-if after this block.
                                            if (!lowerUrl.contains("totalbhakti.com") && !lowerUrl.contains(".businessinsider.") && !lowerUrl.contains(".cinenews.")) {
                                                if (lowerUrl.contains("standard.co.uk")) {
                                                    if (lowerUrl.endsWith(".html")) {
                                                        new FirstApiScraper().requestVideo(currentUrl, listener);
                                                    }
                                                } else if (lowerUrl.contains("videoman.gr/")) {
                                                    VideoHolder downloader = new VideoHolder();
                                                    new Thread(new MetaPageTask(downloader, currentUrl, listener)).start();
                                                } else if (lowerUrl.contains("lovethispic.com")) {
                                                    if (lowerUrl.contains("/image/")) {
                                                        VideoHolder downloader = new VideoHolder();
                                                        new Thread(new MetaPageTask(downloader, currentUrl, listener)).start();
                                                    }
                                                } else if (lowerUrl.contains("dalfak.com")) {
                                                    if (lowerUrl.contains("/w/")) {
                                                        VideoHolder downloader = new VideoHolder();
                                                        new Thread(new MetaPageTask(downloader, currentUrl, listener)).start();
                                                    }
                                                } else if (lowerUrl.contains("ndtv.com")) {
                                                    if (lowerUrl.contains("/video/")) {
                                                        VideoHolder downloader = new VideoHolder();
                                                        new Thread(new MetaPageTask(downloader, currentUrl, listener)).start();
                                                    }
                                                } else if (lowerUrl.contains("pscp.tv")) {
                                                    if (lowerUrl.contains("/w/")) {
                                                        VideoHolder downloader = new VideoHolder();
                                                        new Thread(new MetaPageTask(downloader, currentUrl, listener)).start();
                                                    }
                                                } else if (lowerUrl.contains("wwe.com/")) {
                                                    if (lowerUrl.contains("/videos/")) {
                                                        VideoHolder downloader = new VideoHolder();
                                                        new Thread(new MetaPageTask(downloader, currentUrl, listener)).start();
                                                    }
                                                } else if (lowerUrl.contains("showtv.com.tr")) {
                                                    if (lowerUrl.contains("/dizi/")) {
                                                        VideoHolder downloader = new VideoHolder();
                                                        new Thread(new MetaPageTask(downloader, currentUrl, listener)).start();
                                                    }
                                                } else if (lowerUrl.contains("cnnturk.com/")) {
                                                    if (lowerUrl.contains("/video/")) {
                                                        VideoHolder downloader = new VideoHolder();
                                                        new Thread(new MetaPageTask(downloader, currentUrl, listener)).start();
                                                    }
                                                } else if (lowerUrl.contains("smithsonianmag.com")) {
                                                    if (lowerUrl.contains("/videos/")) {
                                                        VideoHolder downloader = new VideoHolder();
                                                        new Thread(new MetaPageTask(downloader, currentUrl, listener)).start();
                                                    }
                                                } else if (lowerUrl.contains("nbcsports.com")) {
                                                    if (lowerUrl.contains("/video/")) {
                                                        VideoHolder downloader = new VideoHolder();
                                                        new Thread(new MetaPageTask(downloader, currentUrl, listener)).start();
                                                    }
                                                } else if (lowerUrl.contains("replay.az/")) {
                                                    if (lowerUrl.contains("/track/")) {
                                                        VideoHolder downloader = new VideoHolder();
                                                        new Thread(new MetaPageTask(downloader, currentUrl, listener)).start();
                                                    }
                                                } else if (!lowerUrl.contains("videos.sapo.pt/") && !lowerUrl.contains("videos.sapo.ao/") && !lowerUrl.contains("videos.sapo.mz/")) {
                                                    if (lowerUrl.contains("hearthis.at/")) {
                                                        VideoHolder downloader = new VideoHolder();
                                                        new Thread(new MetaPageTask(downloader, currentUrl, listener)).start();
                                                    } else if (lowerUrl.contains(".clipyar.com")) {
                                                        if (lowerUrl.contains("/video/")) {
                                                            VideoHolder downloader = new VideoHolder();
                                                            new Thread(new MetaPageTask(downloader, currentUrl, listener)).start();
                                                        }
                                                    } else if (lowerUrl.contains("dumpert.nl")) {
                                                        if (lowerUrl.contains("/item/")) {
                                                            VideoHolder downloader = new VideoHolder();
                                                            ApiClient.getApi().getVideoData("dd.php?videourl=" + currentUrl).enqueue(new VideoListCallback(downloader, currentUrl, listener));
                                                        }
                                                    } else if (lowerUrl.contains("worshiphousekids.com/")) {
                                                        VideoHolder downloader = new VideoHolder();
                                                        new Thread(new MetaPageTask(downloader, currentUrl, listener)).start();
                                                    } else if (lowerUrl.contains("vatim.xyz/")) {
                                                        VideoHolder downloader = new VideoHolder();
                                                        ApiClient.getApi().getVideoData("dd.php?videourl=" + currentUrl).enqueue(new VideoListCallback(downloader, currentUrl, listener));
                                                    } else if (lowerUrl.contains(".r7.com/")) {
                                                        VideoHolder downloader = new VideoHolder();
                                                        new Thread(new MetaPageTask(downloader, currentUrl, listener)).start();
                                                    } else if (lowerUrl.contains("mihanvideo.com")) {
                                                        if (lowerUrl.contains("/v/")) {
                                                            VideoHolder downloader = new VideoHolder();
                                                            new Thread(new MetaPageTask(downloader, currentUrl, listener)).start();
                                                        }
                                                    } else if (lowerUrl.contains("brightstorm.com")) {
                                                        VideoHolder downloader = new VideoHolder();
                                                        ApiClient.getApi().getVideoData("dd.php?videourl=" + currentUrl).enqueue(new VideoListCallback(downloader, currentUrl, listener));
                                                    } else if (lowerUrl.contains(".washingtonpost.com")) {
                                                        if (lowerUrl.contains("/video/")) {
                                                            VideoHolder downloader = new VideoHolder();
                                                            new Thread(new MetaPageTask(downloader, currentUrl, listener)).start();
                                                        }
                                                    } else if (lowerUrl.contains(".zainab.tv")) {
                                                        if (lowerUrl.contains("watch.php")) {
                                                            VideoHolder downloader = new VideoHolder();
                                                            new Thread(new MetaPageTask(downloader, currentUrl, listener)).start();
                                                        }
                                                    } else if (lowerUrl.contains("archive.org")) {
                                                        VideoHolder downloader = new VideoHolder();
                                                        // This branch and the next two pass the page title,
                                                        // not the page URL, to VideoListCallback as its
                                                        // second argument.
                                                        ApiClient.getApi().getVideoData("dd.php?videourl=" + currentUrl).enqueue(new VideoListCallback(downloader, title, listener));
                                                    } else if (lowerUrl.contains("anointedtube.com")) {
                                                        if (lowerUrl.contains("/video/")) {
                                                            VideoHolder downloader = new VideoHolder();
                                                            ApiClient.getApi().getVideoData("dd.php?videourl=" + currentUrl).enqueue(new VideoListCallback(downloader, title, listener));
                                                        }
                                                    } else if (lowerUrl.contains("gfycat.com")) {
                                                        VideoHolder downloader = new VideoHolder();
                                                        ApiClient.getApi().getVideoData("dd.php?videourl=" + currentUrl).enqueue(new VideoListCallback(downloader, title, listener));
                                                    } else if (!lowerUrl.contains("tiktok.com")) {
                                                        // Fallback lookup in the registered site list
                                                        Iterator<QueueItem> iterator = DownloadQueue.items.iterator();
                                                        QueueItem matchedItem;
                                                        do {
                                                            if (!iterator.hasNext()) {
                                                                matchedItem = null;
                                                                break;
                                                            }
                                                            matchedItem = iterator.next();
                                                            // A QueueItem names no site, so no entry can match the page and
                                                            // the scan ends with none.
                                                        } while (true);
                                                        if (matchedItem != null) {
                                                            throw null;
                                                        }
                                                    } else {
                                                        // The one host excluded from the queue scan is
                                                        // loaded by WebViewScraper, which gets the page URL
                                                        // twice and the context captured before the listener
                                                        // was built.
                                                        new WebViewScraper().load(context, currentUrl, currentUrl, listener);
                                                    }
                                                } else {
                                                    VideoHolder downloader = new VideoHolder();
                                                    new Thread(new MetaPageTask(downloader, currentUrl, listener)).start();
                                                }
                                            } else if (lowerUrl.contains("/video/") || lowerUrl.contains("/videos/")) {
                                                VideoHolder downloader = new VideoHolder();
                                                new Thread(new MetaPageTask(downloader, currentUrl, listener)).start();
                                            }
                                        } else if (!lowerUrl.contains("tamasha.com") && !lowerUrl.contains("/watch/")) {
                                            VideoHolder downloader = new VideoHolder();
                                            new Thread(new MetaPageTask(downloader, currentUrl, listener)).start();
                                        } else {
                                            VideoHolder downloader = new VideoHolder();
                                            new Thread(new MetaPageTask(downloader, currentUrl, listener)).start();
                                        }
                                    } else if (!lowerUrl.contains(".reddit.com") && !lowerUrl.contains(".daserste.de")) {
                                        if (lowerUrl.contains("/v/") || lowerUrl.contains("/video/") || lowerUrl.contains("/shows/") || lowerUrl.contains("videos.php?")) {
                                            new FirstApiScraper().requestVideo(currentUrl, listener);
                                        }
                                    } else {
                                        new FirstApiScraper().requestVideo(currentUrl, listener);
                                    }
                                } else if (lowerUrl.contains("/videos/") || lowerUrl.contains("/filme/") || lowerUrl.contains("/video/")) {
                                    new FirstApiScraper().requestVideo(currentUrl, listener);
                                }
                            } else {
                                new FirstApiScraper().requestVideo(currentUrl, listener);
                            }
                        } else if (lowerUrl.contains("/videos/") || lowerUrl.contains("/watch/")) {
                            new FirstApiScraper().requestVideo(currentUrl, listener);
                        }
                    }

                    // Check the loaded resource itself for a direct media link
                    requireContext();
                    String currentUrl = webView.getUrl();
                    // The title passes through fileNameOf, so slashes in it cannot add folder
                    // levels to the paths built below.
                    String title = fileNameOf(webView.getTitle());
                    // Unlike the page listener, this one leaves checkResources unchanged, so a
                    // found resource does not stop later resources from being probed and replacing
                    // currentDownload.
                    ItemListener resourceListener = currentDownload -> {
                        BrowserFragment.this.currentDownload = currentDownload;
                        requireActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (currentDownload == null) {
                                    downloadLayout.setBackground(getResources().getDrawable(R.drawable.bg_circle_gray));
                                } else {
                                    downloadLayout.setBackground(getResources().getDrawable(R.drawable.bg_circle_blue));
                                }
                            }
                        });
                    };
                    // Probing runs only while checkResources is true, which the page listener sets
                    // when its scraper reported nothing.
                    if (url != null && downloadNamer.checkResources) {
                        // This check stands apart from the else-if chain below, so a matching
                        // image also reaches that chain's last branch and is probed by
                        // UrlProbeTask too. The file is the title plus .jpg in the download
                        // folder, so a title "Sunset" gives ".../Sunset.jpg".
                        if (!url.contains("https://wallpaperscraft.com/download/") && url.contains("https://images.wallpaperscraft.com/image/")) {
                            DownloadItem.Part quality = new DownloadItem.Part(0, 0, url, 0L);
                            ArrayList<DownloadItem.Part> qualities = new ArrayList<>();
                            qualities.add(quality);
                            String path = new File(downloadNamer.getDownloadDir(), title + ".jpg").getPath();
                            resourceListener.onFinished(new DownloadItem(path, currentUrl, 0, qualities, null));
                        }
                        // This pattern is matched case-insensitively, while the next branches are
                        // case-sensitive. The fixed numbers passed to Part are not read from
                        // the media.
                        if (url.toLowerCase().contains("https://video.fbom")) {
                            if (url.toLowerCase().contains("_n.mp4")) {
                                DownloadItem.Part quality = new DownloadItem.Part(720, 1280, url, 0L);
                                ArrayList<DownloadItem.Part> qualities = new ArrayList<>();
                                qualities.add(quality);
                                String path = new File(downloadNamer.getDownloadDir(), title + ".mp4").getPath();
                                resourceListener.onFinished(new DownloadItem(path, currentUrl, 0, qualities, null));
                            }
                        } else if (url.contains("instagram.")) {
                            if (url.contains("_n.mp4")) {
                                DownloadItem.Part quality = new DownloadItem.Part(720, 1280, url, 0L);
                                ArrayList<DownloadItem.Part> qualities = new ArrayList<>();
                                qualities.add(quality);
                                String path = new File(downloadNamer.getDownloadDir(), title + ".mp4").getPath();
                                resourceListener.onFinished(new DownloadItem(path, currentUrl, 0, qualities, null));
                            }
                        } else if (url.contains("dailymotion.com")) {
                            // The manifest is fetched on its own thread, but join makes this
                            // callback wait until it ends, so parser.videos is complete before
                            // being read; an interrupt empties the list instead.
                            if (url.contains("www.dailymotion.com/cdn/manifest")) {
                                DailymotionParser parser = new DailymotionParser();
                                Thread thread = new Thread(new DailymotionFetchTask(parser, url));
                                thread.start();
                                try {
                                    thread.join();
                                } catch (InterruptedException e) {
                                    parser.videos.clear();
                                }
                                ArrayList<DownloadItem.Part> videos = parser.videos;
                                // Pages of this one host use the manifest parts directly: the
                                // first part's file doubles as the thumbnail, and nothing is
                                // reported when the manifest yielded no parts.
                                if (currentUrl.toLowerCase().contains("firstpost.com/")) {
                                    System.currentTimeMillis();
                                    String thumbnail = videos.isEmpty()
                                            ? "https://static.firstpost.com/assets/images/fp-logo_new.png" : videos.get(0).file;
                                    String path = new File(downloadNamer.getDownloadDir(), title + ".mp4").getPath();
                                    if (!videos.isEmpty()) {
                                        resourceListener.onFinished(new DownloadItem(path, currentUrl, 0, videos, thumbnail));
                                    }
                                } else {
                                    String videoId;
                                    try {
                                        videoId = currentUrl.substring(currentUrl.lastIndexOf("/") + 1, currentUrl.indexOf("?"));
                                    } catch (Exception e) {
                                        videoId = currentUrl.substring(currentUrl.lastIndexOf("/") + 1);
                                    }
                                    // A Retrofit instance is built per call with the HTTP client
                                    // from ApiClient.getClient; the request path is the id plus
                                    // downloadNamer's query suffix, and DailymotionCallback gets
                                    // the manifest parts and the page URL to build the item.
                                    new Retrofit.Builder()
                                            .baseUrl("https://api.dailymotion.com/video/")
                                            .client(ApiClient.getClient())
                                            .addConverterFactory(GsonConverterFactory.create(new Gson()))
                                            .build()
                                            .create(Api.class)
                                            .getVideoData(videoId + downloadNamer.dailymotionQuery)
                                            .enqueue(new DailymotionCallback(downloadNamer, videos, resourceListener, currentUrl));
                                }
                            }
                        } else if (url.contains("videos-fms.jwpsrv.com/")) {
                            // Only segment URLs naming both .mp4 and .ts qualify; the cut keeps
                            // text up to and including the first ".mp4", so ".../clip.mp4-seg3.ts"
                            // becomes ".../clip.mp4", which is also passed as the last
                            // DownloadItem argument.
                            if (url.contains(".mp4") && url.contains(".ts")) {
                                String videoUrl = url.substring(0, url.indexOf(".mp4") + 4);
                                DownloadItem.Part quality = new DownloadItem.Part(720, 1280, videoUrl, 0L);
                                ArrayList<DownloadItem.Part> qualities = new ArrayList<>();
                                qualities.add(quality);
                                String path = new File(downloadNamer.getDownloadDir(), title + ".mp4").getPath();
                                resourceListener.onFinished(new DownloadItem(path, currentUrl, 0, qualities, videoUrl));
                            }
                        } else {
                            // Any other resource goes to UrlProbeTask on a new thread, so one
                            // thread starts per resource while probing is on.
                            new Thread(new UrlProbeTask(downloadNamer, url, title, resourceListener, currentUrl)).start();
                        }
                    }
                    Log.d("url===", "" + url);
                }

                // Force the mobile user agent on these sites
                if (url.contains("facebook.com/") || url.contains(".xvideos.com/") || url.contains(".pornhub.com") || url.contains(".xnxx.com")) {
                    savedUserAgent = webView.getSettings().getUserAgentString();
                    if (savedUserAgent != "Mozilla/5.0 (Linux; Android 4.4; sdk Build/KRT16L) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Mobile Safari/537.36") {
                        savedUserAgent = "Mozilla/5.0 (Linux; Android 4.4; sdk Build/KRT16L) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Mobile Safari/537.36";
                        webView.getSettings().setUserAgentString(savedUserAgent);
                    }
                }
                super.onLoadResource(view, url);
            }
        }
    }

    /**
     * Turns a WebView download request into a DownloadItem for the quality chooser rather than
     * saving the file itself. The name comes from downloadNamer using Content-Disposition and the
     * page title, and the extension from the MIME type, or from the URL for package and generic
     * binary types.
     */
    public class DownloadHandler implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeTypes, long contentLength) {
            String title = webView.getTitle();
            String pageUrl = webView.getUrl();
            DownloadItem item = null;
            if (mimeTypes != null && url != null) {
                String mimeType;
                // A URL containing ".mp4" is treated as video/mp4 whatever type the server
                // reported, so it always takes the video branch below.
                if (url.contains(".mp4")) {
                    mimeType = "video/mp4";
                } else {
                    mimeType = mimeTypes;
                }
                // Package archives and generic binary types skip the type-based branches and are
                // named from URL substrings in the else at the end.
                if (!mimeType.contains("application/vnd.android.package-archive")
                        && !mimeType.contains("application/xapk-package-archive") && !mimeType.contains("binary/octet-stream")
                        && !mimeType.contains("application/octet-stream")) {
                    if (mimeType.contains("audio/")) {
                        String fileName = downloadNamer.getFileName(contentDisposition, title);
                        String path = new File(downloadNamer.getDownloadDir(), fileName + ".mp3").getPath();
                        DownloadItem.Part quality = new DownloadItem.Part(1, -1, url, contentLength);
                        item = new DownloadItem(path, pageUrl, 0, new ArrayList<>(Arrays.asList(quality)), null);
                    } else if (mimeType.contains("video/")) {
                        String fileName = downloadNamer.getFileName(contentDisposition, title);
                        String path = new File(downloadNamer.getDownloadDir(), fileName + ".mp4").getPath();
                        DownloadItem.Part quality = new DownloadItem.Part(1, -1, url, contentLength);
                        item = new DownloadItem(path, pageUrl, 0, new ArrayList<>(Arrays.asList(quality)), null);
                    } else if (mimeType.contains("image/")) {
                        String fileName = downloadNamer.getFileName(contentDisposition, title);
                        // Only exact image/gif and image/png get their own extension; any other
                        // image type, such as image/webp, is saved as .jpg.
                        String path = mimeType.equals("image/gif") ? new File(downloadNamer.getDownloadDir(), fileName + ".gif").getPath()
                                : mimeType.equals("image/png") ? new File(downloadNamer.getDownloadDir(), fileName + ".png").getPath()
                                : new File(downloadNamer.getDownloadDir(), fileName + ".jpg").getPath();
                        DownloadItem.Part quality = new DownloadItem.Part(-1, -1, url, contentLength);
                        item = new DownloadItem(path, pageUrl, 0, new ArrayList<>(Arrays.asList(quality)), null);
                    } else if (!mimeType.contains("application/doc") && !mimeType.contains("application/ms-doc")
                            && !mimeType.contains("application/msword")
                            && !mimeType.contains("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
                        if (mimeType.contains("application/pdf")) {
                            String fileName = downloadNamer.getFileName(contentDisposition, title);
                            String path = new File(downloadNamer.getDownloadDir(), fileName + ".pdf").getPath();
                            DownloadItem.Part quality = new DownloadItem.Part(-1, -1, url, contentLength);
                            item = new DownloadItem(path, pageUrl, 0, new ArrayList<>(Arrays.asList(quality)), null);
                        }
                    } else {
                        String fileName = downloadNamer.getFileName(contentDisposition, title);
                        String path = new File(downloadNamer.getDownloadDir(), fileName + ".doc").getPath();
                        DownloadItem.Part quality = new DownloadItem.Part(-1, -1, url, contentLength);
                        item = new DownloadItem(path, pageUrl, 0, new ArrayList<>(Arrays.asList(quality)), null);
                    }
                } else {
                    // These checks run in sequence and each one overwrites item, so the last match
                    // decides the extension: "/get/song.mp3?from=apk" with
                    // application/octet-stream matches apk, then mp3, and ends as .mp3.
                    if (url.contains("apk")) {
                        String fileName = downloadNamer.getFileName(contentDisposition, title);
                        String path = new File(downloadNamer.getDownloadDir(), fileName + ".apk").getPath();
                        DownloadItem.Part quality = new DownloadItem.Part(-1, -1, url, contentLength);
                        item = new DownloadItem(path, pageUrl, 0, new ArrayList<>(Arrays.asList(quality)), null);
                    }
                    if (url.contains("mp3")) {
                        String fileName = downloadNamer.getFileName(contentDisposition, title);
                        String path = new File(downloadNamer.getDownloadDir(), fileName + ".mp3").getPath();
                        DownloadItem.Part quality = new DownloadItem.Part(-1, -1, url, contentLength);
                        item = new DownloadItem(path, pageUrl, 0, new ArrayList<>(Arrays.asList(quality)), null);
                    }
                    if (mimeType.contains("application/vnd.android.package-archive")
                            || mimeType.contains("application/xapk-package-archive")) {
                        String fileName = downloadNamer.getFileName(contentDisposition, title);
                        String path = new File(downloadNamer.getDownloadDir(), fileName + ".apk").getPath();
                        DownloadItem.Part quality = new DownloadItem.Part(-1, -1, url, contentLength);
                        item = new DownloadItem(path, pageUrl, 0, new ArrayList<>(Arrays.asList(quality)), null);
                    }
                    if (url.contains(".mp4")) {
                        String fileName = downloadNamer.getFileName(contentDisposition, title);
                        String path = new File(downloadNamer.getDownloadDir(), fileName + ".mp4").getPath();
                        DownloadItem.Part quality = new DownloadItem.Part(-1, -1, url, contentLength);
                        item = new DownloadItem(path, pageUrl, 0, new ArrayList<>(Arrays.asList(quality)), null);
                    }
                }
            }
            // item is null for unsupported types or null arguments and still replaces any earlier
            // detection; the button is only turned blue here, never back to gray.
            currentDownload = item;
            if (currentDownload != null) {
                downloadLayout.setBackground(getResources().getDrawable(R.drawable.bg_circle_blue));
            }
        }
    }

    /**
     * Keeps the full-screen video view and the window state it overrides, so onHideCustomView can
     * put everything back.
     */
    public class BrowserChromeClient extends WebChromeClient {
        public View customView = null;
        public CustomViewCallback customViewCallback = null;
        public int originalOrientation;
        public int originalUiVisibility;

        @Override
        public Bitmap getDefaultVideoPoster() {
            // Returns a blank 50 by 50 bitmap when the platform supplies no poster, so video
            // elements have something to draw before playback.
            if (super.getDefaultVideoPoster() == null) {
                return Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
            }
            return super.getDefaultVideoPoster();
        }

        /**
         * Undoes onShowCustomView in order: removes the full-screen view, restores the saved UI
         * flags and orientation, then tells the WebView the view is gone. It expects a view shown
         * earlier, since it calls the stored callback.
         */
        @Override
        public void onHideCustomView() {
            ((FrameLayout) requireActivity().getWindow().getDecorView()).removeView(this.customView);
            this.customView = null;
            requireActivity().getWindow().getDecorView().setSystemUiVisibility(this.originalUiVisibility);
            requireActivity().setRequestedOrientation(this.originalOrientation);
            this.customViewCallback.onCustomViewHidden();
            this.customViewCallback = null;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Each progress step resets the button to gray, except while the search field shows
            // the image download prefix, so a detection made early in the load looks cleared until
            // a listener recolours the button.
            if (isAdded()) {
                if (!searchField.getText().toString().startsWith("https://wallpaperscraft.com/download/")) {
                    downloadLayout.setBackground(getResources().getDrawable(R.drawable.bg_circle_gray));
                }
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
                // At 100 the bar becomes INVISIBLE, keeping its layout space, while onPageFinished
                // later removes it with GONE.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }

        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
            // Each icon received for a tab whose resumable flag is false inserts a new row, so a
            // page visited twice appears twice, newest first in the history list.
            if (!currentTab.resumable && webView != null) {
                final String title = webView.getTitle();
                final String url = webView.getUrl();
                SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
                ContentValues contentValues = new ContentValues();
                contentValues.put("history_title", title);
                contentValues.put("history_URL", url);
                sqLiteDatabase.insert("history", null, contentValues);
                sqLiteDatabase.close();
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A second request while a view is showing hides the current one and returns without
            // showing the new view.
            if (this.customView != null) {
                onHideCustomView();
                return;
            }
            this.customView = view;
            // The current UI flags and orientation are saved before being changed so
            // onHideCustomView can restore them.
            this.originalUiVisibility = requireActivity().getWindow().getDecorView().getSystemUiVisibility();
            this.originalOrientation = requireActivity().getRequestedOrientation();
            this.customViewCallback = callback;
            // Fixes the orientation, then adds the view over the whole decor view, which the cast
            // requires to be a FrameLayout; the system UI flags are replaced last.
            requireActivity().setRequestedOrientation(0);
            ((FrameLayout) requireActivity().getWindow().getDecorView()).addView(this.customView, new FrameLayout.LayoutParams(-1, -1));
            requireActivity().getWindow().getDecorView().setSystemUiVisibility(3846);
        }
    }
}
