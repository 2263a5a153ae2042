/*
 * Sets per-item spacing for a grid whose channel items are split into two sections, by a header at
 * position 0 and by a tab row. Columns are counted from the start of each section.
 */
package com.quavivex.wenote.channel;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quavivex.wenote.R;

/**
 * 给RecyclerView加上GridLayoutManager的分隔
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int spacing;
    private boolean includeEdge;
    /**
     * Position of the tab row as last seen by getItemOffsets. It is kept across calls, so items
     * after the tab row get correct columns only once the tab row has been measured; until then it
     * is 0 and every item counts from the header.
     */
    private int tabPosition;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int size = 20;
        int position = parent.getChildAdapterPosition(view);
        if (position <= 0) {
            //跳过第一个header
            return;
        }
        int viewType = parent.getAdapter().getItemViewType(position);
        if (viewType == R.layout.channel_adapter_tab) {
            tabPosition = position;
        }
        if (viewType == R.layout.channel_adapter_item) {
            if (position <= tabPosition) {
                // Items before the tab row count from 1, skipping the header. With tabPosition 6,
                // item 8 gets index 1.
                position = position - 1;
            } else {
                position = position - (tabPosition + 1);
            }
            // Integer arithmetic shares spacing across columns. With spacing 20 and 4 columns in
            // edge mode, column 0 gets left 20 and right 5, and column 1 gets left 15 and right
            // 10, so every gap adds up to 20.
            int column = position % spanCount;
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;
                if (position < spanCount) {
                    //top edge
                    outRect.top = size;
                }
                outRect.bottom = size;
            } else {
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount) {
                    //item top
                    outRect.top = size;
                }
            }
        }
    }
}
