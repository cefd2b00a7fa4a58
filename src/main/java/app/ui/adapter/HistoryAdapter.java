/*
 * Shows a RecyclerView of KeyValue pairs from history_item_list rows, with the key as the title
 * and the value as the URL. A long press on a row records its position in selectedPosition and
 * rebinds every row. On that pass exactly the selected row is painted light gray and all others
 * white.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvonex.videodownloader.R;

import app.model.KeyValue;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Activity activity;
    /**
     * -1 never equals a bound position, so every row starts white until a long press.
     */
    public int selectedPosition = -1;
    public List<KeyValue> items = new ArrayList<>();

    public HistoryAdapter(Activity activity, List<KeyValue> items) {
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_item_list, parent, false);
        return new HistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder1, final int position) {
        final KeyValue item = items.get(position);
        // A null value or key leaves that TextView's earlier text, which on a recycled holder is
        // the previous row's.
        if (item.value != null) {
            ((HistoryViewHolder) holder1).urlView.setText(item.value);
        }
        if (item.key != null) {
            ((HistoryViewHolder) holder1).titleView.setText(item.key);
        }
        ((HistoryViewHolder) holder1).container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                selectedPosition = position;
                // A full refresh is what clears the old highlight; notifying only the new position
                // would leave the previously selected row gray.
                notifyDataSetChanged();
                // Returning false leaves the long press unconsumed, so other long-press handling
                // on the view may still run.
                return false;
            }
        });
        // The background is set on both branches because holders are recycled and a white row
        // could otherwise keep an earlier gray.
        if (selectedPosition == position) {
            ((HistoryViewHolder) holder1).container.setBackgroundColor(activity.getResources().getColor(R.color.light_gray));
        } else {
            ((HistoryViewHolder) holder1).container.setBackgroundColor(Color.WHITE);
        }
    }

    public class HistoryViewHolder extends RecyclerView.ViewHolder {
        public TextView urlView, titleView;
        public LinearLayout container;

        @SuppressLint("CutPasteId")
        public HistoryViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.tv_title);
            urlView = view.findViewById(R.id.tv_url);
            container = view.findViewById(R.id.ll_home);
        }
    }
}
