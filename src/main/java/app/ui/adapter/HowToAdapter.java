/*
 * Shows numbered how-to steps from HistoryEntry items in how_to_get_link_layout rows. Each bind
 * gives the entry's fields other roles: id becomes the step number, url the step caption and
 * position an image resource id.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvonex.videodownloader.R;

import app.model.HistoryEntry;

import java.util.ArrayList;
import java.util.List;

public class HowToAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Activity activity;
    public List<HistoryEntry> items = new ArrayList<>();

    public HowToAdapter(Activity activity, List<HistoryEntry> items) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int viewType) {
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.how_to_get_link_layout, parent, false);
        return new StepViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder1, int position) {

        // The number is turned into text with "" because passing an int to setText would be read
        // as a string resource id, and position must hold a drawable id since it goes to
        // setImageResource.
        HistoryEntry item = items.get(position);
        ((StepViewHolder) holder1).numberView.setText("" + item.id);
        ((StepViewHolder) holder1).titleView.setText(item.url);
        ((StepViewHolder) holder1).imageView.setImageResource(item.position);
    }

    /**
     * Holds the step image, caption and number views of one row, found once per holder.
     */
    public class StepViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView titleView, numberView;

        @SuppressLint("CutPasteId")
        public StepViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.img_link);
            titleView = view.findViewById(R.id.tv_title);
            numberView = view.findViewById(R.id.tv_number);
        }
    }
}
