/*
 * Lets the user paste a link for the site held by the BrowserState singleton and starts fetching
 * its download options. onViewCreated hides the shared HomeActivity bars, fills the header and
 * how-to list from the site's HistoryGroup and loads an ad. A paste tap copies the first clipboard
 * item into the field, checks it against the label in siteName, shows a progress indicator and
 * hands the link to a scraper. The listener given to the scraper hides the indicator and either
 * opens the quality chooser or sets an error. The back tap pops this fragment and shows the bars
 * again.
 */
package app.browser;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.QualityChooserDialog;
import app.model.BrowserState;
import app.model.DownloadItem;
import app.model.HistoryGroup;
import app.network.ItemListener;
import app.scraper.SecondApiScraper;
import app.scraper.WebViewScraper;
import app.ui.GridSpacingDecoration;
import app.ui.adapter.HowToAdapter;
import app.util.AdUtils;

import com.valvonex.videodownloader.R;
import com.valvonex.videodownloader.activity.HomeActivity;
import com.google.android.material.textfield.TextInputLayout;

import d.v.t;
import e.g.b.b.e.a.co;
import e.g.b.b.e.a.f20;
import e.g.b.b.e.a.gn;
import e.g.b.b.e.a.jn;
import e.g.b.b.e.a.l50;
import e.g.b.b.e.a.ln;
import e.g.b.b.e.a.lq;
import e.g.b.b.e.a.mq;
import e.g.b.b.e.a.nm;
import e.g.b.b.e.a.rl;
import e.g.b.b.e.a.yp;
import e.g.b.b.e.a.zp;

public class PasteLinkFragment extends Fragment implements View.OnClickListener{

