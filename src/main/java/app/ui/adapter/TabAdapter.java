/*
 * Shows one row per DownloadInfo, with a thumbnail loaded from its path. The row whose id equals
 * the stored "selected_tab_id" value gets a highlighted background. Clicks go to the
 * ProgressListener: the cancel icon calls onProgress through TabSelectListener, and the rest of
 * the row calls onStatusChange through TabRemoveListener. Each call passes the item and its
 * bind-time position.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valvonex.videodownloader.R;

import app.model.DownloadInfo;
import app.network.ProgressListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TabAdapter extends RecyclerView.Adapter {
    public Context context;
    public ProgressListener listener;
    public List<DownloadInfo> tabs = new ArrayList<>();

    public class TabViewHolder extends RecyclerView.ViewHolder {
        public ImageView cancelIcon;
        public ImageView tabIcon;
        public RelativeLayout tabLayout;

        @SuppressLint("CutPasteId")
        public TabViewHolder(View view) {
            super(view);
            this.tabIcon = (ImageView) view.findViewById(R.id.img_tab);
            this.cancelIcon = (ImageView) view.findViewById(R.id.img_cancle);
            this.tabLayout = (RelativeLayout) view.findViewById(R.id.rl_tab);
        }
    }

    public int getItemCount() {
        return this.tabs.size();
    }

    /**
     * One view type per position, so holders are never shared between positions.
     */
    public int getItemViewType(int i) {
        return i;
    }

    public TabAdapter(Context context, List<DownloadInfo> tabs, ProgressListener listener) {
        this.tabs = tabs;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int i) {
        TabViewHolder tabViewHolder = (TabViewHolder) viewHolder;
        final DownloadInfo tab = this.tabs.get(i);
        // The thumbnail skips Glide's memory cache but uses its disk cache for both the source
        // data and the decoded result.
        File file = new File(tab.path);
        // The shared options are built once and cached in a static field
        Glide.with(this.context).asDrawable().load(file).apply(RequestOptions.skipMemoryCacheOf(true))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                .into(tabViewHolder.tabIcon);
        // The row is highlighted when the value from d.v.t.J for "selected_tab_id" (called with 1)
        // equals this tab's id; every other row gets the gray background.
        if (d.v.t.J("selected_tab_id", 1) == tab.id) {
            tabViewHolder.tabLayout.setBackground(context.getResources().getDrawable(R.drawable.bg_tab_image));
        } else {
            tabViewHolder.tabLayout.setBackground(context.getResources().getDrawable(R.drawable.bg_tab_image_gray));
        }
        // The listeners capture i at bind time, so after an insert or removal above this row the
        // passed position is stale until the row is bound again.
        tabViewHolder.cancelIcon.setOnClickListener(new TabSelectListener(TabAdapter.this, tab, i));
        tabViewHolder.tabLayout.setOnClickListener(new TabRemoveListener(TabAdapter.this, tab, i));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new TabViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.add_tab_layout, viewGroup, false));
    }
}
