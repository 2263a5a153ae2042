package com.elranex.library.base;

import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.elranex.library.R;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.util.Log;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

/**
 * A list screen loaded over HTTP, inside the SmartRefreshLayout with the id srlBaseHttpList:
 * pulling down loads page 0 again, reaching the end loads the next page.
 * getListAsync sends the request for a page with -page as the request code and this as the
 * listener; onHttpResponse parses the reply with parseArray.
 */
public abstract class BaseHttpListActivity<T, LV extends AbsListView, A extends ListAdapter>
        extends BaseListActivity<T, LV, A> implements OnHttpResponseListener {

    protected SmartRefreshLayout srlBaseHttpList;

    @Override
    public void initView() {
        super.initView();
        srlBaseHttpList = findView(R.id.srlBaseHttpList);
        if (srlBaseHttpList == null) {
            return;
        }
        srlBaseHttpList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                BaseHttpListActivity.this.onRefresh();
            }
        });
        srlBaseHttpList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (isLoading) {
                    refreshLayout.finishLoadMore();
                } else {
                    BaseHttpListActivity.this.onLoadMore();
                }
            }
        });
    }

    /**
     * Whether reaching the end of the list loads the next page by itself.
     */
    public void enableAutoLoadMore(boolean enable) {
        if (srlBaseHttpList != null) {
            srlBaseHttpList.setEnableAutoLoadMore(enable);
        }
    }

    /**
     * The items of a reply.
     * @return null when json is not a list of them
     */
    public abstract List<T> parseArray(String json);

    /**
     * Parses a page's reply off the UI thread and hands it to onLoadSucceed, or to onLoadFailed
     * when there is no reply or it doesn't parse. The page is -requestCode; a positive code is
     * taken as page 0.
     */
    @Override
    public void onHttpResponse(final int requestCode, final String resultJson, final Exception e) {
        runThread(TAG + ": onHttpResponse", new Runnable() {
            @Override
            public void run() {
                int page = requestCode;
                if (page > 0) {
                    Log.w(TAG, "onHttpResponse  requestCode > 0 >> page = 0;");
                    page = 0;
                } else {
                    page = -page;
                }
                List<T> list = resultJson == null ? null : parseArray(resultJson);
                if (list == null) {
                    onLoadFailed(page, e);
                } else {
                    onLoadSucceed(page, list);
                }
            }
        });
    }

    @Override
    public void onLoadSucceed(int page, List<T> list) {
        super.onLoadSucceed(page, list);
        stopLoading();
    }

    @Override
    public void onLoadFailed(int page, Exception e) {
        super.onLoadFailed(page, e);
        stopLoading();
    }

    /**
     * Ends the refresh layout's refresh or load-more. Both are ended, since some screens load
     * page 0 whatever page is asked for.
     */
    private void stopLoading() {
        if (srlBaseHttpList == null) {
            return;
        }
        runUiThread(new Runnable() {
            @Override
            public void run() {
                srlBaseHttpList.finishRefresh();
                srlBaseHttpList.finishLoadMore();
            }
        });
    }
}
