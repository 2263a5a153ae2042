/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry here
 * serves; written from its callers in this app. A thin layer under the old names over the served
 * refresh-layout-kernel 2.0.5 (com.scwang.smart.refresh.layout).
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.view.View;

import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

/**
 * The footer a {@link SmartRefreshLayout} gets when its layout names none (1.x had a built-in
 * one; the kernel has none, and without a footer it never loads more): a line of text saying
 * what a pull does, with a spinner while loading, and "no more data" once told so.
 */
class DefaultRefreshFooter extends DefaultRefreshComponent implements RefreshFooter {
    private boolean mNoMoreData;

    DefaultRefreshFooter(Context context) {
        super(context, "上拉加载更多");
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        if (mNoMoreData) {
            return;
        }
        switch (newState) {
            case None:
            case PullUpToLoad:
                mTitleView.setText("上拉加载更多");
                mProgressView.setVisibility(View.GONE);
                break;
            case ReleaseToLoad:
                mTitleView.setText("释放立即加载");
                break;
            case LoadReleased:
            case Loading:
                mTitleView.setText("正在加载...");
                mProgressView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        mProgressView.setVisibility(View.GONE);
        if (!mNoMoreData) {
            mTitleView.setText(success ? "加载完成" : "加载失败");
        }
        return 300;
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
        if (noMoreData) {
            mProgressView.setVisibility(View.GONE);
            mTitleView.setText("没有更多数据了");
        } else {
            mTitleView.setText("上拉加载更多");
        }
        return true;
    }
}
