/*
 * Adds grid spacing around RecyclerView items. Each item's column comes from its adapter position
 * after skipping the first offset positions, and the spacing is split between neighbours so that
 * each gap between columns totals the spacing value.
 */
package com.norreza.ui.components;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private boolean includeEdge;
    private int offset;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge, int offset) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.offset = offset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // Positions before offset become negative and get no spacing, so leading items stay flush.
        int position = parent.getChildAdapterPosition(view) - offset; // item position

        // set margin to 0
        outRect.left = 0;
        // The Rect can hold values from an earlier pass, so all four sides are reset before the
        // early return.
        outRect.right = 0;
        outRect.top = 0;
        outRect.bottom = 0;

        if (position < 0) {
            return;
        }

        int column = position % spanCount;
        if (includeEdge) {
            // Example with 3 columns and spacing 30: left/right become 30/10, 20/20 and 10/30, so
            // outer edges and inner gaps are all 30. Integer division can lose a pixel when the
            // split is uneven.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;

            // top edge
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;

        } else {
            // The same example without edges gives 0/20, 10/10 and 20/0: outer edges are 0 and
            // inner gaps stay 30.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;

            // top edge
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }

    }
}
