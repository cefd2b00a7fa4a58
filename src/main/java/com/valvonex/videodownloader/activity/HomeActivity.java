/*
 * Runs the downloader's main browser screen. onCreate binds the toolbar views into static fields
 * so static helpers and fragments can reach them, wires listeners, starts interstitial loads and
 * restores the selected tab from TabDatabase. It also fetches a JSON announcement with Volley and
 * fills nav_host_fragment with HomeFragment, plus BrowserFragment when the tab has a saved page.
 * showFragment, showHomeFragment and getTopFragment share the support FragmentManager back stack,
 * whose entries are named after fragment tags. onClick, onKeyDown and onBackPressed send Back and
 * toolbar input to the static BrowserFragment.webView when it can handle it, and otherwise pop
 * that stack or start the exit sequence.
 */
package com.valvonex.videodownloader.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valvonex.videodownloader.R;
import app.database.TabDatabase;
import app.ui.BookmarkDialog;
import app.browser.AddTabFragment;
import app.browser.BrowserFragment;
import app.browser.HomeFragment;
import app.browser.PasteLinkFragment;
import com.valvonex.videodownloader.listener.AdFailListener;
import com.valvonex.videodownloader.listener.AdLoadListener;
import com.valvonex.videodownloader.listener.BackTouchListener;
import com.valvonex.videodownloader.listener.CancelClickListener;
import com.valvonex.videodownloader.listener.InstallClickListener;
import com.valvonex.videodownloader.listener.RatingClickListener;
import com.valvonex.videodownloader.listener.RatingCloseClickListener;
import com.valvonex.videodownloader.listener.RatingRateClickListener;
import com.valvonex.videodownloader.listener.RatingTouchListener;
import com.valvonex.videodownloader.listener.SearchClickListener;
import com.valvonex.videodownloader.listener.SearchEditorActionListener;
import com.valvonex.videodownloader.listener.UpdateClickListener;
import app.model.BrowserState;
import app.model.DownloadInfo;
import app.util.AdUtils;

