/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry here
 * serves; written from its callers in this app. A thin layer under the old names over the served
 * refresh-layout-kernel 2.0.5 (com.scwang.smart.refresh.layout).
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.view.View;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.api.RefreshHeader;

/**
 * The header a {@link SmartRefreshLayout} gets when its layout names none (1.x had a built-in
 * one; the kernel has none, and without a header it never refreshes): a line of text saying what
 * a pull does, with a spinner while refreshing.
 */
class DefaultRefreshHeader extends DefaultRefreshComponent implements RefreshHeader {

    DefaultRefreshHeader(Context context) {
        super(context, "下拉可以刷新");
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        switch (newState) {
            case None:
            case PullDownToRefresh:
                mTitleView.setText("下拉可以刷新");
                mProgressView.setVisibility(View.GONE);
                break;
            case ReleaseToRefresh:
                mTitleView.setText("释放立即刷新");
                break;
            case RefreshReleased:
            case Refreshing:
                mTitleView.setText("正在刷新...");
                mProgressView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        mProgressView.setVisibility(View.GONE);
        mTitleView.setText(success ? "刷新完成" : "刷新失败");
        return 300;
    }
}
