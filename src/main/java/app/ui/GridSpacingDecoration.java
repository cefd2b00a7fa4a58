/*
 * Adds equal spacing around RecyclerView items without doubling it between neighbours. Every item
 * gets its leading and top (or top and bottom) space, and only the last item, column or row also
 * gets the trailing space. The layout kind is detected on the first call and cached.
 */
package app.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    public final int spacing;
    /**
     * -1 means not yet detected; after that, 0 is horizontal linear, 1 is vertical linear and 2 is
     * grid.
     */
    public int layoutType;

    public GridSpacingDecoration(int spacing) {
        this.spacing = spacing;
        this.layoutType = -1;

    }

    @Override
    public void getItemOffsets(Rect out, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildViewHolder(view).getAdapterPosition();
        int itemCount = state.getItemCount();
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        // Detected only once, so replacing the layout manager later keeps the first kind; a
        // GridLayoutManager is tested first because it is itself a linear layout manager.
        if (layoutType == -1) {

            if (layoutManager instanceof GridLayoutManager) {
                layoutType = 2;

            } else if (layoutManager.canScrollHorizontally()) {
                layoutType = 0;

            } else {
                layoutType = 1;

            }
        }
        switch (layoutType) {
            case 0:
                out.left = spacing;
                // In a horizontal list of 5 items, only position 4 gets right spacing, so each gap
                // between items equals spacing.
                out.right = pos == itemCount - 1 ? spacing : 0;
                out.top = out.bottom = spacing;
                break;
            case 1:
                out.left = spacing;
                out.right = spacing;
                out.top = spacing;
                // In a vertical list, only the last item adds bottom spacing, and each earlier
                // item's top spacing forms the gap above it.
                out.bottom = pos == itemCount - 1 ? spacing : 0;
                break;
            case 2:
                if (layoutManager instanceof GridLayoutManager) {
                    int cols = ((GridLayoutManager) layoutManager).getSpanCount();
                    // Example: 7 items, 2 cols gives 7/2 = 3, then 4 as 7 leaves a rest; cols must not
                    // be zero.
                    int itemCountOut = itemCount / cols;
                    if (itemCount % cols != 0) {
                        itemCountOut++;
                    }
                    out.left = spacing;
                    // With 2 columns, odd positions sit in the last column and get right spacing.
                    out.right = pos % cols == cols - 1 ? spacing : 0;
                    out.top = spacing;
                    // With 7 items in 2 columns, position 6 is in row 3, which is the last of 4
                    // rows (rows counted from 0), so it gets bottom spacing.
                    out.bottom = pos / cols == itemCountOut - 1 ? spacing : 0;
                }
                break;
        }
    }


}
