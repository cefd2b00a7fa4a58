/*
 * Lists home-screen site shortcuts from HistoryGroup items, each row showing the group's title and
 * an icon drawable taken from its id field. A tap dispatches on the exact title. The first matched
 * title starts a separate activity and then runs an interstitial counter check. Six titles store
 * the group and a fixed start link in the BrowserState singleton and ask HomeActivity to show
 * BrowserFragment tagged "search". Any other title stores the group and adds a PasteLinkFragment
 * on the back stack.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.valvonex.videodownloader.R;
import com.valvonex.videodownloader.activity.HomeActivity;
import com.valvonex.videodownloader.activity.WhatsappStatusActivity;

import app.browser.BrowserFragment;
import app.browser.PasteLinkFragment;
import app.model.BrowserState;
import app.model.HistoryGroup;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Activity activity;
    public List<HistoryGroup> items = new ArrayList<>();

    public HomeAdapter(Activity activity, List<HistoryGroup> items) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_item_list, parent, false);
        return new HomeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder1, final int position) {
        // item.id goes to setImageResource, so it must hold a drawable resource id.
        HistoryGroup item = items.get(position);
        ((HomeViewHolder) holder1).nameView.setText(item.title);
        ((HomeViewHolder) holder1).iconView.setImageResource(item.id);
        ((HomeViewHolder) holder1).container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Titles are compared exactly and with case, so a group whose title differs in
                // case or spacing falls through to the paste-link branch.
                if (items.get(position).title.equals("Whatsapp")) {
                    activity.startActivity(new Intent(activity, WhatsappStatusActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    // The activity has already been started, whatever this check decides. When the
                    // value d.v.t.J returns for "FIRST_TIME" is even, the branch depends on the
                    // field: non-null means c is called and 1 is passed to d.v.t.l0, while null
                    // means it only logs. When the value is odd, that value plus one is passed to
                    // d.v.t.l0; for example, 3 passes 4.
                    if (d.v.t.J("FIRST_TIME", 0) % 2 == 0) {
                        if (HomeActivity.interstitialAdPrimary != null) {
                            HomeActivity.interstitialAdPrimary.c(activity);
                            d.v.t.l0("FIRST_TIME", 1);
                        } else {
                            Log.d("TAG", "The interstitial wasn't loaded yet.");
                        }
                    } else {
                        d.v.t.l0("FIRST_TIME", d.v.t.J("FIRST_TIME", 0) + 1);
                    }
                } else if (items.get(position).title.equals("Facebook")) {
                    // The six browser branches differ only in the start link; each writes group
                    // and searchLink into BrowserState before calling showFragment.
                    BrowserState.getInstance().group = items.get(position);
                    BrowserState.getInstance().searchLink = "https://m.facebook.com/";
                    HomeActivity.showFragment(activity, BrowserFragment.class.getName(), "search");
                } else if (items.get(position).title.equals("Tiktok")) {
                    BrowserState.getInstance().group = items.get(position);
                    BrowserState.getInstance().searchLink = "https://www.tiktok.com/";
                    HomeActivity.showFragment(activity, BrowserFragment.class.getName(), "search");
                } else if (items.get(position).title.equals("Instagram")) {
                    BrowserState.getInstance().group = items.get(position);
                    BrowserState.getInstance().searchLink = "https://www.instagram.com/";
                    HomeActivity.showFragment(activity, BrowserFragment.class.getName(), "search");
                } else if (items.get(position).title.equals("Tubidy")) {
                    BrowserState.getInstance().group = items.get(position);
                    BrowserState.getInstance().searchLink = "https://tubidy.mobi/";
                    HomeActivity.showFragment(activity, BrowserFragment.class.getName(), "search");
                } else if (items.get(position).title.equals("Vimeo")) {
                    BrowserState.getInstance().group = items.get(position);
                    BrowserState.getInstance().searchLink = "https://www.vimeo.com/watch";
                    HomeActivity.showFragment(activity, BrowserFragment.class.getName(), "search");
                } else if (items.get(position).title.equals("Dailymotion")) {
                    BrowserState.getInstance().group = items.get(position);
                    BrowserState.getInstance().searchLink = "https://www.dailymotion.com/";
                    HomeActivity.showFragment(activity, BrowserFragment.class.getName(), "search");
                } else {
                    // Unlike the other branches, this one stores only the group, with no search
                    // link, and drives the fragment manager directly instead of calling
                    // showFragment.
                    BrowserState.getInstance().group = items.get(position);
                    PasteLinkFragment fragment = new PasteLinkFragment();
                    // The activity must be an AppCompatActivity here, or the cast throws
                    // ClassCastException.
                    FragmentManager fragmentManager = ((AppCompatActivity) activity).getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    // addToBackStack lets back remove the new fragment, and add, unlike replace,
                    // keeps the current fragment in place beneath it.
                    transaction.addToBackStack(PasteLinkFragment.class.getName());
                    transaction.add(R.id.nav_host_fragment, fragment, PasteLinkFragment.class.getName());
                    // Making it the primary navigation fragment lets it handle back presses for
                    // its own child fragments first.
                    transaction.setPrimaryNavigationFragment(fragment);
                    // commit is asynchronous: the transaction runs on a later main-thread pass,
                    // and committing after the activity has saved its state throws
                    // IllegalStateException.
                    transaction.commit();
                }
            }
        });
    }

    /**
     * Holds the icon, name and clickable container of one shortcut row, looked up once per holder.
     */
    public class HomeViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public LinearLayout container;

        @SuppressLint("CutPasteId")
        public HomeViewHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.img_site_icon);
            nameView = view.findViewById(R.id.txt_site_name);
            container = view.findViewById(R.id.ll_home);
        }
    }
}
