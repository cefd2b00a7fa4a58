/*
 * Makes the tapped radio button's row the adapter's selection. Unlike a row tap, it does nothing
 * when that row is already selected, so no rebind happens then.
 */
package app.ui.adapter;

import android.view.View;

public class SelectQualityListener implements View.OnClickListener {
    public final QualityAdapter.QualityViewHolder holder;

    public SelectQualityListener(QualityAdapter.QualityViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        QualityAdapter.QualityViewHolder qualityViewHolder = this.holder;
        if (qualityViewHolder.adapter.selectedPosition != qualityViewHolder.getAdapterPosition()) {
            // getAdapterPosition gives -1 (NO_POSITION) for a holder no longer in the list, which
            // then leaves no row selected.
            this.holder.adapter.selectedPosition = this.holder.getAdapterPosition();
            this.holder.adapter.notifyDataSetChanged();
        }
    }
};