import d.v.t;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import e.g.b.b.a.AdRequest;
import e.g.b.b.a.RequestConfiguration;
import e.g.b.b.a.w.InitializationStatus;
import e.g.b.b.a.w.OnInitializationCompleteListener;
import e.g.b.b.a.y.InterstitialAd;
import e.g.b.b.c.ObjectWrapper;
import e.g.b.b.e.a.a20;
import e.g.b.b.e.a.cc0;
import e.g.b.b.e.a.cq;
import e.g.b.b.e.a.dq;
import e.g.b.b.e.a.eq;
import e.g.b.b.e.a.f20;
import e.g.b.b.e.a.fq;
import e.g.b.b.e.a.jr;
import e.g.b.b.e.a.nn;
import e.g.b.b.e.a.rl;
import e.g.b.b.e.a.rr;
import e.g.b.b.e.a.tq;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so the six toolbar views set up in onCreate share one onClick
 * that tells them apart by comparing view references.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The static view fields belong to whichever HomeActivity instance last ran onCreate; the
     * static helpers showHomeFragment and resetToolbar change these views without needing an
     * instance.
     */
    public static ImageView moreButton;

    public static LinearLayout searchLayout;
    public static LinearLayout bottomLayout;
    public static LinearLayout topLayout;
    public static TextView homeTitle;
    public static TextView downloadingCount;

    public static LinearLayout addTabButton;
    public static ImageView previousButton;
    public static ImageView nextButton;
    public static ImageView homeButton;
    public ConstraintLayout backConstraintLayout;
    public ConstraintLayout ratingConstraintLayout;
    public RelativeLayout ratingRelativeLayout;
    public MaterialRatingBar rateRatingBar;
    public Button ratingCloseButton;
    public Button ratingRateButton;
    public EditText searchEditText;
    public TabDatabase tabDatabase;
    public static InterstitialAd interstitialAdPrimary;
    /**
     * onBackPressed shows this ad on exit when it is non-null, and otherwise falls back to the
     * backConstraintLayout overlay followed by finish.
     */
    public static InterstitialAd interstitialAd;
    // To track navigation state
    public boolean navigationBusy;
    /**
     * Built during construction on the main thread, so the no-argument Handler posts
     * resetBusyRunnable to the main looper.
     */
    public Handler handler = new Handler();

    // Runnable to reset navigationBusy after a delay
    public final Runnable resetBusyRunnable = () -> navigationBusy = false;

    /**
     * Root view whose drawing cache is saved as the tab thumbnail when a new tab is opened from
     * HomeFragment.
     */
    public RelativeLayout container;

    /**
     * Created and started in onCreate and stopped in onDestroy, so its dispatcher threads live as
     * long as the activity.
     */
    public RequestQueue requestQueue;
    public ImageView downloadButton;
    public Activity activity;

    /**
     * onCreate joins these three parts in order and compares the result with getPackageName().
     */
    public String packagePrefix = "com.bl";
    public String packageMiddle = "app.videod";
    public String packageSuffix = "ownloader";

    /**
     * Tab whose id equals t.J("selected_tab_id", 1); onCreate, onClick, openTab and onBackPressed
     * read its id and tag and write it back through tabDatabase.
     */
    public DownloadInfo selectedTab;

    /**
     * Static bridge that passes isFromPlay, image and url on to the instance dialog; message is
     * not forwarded.
     */
    public static void showAnnouncement(HomeActivity homeActivity, int isFromPlay, String image, String url, String message) {
        homeActivity.showAnnouncementDialog(isFromPlay, image, url);
    }

    /**
     * isFromPlay selects the dialog: 1 builds a dismissable dialog with Install and No, 2 builds a
     * non-cancelable dialog with only UPDATE HERE, and any other value shows nothing.
     */
    public final void showAnnouncementDialog(int isFromPlay, String banner, String url) {
        if (isFromPlay == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View dialogView = LayoutInflater.from(this).inflate(R.layout.custom_layout, null);
            TextView textView = dialogView.findViewById(R.id.title);
            ImageButton imageButton = dialogView.findViewById(R.id.image);
            textView.setText("IMPORTANT MESSAGE!");

            // Picasso loads the banner asynchronously, so the dialog may appear before the image
            // arrives; the null callback means load failures go unreported.
            Picasso.get().load(banner).into(imageButton, null);

            InstallClickListener installListener = new InstallClickListener(this, url);
            builder.setPositiveButton("Install ", installListener);
            CancelClickListener cancelListener = new CancelClickListener(this);
            builder.setNegativeButton("No", cancelListener);
            builder.setView(dialogView);
            AlertDialog dialog = builder.create();
            dialog.show();
            // AlertDialog creates its buttons during show(), so the text colours can only be set
            // after the call above.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#000000"));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#000000"));
        } else if (isFromPlay == 2) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View dialogView = LayoutInflater.from(this).inflate(R.layout.custom_layout, null);
            TextView textView = dialogView.findViewById(R.id.title);
            ImageButton imageButton = dialogView.findViewById(R.id.image);
            textView.setText("IMPORTANT MESSAGE!");

            Picasso.get().load(banner).into(imageButton, null);

            UpdateClickListener updateListener = new UpdateClickListener(this, url);
            builder.setPositiveButton("UPDATE HERE ", updateListener);
            builder.setView(dialogView);
            AlertDialog dialog = builder.create();
            // With cancelable false, neither Back nor an outside tap closes the dialog, so
            // UpdateClickListener is the only way out.
            dialog.setCancelable(false);
            dialog.show();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#000000"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // package check
        String currentPackage = getPackageName();
        // compareTo returns 0 only for equal strings, so any other package name reaches throw
        // null, which raises a NullPointerException and ends onCreate before any view is bound.
        String comparePackage = packagePrefix + packageMiddle + packageSuffix;
        if (currentPackage.compareTo(comparePackage) != 0) {
            throw null;
        }

        // Kept as an Activity because the static helpers take one and cast it to AppCompatActivity
        // to get the support FragmentManager.
        activity = this;

        // These lookups must come before the static helpers run, since showHomeFragment and
        // resetToolbar use the fields without null checks.
        container = findViewById(R.id.container);
        moreButton = findViewById(R.id.img_more);
        bottomLayout = findViewById(R.id.ll_bottomView);
        searchLayout = findViewById(R.id.etSearchView);
        topLayout = findViewById(R.id.ll_top_view);
        previousButton = findViewById(R.id.img_previous);
        nextButton = findViewById(R.id.img_next);
        homeButton = findViewById(R.id.img_home);
        searchEditText = findViewById(R.id.et_search);
        homeTitle = findViewById(R.id.tv_home_title);
        downloadingCount = findViewById(R.id.tv_downloading_count);
        downloadButton = findViewById(R.id.img_download);

        addTabButton = findViewById(R.id.ll_add_tab);

        // Each of these routes to onClick, which compares the view against the fields just
        // assigned.
        moreButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        addTabButton.setOnClickListener(this);

        // rating
        backConstraintLayout = findViewById(R.id.back_constraintLayout);
        ratingConstraintLayout = findViewById(R.id.rating_constraintLayout);
        ratingRelativeLayout = findViewById(R.id.rating_relativeLayout);
        rateRatingBar = findViewById(R.id.rate_ratingBar);
        ratingCloseButton = findViewById(R.id.ratingClose_button);
        ratingRateButton = findViewById(R.id.ratingRate_button);

        // Each listener class receives this activity so it can call back into its fields and
        // methods.
        searchEditText.setOnEditorActionListener(new SearchEditorActionListener(this));

        searchEditText.setOnClickListener(new SearchClickListener(this));

        ratingRelativeLayout.setOnClickListener(new RatingClickListener(this));
        ratingConstraintLayout.setOnTouchListener(new RatingTouchListener(this));
        backConstraintLayout.setOnTouchListener(new BackTouchListener(this));

        ratingCloseButton.setOnClickListener(new RatingCloseClickListener(this));

        ratingRateButton.setOnClickListener(new RatingRateClickListener(this));

        // Two separate loads are started with fresh AdRequest objects; the first reports to
        // AdLoadListener and the second to AdFailListener.
        AdRequest.Builder builder = new AdRequest.Builder();
        InterstitialAd.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", new AdRequest(builder), new AdLoadListener(this));
        AdRequest.Builder secondBuilder = new AdRequest.Builder();
        InterstitialAd.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", new AdRequest(secondBuilder), new AdFailListener(this));

        // For each of the three keys, t.l0(key, 0) runs only when t.J returns the default -1, so
        // repeating this on every launch leaves an existing value alone.
        if (t.J("FIRST_TIME", -1) == -1) {
            t.l0("FIRST_TIME", 0);
        }

        if (t.J("FIRST_TIME_RATE", -1) == -1) {
            t.l0("FIRST_TIME_RATE", 0);
        }

        if (t.J("FIRST_TIME_HOW_TO", -1) == -1) {
            t.l0("FIRST_TIME_HOW_TO", 0);
        }

        // tab initialization
        tabDatabase = new TabDatabase(this);
        // getTabs is read once here; later tab changes go through updateTab rather than reloading
        // this list.
        List<DownloadInfo> tabList = tabDatabase.getTabs();

        // The loop does not break, so if two tabs share the matching id, the later one in the list
        // wins.
        for (DownloadInfo tab :
                tabList) {
            if (tab.id == t.J("selected_tab_id", 1)) {
                selectedTab = tab;
            }
        }

        // Instantiate the cache
        DiskBasedCache cache = new DiskBasedCache(new File(getCacheDir(), "volley"));

        // Set up the network to use HttpURLConnection as the HTTP client.
        BasicNetwork network = new BasicNetwork(new HurlStack());

        // Instantiate the RequestQueue with the cache and network.
        requestQueue = new RequestQueue(cache, network);

        // Start the queue: stop any running dispatchers, then start new ones
        requestQueue.start();

        // Formulate the request and handle the response.
        // here get data from server
        Request jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, t.R("announcement_url", "https://config.example/downhd/a10.json"), null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // getInt and getString throw when a key is missing or has the wrong
                            // type; the catch below then drops the response silently, so no dialog
                            // appears.
                            int isFromPlay = response.getInt("IsFromPlay");
                            String image = response.getString("Image");
                            String url = response.getString("Link");
                            String message = response.getString("Message");

                            showAnnouncement(HomeActivity.this, isFromPlay, image, url, message);
                        } catch (Exception e) {
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Network and parse errors are ignored, so a failed fetch simply means no
                    // announcement this launch.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });

        // Add the request to the queue
        requestQueue.add(jsonObjectRequest);

        // Clear the disk cache
        requestQueue.getCache().clear();

        // for first time
        if (selectedTab.tag.equals("null")) {
            // The tag value "null" is a string marking a tab with no saved page; it is not a Java
            // null.
            showFragment(activity, HomeFragment.class.getName(), "");
        } else {
            // visiting previous fragment
            showFragment(activity, HomeFragment.class.getName(), "");
            // HomeFragment is added first so it sits under the browser on the back stack, and
            // searchLink carries the saved URL to the BrowserFragment created in "search" mode.
            BrowserState.getInstance().searchLink = selectedTab.tag;
            showFragment(activity, BrowserFragment.class.getName(), "search");
        }

        // Initialize the Google Mobile Ads SDK.
        OnInitializationCompleteListener listener = new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // This listener only logs; if the calls below throw, nothing ever invokes it.
                Log.d("TAG", "Init Complete");
            }
        };
        // The whole block holds settingManager.b as a lock and picks one of three paths: if d_4 is
        // already set the listener is queued in a_4, if e_4 is set it is called at once with c(),
        // and otherwise the full setup runs.
        fq settingManager = fq.a();
        synchronized (settingManager.b) {
            if (settingManager.d_4) {
                fq.a().a_4.add(listener);
            } else if (settingManager.e_4) {
                listener.onInitializationComplete(settingManager.c());
            } else {
                // d_4 is set before the setup calls so that another caller entering the lock
                // meanwhile takes the queueing branch.
                settingManager.d_4 = true;
                fq.a().a_4.add(listener);
                try {
                    if (a20.b == null) {
                        a20.b = new a20();
                    }
                    a20.b.a(this, null);
                    settingManager.d(this);
                    settingManager.c.b3(new eq(settingManager));
                    settingManager.c.F2(new f20());
                    settingManager.c.b();
                    settingManager.c.C2(null, new ObjectWrapper<>(null));
                    // The request configuration is passed on only when at least one of f.a and f.b
                    // differs from -1; a RemoteException there is logged and setup continues.
                    if (settingManager.f.a != -1 || settingManager.f.b != -1) {
                        RequestConfiguration requestConfiguration = settingManager.f;
                        try {
                            settingManager.c.J0(new tq(requestConfiguration));
                        } catch (RemoteException e) {
                            rl.E3("Unable to set request configuration parcel.", e);
                        }
                    }
                    rr.a(this);
                    jr<Boolean> initFlag = rr.c3;
                    // When the flag read through nn.d.c is false and b() does not end in "0", the
                    // listener is posted to run later through cq instead of waiting for the queue.
                    if (!nn.d.c.a(initFlag).booleanValue() && !settingManager.b().endsWith("0")) {
                        rl.x3("Google Mobile Ads SDK initialization functionality unavailable for this session. Ad requests can be made at any time.");
                        settingManager.g = new dq(settingManager);
                        cc0.b.post(new cq(settingManager, listener));
                    }
                } catch (RemoteException e) {
                    // A RemoteException in setup is logged, and the listener stays in a_4 with d_4
                    // still set.
                    rl.S3("MobileAdsSettingManager initialization failed", e);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the dispatcher threads that onCreate started.
        requestQueue.stop();
    }

    /**
     * Returns the fragment one below the top of the back stack, using entry names as tags; with an
     * empty stack it returns null.
     */
    public static Fragment getTopFragment(Activity activity) {
        if (((AppCompatActivity) activity).getSupportFragmentManager().getBackStackEntryCount() == 0) {
            return null;
        }
        FragmentManager fragmentManager = ((AppCompatActivity) activity).getSupportFragmentManager();
        // Example: with entries [Home, Browser, AddTab], the count is 3, so the index is 1 and the
        // Browser fragment under the current AddTab is returned.
        int index = ((AppCompatActivity) activity).getSupportFragmentManager().getBackStackEntryCount() - 2;
        String name = fragmentManager.getBackStackEntryAt(index).getName();
        return ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentByTag(name);
    }

    /**
     * Shows the fragment registered under fragmentTag, creating it if absent, and hides the
     * current primary navigation fragment in the same transaction.
     */
    public static void showFragment(Activity activity, String fragmentTag, String type) {

        // Tags are class names, so each fragment class has at most one instance found this way and
        // reused later.
        Fragment fragment = ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentByTag(fragmentTag);

        FragmentTransaction ft = ((AppCompatActivity) activity).getSupportFragmentManager().beginTransaction();
        Fragment currentFragment = ((AppCompatActivity) activity).getSupportFragmentManager().getPrimaryNavigationFragment();
        if (currentFragment != null) {
            ft.hide(currentFragment);
        }

        // type reaches only a newly created BrowserFragment; an existing one is just shown again
        // with the mode it was built with.
        if (fragment == null) {
            if (fragmentTag.equals(HomeFragment.class.getName())) {
                fragment = new HomeFragment();
            } else if (fragmentTag.equals(PasteLinkFragment.class.getName())) {
                fragment = new PasteLinkFragment();
            } else if (fragmentTag.equals(BrowserFragment.class.getName())) {
                fragment = new BrowserFragment(type);
            } else if (fragmentTag.equals(AddTabFragment.class.getName())) {
                fragment = new AddTabFragment();
            }

            // The back stack entry is named after the tag, which getTopFragment and the inclusive
            // pops in onBackPressed rely on to find fragments again.
            ft.addToBackStack(fragmentTag);
            ft.add(R.id.nav_host_fragment, fragment, fragmentTag);
        } else {
            ft.show(fragment);
        }
        // Making it primary is what lets the next call find and hide it through
        // getPrimaryNavigationFragment.
        ft.setPrimaryNavigationFragment(fragment);
        ft.commit();
        // Going to HomeFragment trims history: with a count of 3, two pops are queued, and
        // executePendingTransactions then runs them together with the commit right away.
        if (fragment instanceof HomeFragment) {
            int count = ((AppCompatActivity) activity).getSupportFragmentManager().getBackStackEntryCount();
            if (((AppCompatActivity) activity).getSupportFragmentManager().getBackStackEntryCount() > 1) {
                for (int i = 0; i < count - 1; ++i) {
                    ((AppCompatActivity) activity).getSupportFragmentManager().popBackStack();
                }
                ((AppCompatActivity) activity).getSupportFragmentManager().executePendingTransactions();
            }
        }
    }

    /**
     * Starts a fresh home page: it pops the entry of the fragment now in the container
     * inclusively, restores the home toolbar, and adds a new HomeFragment rather than reusing one.
     */
    public static void showHomeFragment(Activity activity) {
        // POP_BACK_STACK_INCLUSIVE also removes every entry above the named one.
        Fragment fragment = ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        ((AppCompatActivity) activity).getSupportFragmentManager().popBackStack(fragment.getTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // The same toolbar state resetToolbar sets, except that the next button is also greyed
        // here.
        bottomLayout.setVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.VISIBLE);
        topLayout.setVisibility(View.VISIBLE);
        homeTitle.setText(activity.getResources().getString(R.string.downloader));
        previousButton.setColorFilter(activity.getResources().getColor(android.R.color.darker_gray));
        nextButton.setColorFilter(activity.getResources().getColor(android.R.color.darker_gray));

        String fragmentTag = HomeFragment.class.getName();

        // Unlike showFragment, an existing HomeFragment is never looked up, so each call adds a
        // new instance.
        Fragment f = new HomeFragment();
        FragmentTransaction ft = ((AppCompatActivity) activity).getSupportFragmentManager().beginTransaction();
        ft.addToBackStack(fragmentTag);
        ft.add(R.id.nav_host_fragment, f, fragmentTag);

        ft.setPrimaryNavigationFragment(f);

        ft.commit();
        int count = ((AppCompatActivity) activity).getSupportFragmentManager().getBackStackEntryCount();
        // These pops are only queued; no executePendingTransactions follows, so they run later
        // with the commit.
        if (((AppCompatActivity) activity).getSupportFragmentManager().getBackStackEntryCount() > 1) {
            for (int i = 0; i < count - 1; ++i) {
                ((AppCompatActivity) activity).getSupportFragmentManager().popBackStack();
            }
        }

        // Clearing the static WebView makes the previous, next and Back handlers treat the page as
        // gone and fall back to onBackPressed.
        BrowserFragment.webView = null;
    }

    /**
     * Puts the toolbar back in its home layout, with the title, search and both bars visible; only
     * previousButton is greyed and nextButton's colour is left alone.
     */
    public static void resetToolbar(Activity activity) {
        homeTitle.setText(activity.getResources().getString(R.string.downloader));
        searchLayout.setVisibility(View.VISIBLE);
        topLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        previousButton.setColorFilter(activity.getResources().getColor(android.R.color.darker_gray));
    }

    /**
     * The branches are separate if statements, but each compares against a different view, so at
     * most one runs per click.
     */
    @Override
    public void onClick(View view) {
        if (view == moreButton) {
            PopupMenu popupMenu = new PopupMenu(this, moreButton);
            popupMenu.inflate(R.menu.home_toolbar_menu);
            // f is captured when the menu opens, so the item actions act on the fragment shown at
            // that moment.
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // New tab and home both call showHomeFragment, which discards the current
                    // page.
                    if (item.getItemId() == R.id.action_new_tab) {
                        showHomeFragment(activity);
                    } else if (item.getItemId() == R.id.action_history) {
                        showFragment(activity, BrowserFragment.class.getName(), "history");
                    } else if (item.getItemId() == R.id.action_copy_link) {
                        // Copies the home search box text on HomeFragment or the browser's
                        // searchField text on BrowserFragment; any other fragment copies nothing.
                        if (f instanceof HomeFragment) {
                            AdUtils.copyToClipboard(activity, searchEditText.getText().toString());
                        } else if (f instanceof BrowserFragment) {
                            AdUtils.copyToClipboard(activity, BrowserFragment.searchField.getText().toString());
                        }
                    } else if (item.getItemId() == R.id.action_bookmarks) {
                        BookmarkDialog.showBookmarks(activity);
                    } else if (item.getItemId() == R.id.action_add_bookmark) {
                        if (f instanceof BrowserFragment) {
                            if (BrowserFragment.webView != null) {
                                BookmarkDialog.addBookmark(activity, BrowserFragment.webView.getUrl());
                            }
                        }
                    } else if (item.getItemId() == R.id.action_desktop_site) {
                        // Writes the negation of t.F("is_desktop_site") through t.k0, then passes
                        // t.F's result again to configureWebView when a BrowserFragment is shown.
                        if (t.F("is_desktop_site")) {
                            t.k0("is_desktop_site", false);
                        } else {
                            t.k0("is_desktop_site", true);
                        }

                        if (f instanceof BrowserFragment) {
                            ((BrowserFragment) f).configureWebView(BrowserFragment.webView, t.F("is_desktop_site"));
                        }

                    } else if (item.getItemId() == R.id.action_share_with_friends) {
                        AdUtils.shareText(activity, activity.getResources().getString(R.string.app_name),
                                "https://play.google.com/store/apps/details?id=com.valvonex.videodownloader");
                    } else if (item.getItemId() == R.id.action_setting) {
                        HomeActivity.this.startActivity(
                                new Intent(activity, SettingsActivity.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        );
                    }

                    return false;
                }
            });

            // The check mark is set from the stored value before each show, so it matches whatever
            // the last toggle wrote.
            popupMenu.getMenu().findItem(R.id.action_desktop_site).setChecked(t.F("is_desktop_site"));

            popupMenu.show();
        }

        // Without storage permission, as judged by AdUtils.hasStoragePermission, the click does
        // nothing here.
        if (view == downloadButton) {
            if (AdUtils.hasStoragePermission(activity)) {
                StartDownloadActivity.launch(activity, "");
            }
        }

        // Moves back in the page history when it can, and otherwise treats the tap like the Back
        // key.
        if (view == previousButton) {
            if (BrowserFragment.webView != null) {
                if (BrowserFragment.webView.canGoBack()) {
                    // After going back, a forward entry exists, so the next button is shown black
                    // as active.
                    nextButton.setColorFilter(getResources().getColor(android.R.color.black));
                    BrowserFragment.webView.goBack();
                } else {
                    onBackPressed();
                }
            } else {
                onBackPressed();
            }
        }

        if (view == homeButton) {
            showHomeFragment(activity);
        }

        // With no WebView the tap is ignored; at the end of forward history it only greys the
        // button.
        if (view == nextButton) {
            if (BrowserFragment.webView != null) {
                if (BrowserFragment.webView.canGoForward()) {
                    BrowserFragment.webView.goForward();
                } else {
                    nextButton.setColorFilter(getResources().getColor(android.R.color.darker_gray));
                }
            }
        }

        // Saves a thumbnail of the current tab before opening AddTabFragment, and needs storage
        // permission to do so.
        if (view == addTabButton) {
            if (AdUtils.hasStoragePermission(activity)) {
                Fragment f = getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                if (f instanceof HomeFragment) {
                    // The drawing cache bitmap of the whole container serves as the thumbnail for
                    // a tab on the home page.
                    container.setDrawingCacheEnabled(true);
                    container.buildDrawingCache();
                    Bitmap bmp = container.getDrawingCache();

                    try {
                        // Named after the tab id, so each tab keeps one thumbnail file that a
                        // later capture replaces.
                        File file = new File(getExternalFilesDir(null).getPath(), selectedTab.id + ".png");
                        if (file.exists()) {
                            file.delete();
                        }
                        file.createNewFile();

                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality value 90 has no effect on the output.
                        bmp.compress(Bitmap.CompressFormat.PNG, 90, bytes);
                        FileOutputStream fo = new FileOutputStream(file);
                        fo.write(bytes.toByteArray());
                        fo.flush();
                        fo.close();

                        // path is assigned only after the write succeeds; any exception is
                        // swallowed and leaves the old path, which updateTab below still saves.
                        selectedTab.path = file.getPath();
                    } catch (Exception e) {
                    }

                    tabDatabase.updateTab(selectedTab);
                    showFragment(activity, AddTabFragment.class.getName(), "");
                } else if (f instanceof BrowserFragment && BrowserFragment.webView != null) {
                    // A tab showing a page is captured by BrowserFragment itself and saved through
                    // that fragment's own database and currentTab.
                    BrowserFragment b = (BrowserFragment) f;
                    String loc = b.captureScreenshot();

                    b.currentTab.path = loc;
                    b.database.updateTab(b.currentTab);
                    showFragment(activity, AddTabFragment.class.getName(), "");
                }
            }
        }
    }

    /**
     * Switches to a stored tab the same way onCreate restores one, resetting the toolbar first,
     * and also opens a browser when the tab's tag holds a link.
     */
    public void openTab(DownloadInfo tab) {
        selectedTab = tab;

        // The string "null" means the tab has no page, so only the home fragment is shown.
        if (tab.tag.equals("null")) {
            resetToolbar(activity);
            showFragment(activity, HomeFragment.class.getName(), "");
        } else {
            resetToolbar(activity);
            showFragment(activity, HomeFragment.class.getName(), "");
            BrowserState.getInstance().searchLink = selectedTab.tag;
            showFragment(activity, BrowserFragment.class.getName(), "search");
        }
    }

    /**
     * Consumes every Back key event by returning true, so the default handling never runs as well.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than Back, such as volume, keep their usual handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Only the down action acts, so one press triggers one step even though up events also
        // arrive here.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            // Only a BrowserFragment with a WebView that can go back keeps Back inside the page;
            // every other case goes to onBackPressed.
            Fragment fragment = ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
            if (fragment instanceof BrowserFragment) {
                if (BrowserFragment.webView != null) {
                    if (BrowserFragment.webView.canGoBack()) {
                        BrowserFragment.webView.goBack();
                    } else {
                        onBackPressed();
                    }
                } else {
                    onBackPressed();
                }
            } else {
                onBackPressed();
            }
        }
        return true;
    }

    /**
     * Back behaviour depends on the fragment now in nav_host_fragment: PasteLink returns home,
     * Browser and AddTab pop their own entries, and anything else starts the exit sequence.
     */
    @Override
    public void onBackPressed() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        if (f instanceof PasteLinkFragment) {
            showHomeFragment(activity);
        } else if (f instanceof BrowserFragment) {
            // The result is not used; resetToolbar then sets the home toolbar before the browser
            // entry is popped.
            getTopFragment(activity);
            resetToolbar(activity);
            getSupportFragmentManager().popBackStack(f.getTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else if (f instanceof AddTabFragment) {
            // The fragment below AddTab decides the toolbar layout to restore.
            Fragment top = getTopFragment(activity);

            // Returning to a browser hides search and top bars and shows the previous button
            // black, which is the browser's toolbar layout.
            if (top instanceof BrowserFragment) {
                bottomLayout.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);
                topLayout.setVisibility(View.GONE);
                previousButton.setColorFilter(activity.getResources().getColor(android.R.color.black));
            } else {
                resetToolbar(activity);
            }
            // The inclusive pop removes the AddTab entry and any above it, which reveals the
            // fragment beneath.
            getSupportFragmentManager().popBackStack(f.getTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            // Exit path: a loading dialog shows for 2 seconds, then either the interstitial is
            // shown, with no finish called here, or the overlay appears and finish runs 2 seconds
            // later, about 4 seconds after the press.
            final ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage("Loading...");
            dialog.show();

            // This Handler is built on the main thread, so the runOnUiThread wrapper inside runs
            // its body at once on that same thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();

                            // interstitialAd is static, so an ad loaded through any instance is
                            // shown here.
                            if (interstitialAd != null) {
                                interstitialAd.show(HomeActivity.this);
                            } else {
                                Log.d("TAG", "The interstitial wasn't loaded yet.");
                                // The overlay shows while the second delay runs down to finish.
                                backConstraintLayout.setVisibility(View.VISIBLE);

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                finish();
                                            }
                                        });
                                    }
                                }, 2000);
                            }
                        }
                    });
                }

            }, 2000);

            // Clears navigationBusy at the same time the loading dialog closes.
            handler.postDelayed(resetBusyRunnable, 2000);

            // keep selectedTab name null
            selectedTab.tag = "null";
            // The tag is saved as "null" right away, before the delays, so the next launch opens
            // this tab on the home fragment.
            tabDatabase.updateTab(selectedTab);
        }
    }
}
