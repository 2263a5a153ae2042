/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry here
 * serves; written from its callers in this app. A thin layer under the old names over the served
 * refresh-layout-kernel 2.0.5 (com.scwang.smart.refresh.layout).
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

/**
 * Gets the refresh and load events and follows the header as it is pulled.
 */
public interface OnMultiPurposeListener extends OnRefreshLoadMoreListener {

    /**
     * @param header the header, or null if it is not one under the old name
     * @param percent offset / headerHeight; above 1 when pulled past the header's height
     * @param offset how far the header is pulled out, in pixels
     */
    void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight,
            int maxDragHeight);
}
