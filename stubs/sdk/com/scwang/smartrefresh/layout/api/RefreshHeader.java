/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry here
 * serves; written from its callers in this app. A thin layer under the old names over the served
 * refresh-layout-kernel 2.0.5 (com.scwang.smart.refresh.layout).
 */
package com.scwang.smartrefresh.layout.api;

/**
 * A refresh header under the old name; any kernel header of this type is passed on to
 * {@link com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener#onHeaderMoving}.
 */
public interface RefreshHeader extends com.scwang.smart.refresh.layout.api.RefreshHeader {
}
