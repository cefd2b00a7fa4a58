/*
 * Builds the home screen: a four-column grid of eight fixed site shortcuts, a how-to button shown
 * on a condition, and a native ad request. The ad steps run in order: create a loader builder,
 * attach a NativeAdLoadedListener bound to this view, build the loader, build the request, then
 * load. Each ad step catches its own RemoteException and does not rethrow it, so a failing step
 * never stops onViewCreated from finishing.
 */
package app.browser;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valvonex.videodownloader.R;

import app.model.HistoryEntry;
import app.model.HistoryGroup;
import app.ui.GridSpacingDecoration;
import app.ui.adapter.HomeAdapter;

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
import e.g.b.b.e.a.zn;
import e.g.b.b.e.a.zp;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {
    public RecyclerView recyclerView;
    public List<HistoryGroup> items = new ArrayList<>();
    public Button howToButton;

    // Inflates the home layout.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    // Fills the home grid and requests the native ad once the view exists.
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.recycler_home_item);
        howToButton = view.findViewById(R.id.howTo_button);
        // The button is made visible only when d.v.t.J returns 0 for this key with default -1;
        // otherwise it keeps the visibility from the layout.
        if (d.v.t.J("FIRST_TIME_HOW_TO", -1) == 0) {
            howToButton.setVisibility(View.VISIBLE);
        }

        howToButton.setOnClickListener(new HowToUseClickListener(this));

        // The fragment may outlive its view, so the shortcuts of an earlier view are dropped first.
        items.clear();
        HistoryGroup historyGroup = new HistoryGroup(R.drawable.icon_fb, "Facebook", null);
        items.add(historyGroup);

        HistoryGroup historyGroup1 = new HistoryGroup(R.drawable.icon_insta, "Instagram", null);
        items.add(historyGroup1);

        HistoryGroup historyGroup3 = new HistoryGroup(R.drawable.icon_tubidi, "Tubidy", null);
        items.add(historyGroup3);

        HistoryGroup historyGroup4 = new HistoryGroup(R.drawable.icon_tiktok, "Tiktok", null);
        items.add(historyGroup4);

        // HistoryEntry.all is static and shared, so it is emptied before the two entries (ids 1
        // and 2) are added; the Pinterest group then holds that same list object.
        HistoryEntry.all.clear();
        HistoryEntry historyEntry = new HistoryEntry(1 + 0, "Open Pinterest", R.drawable.pinterest_use_link1);
        HistoryEntry.all.add(historyEntry);
        HistoryEntry historyEntry2 = new HistoryEntry(1 + 1, "Open Downloader", R.drawable.pinterest_use_link2);
        HistoryEntry.all.add(historyEntry2);

        HistoryGroup historyGroup5 = new HistoryGroup(R.drawable.icon_prentrest, "Pinterest", HistoryEntry.all);
        items.add(historyGroup5);

        HistoryGroup historyGroup6 = new HistoryGroup(R.drawable.icon_vimeo, "Vimeo", null);
        items.add(historyGroup6);

        HistoryGroup historyGroup7 = new HistoryGroup(R.drawable.icon_dailymotion, "Dailymotion", null);
        items.add(historyGroup7);

        // Whatsapp gets an empty list rather than null; Pinterest is the only other group given a
        // list.
        ArrayList<HistoryEntry> historyPintrest7 = new ArrayList<>();

        HistoryGroup historyGroup8 = new HistoryGroup(R.drawable.icon_watsapp, "Whatsapp", historyPintrest7);
        items.add(historyGroup8);

        RecyclerView.Adapter homeAdapter = new HomeAdapter(getActivity(), items);
        // Eight groups in four columns fill two rows.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        recyclerView.setAdapter(homeAdapter);
        recyclerView.addItemDecoration(new GridSpacingDecoration(25));
        homeAdapter.notifyDataSetChanged();

        // Builds the native ad loader for the home template and requests an ad.
        Context context = getContext();
        d.v.t.h(context, "context cannot be null");
        jn clientApi = ln.f.b;
        f20 adapterCreator = new f20();
        co adLoaderBuilder = (co) new gn(clientApi, context, "YOUR_NATIVE_AD_UNIT_ID", adapterCreator).d(context, false);
        // The listener gets this view so that the loaded ad is put into this view's template.
        NativeAdLoadedListener adLoadedListener = new NativeAdLoadedListener(this, view);
        try {
            if (false) {
                throw (RemoteException) null;
            }
            adLoaderBuilder.G3(new l50(adLoadedListener));
        } catch (RemoteException exception) {
            rl.S3("Failed to add google native ad listener", exception);
        }
        // Both branches assign adLoader, so the load request below always has a loader to run on.
        e.g.b.b.a.d_2 adLoader;
        try {
            if (false) {
                throw (RemoteException) null;
            }
            zn loader = adLoaderBuilder.b();
            nm requestParcelFactory = nm.a;
            adLoader = new e.g.b.b.a.d_2(context, loader, requestParcelFactory);
        } catch (RemoteException exception) {
            rl.E3("Failed to build AdLoader.", exception);
            mq emptyLoader = new mq();
            lq fallbackLoader = new lq(emptyLoader);
            nm requestParcelFactory = nm.a;
            adLoader = new e.g.b.b.a.d_2(context, fallbackLoader, requestParcelFactory);
        }
        yp requestBuilder = new yp();
        requestBuilder.d.add("YOUR_TEST_DEVICE_ID");
        zp adRequest = new zp(requestBuilder);
        try {
            if (false) {
                throw (RemoteException) null;
            }
            // A RemoteException from the load is passed to rl.E3 and not rethrown.
            adLoader.c.Y(adLoader.a.a(adLoader.b, adRequest));
        } catch (RemoteException exception) {
            rl.E3("Failed to load ad.", exception);
        }
    }
}