    public Button pasteButton;
    public EditText linkInput;
    public TextInputLayout linkInputLayout;
    public TextView siteName;
    public ImageView siteIcon;
    public RecyclerView howToList;
    /**
     * Taken from BrowserState on each onViewCreated and must be non-null there, since its title,
     * id and entries fill the header and the how-to list.
     */
    public HistoryGroup siteInfo;
    public ImageView backButton;
    /**
     * Null until onViewCreated runs; the click handler and the site callback classes post their UI
     * work through it.
     */
    public Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_paste_link_and_download, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle b) {
        activity = getActivity();
        // These are static views of HomeActivity; the back branch of onClick sets the same three
        // to VISIBLE.
        HomeActivity.searchLayout.setVisibility(View.GONE);
        HomeActivity.bottomLayout.setVisibility(View.GONE);
        HomeActivity.topLayout.setVisibility(View.GONE);

        siteInfo = BrowserState.getInstance().group;
        siteName = view.findViewById(R.id.tv_sitename);
        siteIcon = view.findViewById(R.id.img_site_icon);
        linkInput = view.findViewById(R.id.et_paste_link);
        pasteButton = view.findViewById(R.id.btn_paste_link);
        howToList = view.findViewById(R.id.recycler_hoe_to_get_link);
        backButton = view.findViewById(R.id.img_back);
        linkInputLayout = (TextInputLayout)view.findViewById(R.id.tvInputLayout);
        howToList.setNestedScrollingEnabled(false);
        pasteButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        siteName.setText(siteInfo.title);
        // The site's id is used directly as a drawable resource id.
        siteIcon.setImageResource(siteInfo.id);

        HowToAdapter howToAdapter = new HowToAdapter(activity,siteInfo.entries);
        howToList.setLayoutManager(new LinearLayoutManager(activity));
        howToList.setAdapter(howToAdapter);
        howToList.addItemDecoration(new GridSpacingDecoration(20));
        howToList.setNestedScrollingEnabled(false);
        howToAdapter.notifyDataSetChanged();

        // Build and load the native ad shown on this screen
        Context context = getContext();
        t.h(context, "context cannot be null");

        jn clientApi = ln.f.b;
        f20 adapterCreator = new f20();
        String str = "YOUR_NATIVE_AD_UNIT_ID";
        if (clientApi == null) {
            throw null;
        }
        co adLoaderBuilder = (co) new gn(clientApi, context, str, adapterCreator).d(context, false);
        AdTemplateListener adListener = new AdTemplateListener(this,view);
        // A RemoteException while attaching the listener is only logged, so building and loading
        // still go ahead.
        try {
            adLoaderBuilder.G3(new l50(adListener));
        } catch (RemoteException e) {
            rl.S3("Failed to add google native ad listener", e);
        }
        e.g.b.b.a.d_2 adLoader;
        // Both the try and the catch assign adLoader, so it is definitely assigned for the load
        // step below even when the first build throws.
        try {
            adLoader = new e.g.b.b.a.d_2(context, adLoaderBuilder.b(), nm.a);
        } catch (RemoteException e) {
            rl.E3("Failed to build AdLoader.", e);
            mq fallbackLoader = new mq();
            adLoader = new e.g.b.b.a.d_2(context, new lq(fallbackLoader), nm.a);
        }
        yp requestBuilder = new yp();
        requestBuilder.d.add("YOUR_TEST_DEVICE_ID");
        zp adRequest = new zp(requestBuilder);
        // Load failures are logged and otherwise ignored.
        try {
            adLoader.c.Y(adLoader.a.a(adLoader.b, adRequest));
        } catch (RemoteException e) {
            rl.E3("Failed to load ad.", e);
        }
    }

    /**
     * Used by the IGTV, Reels and Instagram branches of onClick after they show the progress
     * indicator, which the anonymous listener hides again. SecondApiScraper.requestVideoFallback
     * receives the url and this listener, whose onFinished takes a DownloadItem or null.
     */
    public final void fetchDownloadUrl(String url) {

        SecondApiScraper api = new SecondApiScraper();
        final ItemListener listener = new ItemListener() {
            @Override
            public void onFinished(final DownloadItem item) {
                if (item != null) {

                    QualityChooserDialog instagramDialog = new QualityChooserDialog();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("download_details", item);
                    instagramDialog.setArguments(bundle);
                    instagramDialog.show(getParentFragmentManager(), QualityChooserDialog.class.getSimpleName());

                }

                // runOnUiThread runs the block at once on the main thread and posts it from any
                // other, so the progress and error updates happen on the main thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AdUtils.hideProgress();
                        if (item == null) {
                            linkInputLayout.setError("This link is not supported");
                        }
                    }
                });
            }
        };

        api.requestVideoFallback(url, listener);
    }

    @Override
    public void onClick(View view) {
        // Nothing happens for the paste tap unless AdUtils.canProceed returns true.
        if (view == pasteButton ) {
            if(AdUtils.canProceed(activity)){
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

                // getPrimaryClip can return null, for example with an empty clipboard. A first
                // item without text is skipped too, and the field then keeps its old text.
                ClipData clip = clipboard.getPrimaryClip();

                if (clip != null && clip.getItemAt(0).getText() != null) {
                    String link = clip.getItemAt(0).getText().toString();
                    linkInput.setText(link);
                    // siteName is tested with e.a.a.a.a.z against each label in this order and the
                    // first match wins, so IGTV and Reels are checked before the broader Instagram
                    // entry.
                    if (e.a.a.a.a.z(siteName, "IGTV")){
                        if (linkInput.getText().toString().contains("https://www.instagram.com/tv/")) {
                            linkInputLayout.setError("");
                            AdUtils.showProgress(activity, "Fetching Download Url...");
                            fetchDownloadUrl(linkInput.getText().toString());
                        } else {
                            linkInputLayout.setError("This link is not supported");
                            AdUtils.hideProgress();
                        }
                    } else if (e.a.a.a.a.z(siteName, "Reels")){
                        if (linkInput.getText().toString().contains("https://www.instagram.com/reel/")) {
                            linkInputLayout.setError("");
                            AdUtils.showProgress(activity, "Fetching Download Url...");
                            fetchDownloadUrl(linkInput.getText().toString());
                        } else {
                            linkInputLayout.setError("This link is not supported");
                            AdUtils.hideProgress();
                        }
                    } else if (e.a.a.a.a.z(siteName, "Instagram")){
                        if (linkInput.getText().toString().contains("https://www.instagram.com/p/")
                                || linkInput.getText().toString().contains("https://www.instagram.com/tv/")
                                || linkInput.getText().toString().contains("https://www.instagram.com/reel/")) {
                            linkInputLayout.setError("");
                            AdUtils.showProgress(activity, "Fetching Download Url...");
                            fetchDownloadUrl(linkInput.getText().toString());
                        } else {
                            linkInputLayout.setError("This link is not supported");
                            AdUtils.hideProgress();
                        }

                    } else if (e.a.a.a.a.z(siteName, "Tiktok")) {
                        String url = linkInput.getText().toString();
                        boolean isValid = false;
                        if (url.contains("https://vm.tiktok.com/") ||
                                url.contains("https://m.tiktok.com/") ||
                                url.contains("https://www.tiktok.com/")) {
                            isValid = true;
                        }

                        if (isValid) {
                            linkInputLayout.setError("");
                            AdUtils.showProgress(activity, "Fetching Download Url...");
                            WebViewScraper scrapper = new WebViewScraper();
                            // The same text is given as both URL arguments; TiktokCallback
                            // receives the result.
                            scrapper.load(getContext(), linkInput.getText().toString(),
                                    linkInput.getText().toString(), new TiktokCallback(this));

                        } else {
                            linkInputLayout.setError("This link is not supported");
                            AdUtils.hideProgress();
                        }

                    } else if (e.a.a.a.a.z(siteName, "Facebook")) {
                        // Facebook, Twitter and Pinterest links go to the scraper without a prefix
                        // check; only a null item in the callback produces the error.
                        AdUtils.showProgress(activity, "Fetching Download Url...");
                        SecondApiScraper downloader = new SecondApiScraper();
                        downloader.requestVideoFallback(linkInput.getText().toString(),
                                new FacebookCallback(this));

                    } else if (e.a.a.a.a.z(siteName,"Twitter")) {
                        AdUtils.showProgress(activity, "Fetching Download Url...");
                        SecondApiScraper downloader = new SecondApiScraper();
                        downloader.requestVideoFallback(linkInput.getText().toString(),
                                new TwitterCallback(this));

                    } else if (e.a.a.a.a.z(siteName, "Pinterest")) {
                        AdUtils.showProgress(activity, "Fetching Download Url...");
                        SecondApiScraper downloader = new SecondApiScraper();

                        downloader.requestVideoFallback(linkInput.getText().toString(),
                                new PinterestCallback(this));

                    } else {
                        // An unknown label sets the error without having shown the progress
                        // indicator.
                        linkInputLayout.setError("This link is not supported");
                    }
                }
                // Reached after every paste tap that passed canProceed, even when the clipboard
                // had no text. HomeActivity.interstitialAdPrimary is used only when non-null;
                // otherwise a debug line is logged.
                if (HomeActivity.interstitialAdPrimary != null) {
                    HomeActivity.interstitialAdPrimary.c(getActivity());
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }
            }
        }
        if (view == backButton) {
            // Pop this fragment off the back stack
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            // With POP_BACK_STACK_INCLUSIVE, the entry named after this class and every entry
            // above it are removed; if no entry has that name, nothing is popped.
            fragmentManager.popBackStack(PasteLinkFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // Undoes the hiding done in onViewCreated and resets the home title.
            HomeActivity.bottomLayout.setVisibility(View.VISIBLE);
            HomeActivity.searchLayout.setVisibility(View.VISIBLE);
            HomeActivity.topLayout.setVisibility(View.VISIBLE);
            HomeActivity.homeTitle.setText("Downloader");
        }
    }
}
