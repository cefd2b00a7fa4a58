/*
 * Marks the tapped quality row as the adapter's selection. It then rebinds all rows so that only
 * that row shows highlighted and checked.
 */
package app.ui.adapter;

import android.view.View;

public class ApplyQualityListener implements View.OnClickListener {
    public final QualityAdapter.QualityViewHolder holder;

    public ApplyQualityListener(QualityAdapter.QualityViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        this.holder.adapter.selectedPosition = this.holder.getAdapterPosition();
        this.holder.adapter.notifyDataSetChanged();
    }
};
