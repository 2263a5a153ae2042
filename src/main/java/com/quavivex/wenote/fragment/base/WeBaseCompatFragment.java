package com.quavivex.wenote.fragment.base;

import com.elranex.library.base.BaseFragment;
import com.elranex.library.interfaces.CacheCallBack;
import com.elranex.library.manager.CacheManager;
import com.elranex.library.util.Log;
import com.quavivex.wenote.manager.CacheHelper;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import butterknife.Unbinder;

/**
 * A list page of a ViewPager. It loads its items page by page (getListAsync), shows all items
 * loaded so far (setList) and keeps them in CacheManager once initCache is called.
 * A subclass's onCreateView calls super.onCreateView, then setContentView, binds view with
 * ButterKnife into unbinder, and returns view. The root view is kept for the fragment's life, so
 * the binding is released in onDestroy, not in onDestroyView.
 */
public abstract class WeBaseCompatFragment<T> extends BaseFragment implements OnRefreshListener, OnLoadMoreListener {

    /**
     * The ButterKnife binding of view.
     */
    protected Unbinder unbinder;

    private CacheCallBack<T> cacheCallBack;
    private CacheHelper<T> cacheHelper;
    /**
     * The items loaded so far, page 0 first. Guards page too.
     */
    private final List<T> list = new ArrayList<>();
    /**
     * The last page loaded.
     */
    private int page;
    /**
     * The layout whose refresh or load more, started through onRefresh or onLoadMore, waits for
     * the list.
     */
    private RefreshLayout refreshLayout;
    private boolean destroyed;

    /**
     * Tells the fragment its position in the pager. Pages that load different items at different
     * positions override it.
     */
    public void setPagePosition(int position) {
    }

    /**
     * Loads page 0 again; the layout's refresh ends when the list arrives.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
        getListAsync(0);
    }

    /**
     * Loads the page after the last one loaded; the layout's load more ends when it arrives.
     */
    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
        int nextPage;
        synchronized (list) {
            nextPage = page + 1;
        }
        getListAsync(nextPage);
    }

    /**
     * Keeps each loaded page in CacheManager under callBack's class, group and ids. Call it after
     * super.onCreateView.
     */
    public void initCache(CacheCallBack<T> callBack) {
        cacheCallBack = callBack;
        cacheHelper = new CacheHelper<>(context, callBack);
    }

    /**
     * Requests the page; its reply goes to onLoadSucceed or onLoadFailed.
     */
    public abstract void getListAsync(int page);

    /**
     * Shows list, all items loaded so far. Called on the UI thread.
     */
    public abstract void setList(List<T> list);

    /**
     * Takes a loaded page: page 0 (or less) replaces the items, a later page is added after them.
     * The page is cached, and setList gets all items on the UI thread. Callable from any thread.
     */
    public void onLoadSucceed(final int page, final List<T> newList) {
        final List<T> showList;
        synchronized (list) {
            if (page <= 0) {
                list.clear();
            }
            if (newList != null) {
                list.addAll(newList);
            }
            this.page = Math.max(page, 0);
            showList = new ArrayList<>(list);
        }
        if (cacheHelper != null) {
            cacheHelper.onLoadSucceed(page, newList);
        }
        final boolean noMore = newList == null || newList.isEmpty();
        runUiThread(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                setList(showList);
                finishLoading(page, noMore);
            }
        });
    }

    /**
     * Takes a failed load. When page 0 failed, the items cached under initCache's group, if any,
     * are shown instead. Callable from any thread.
     */
    public void onLoadFailed(final int page, Exception e) {
        Log.w(TAG, "onLoadFailed  page = " + page + "; e = " + (e == null ? null : e.getMessage()));
        List<T> cacheList = null;
        if (page <= 0 && cacheCallBack != null) {
            cacheList = CacheManager.getInstance().getList(cacheCallBack.getCacheClass(),
                    cacheCallBack.getCacheGroup(), 0, cacheCallBack.getCacheCount());
        }
        final List<T> showList;
        if (cacheList != null && !cacheList.isEmpty()) {
            synchronized (list) {
                list.clear();
                list.addAll(cacheList);
                this.page = 0;
                showList = new ArrayList<>(list);
            }
        } else {
            showList = null;
        }
        runUiThread(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (showList != null) {
                    setList(showList);
                }
                finishLoading(page, false);
            }
        });
    }

    private void finishLoading(int page, boolean noMore) {
        if (refreshLayout == null) {
            return;
        }
        if (page <= 0) {
            refreshLayout.finishRefresh();
        } else if (noMore) {
            refreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            refreshLayout.finishLoadMore();
        }
        refreshLayout = null;
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        if (cacheHelper != null) {
            cacheHelper.onDestroy();
        }
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroy();
    }
}
