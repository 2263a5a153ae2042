package com.elranex.library.base;

import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.elranex.library.R;
import com.elranex.library.interfaces.AdapterCallBack;
import com.elranex.library.interfaces.CacheCallBack;
import com.elranex.library.manager.CacheManager;
import com.elranex.library.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A screen with a list loaded page by page: getListAsync(page) loads a page and hands it to
 * onLoadSucceed or onLoadFailed; page 0 replaces the list, a later page adds to it, and the
 * whole list goes to setList. With initCache, the list is kept in CacheManager and shown from it
 * until the first page arrives.
 * The layout's list has the id lvBaseList; rows report clicks to onItemClick.
 */
public abstract class BaseListActivity<T, LV extends AbsListView, A extends ListAdapter>
        extends BaseActivity implements AdapterView.OnItemClickListener {

    protected LV lvBaseList;
    protected A adapter;
    /**
     * True from the start of a load until its page is handed in.
     */
    protected boolean isLoading;

    private CacheCallBack<T> cacheCallBack;
    private List<T> list;
    private int page;
    private volatile boolean isLoaded;

    /**
     * Keeps the loaded list in the cache as callBack says; call it before initData.
     */
    public void initCache(CacheCallBack<T> callBack) {
        cacheCallBack = callBack;
    }

    @Override
    public void initView() {
        lvBaseList = findView(R.id.lvBaseList);
        if (lvBaseList != null) {
            lvBaseList.setOnItemClickListener(this);
        }
    }

    /**
     * Shows the cached list, unless a page has arrived by then.
     */
    @Override
    public void initData() {
        if (cacheCallBack == null) {
            return;
        }
        final CacheCallBack<T> callBack = cacheCallBack;
        runThread(TAG + ": initData", new Runnable() {
            @Override
            public void run() {
                final List<T> cacheList = CacheManager.getInstance().getList(callBack.getCacheClass(),
                        callBack.getCacheGroup(), 0, callBack.getCacheCount());
                if (cacheList == null || cacheList.isEmpty()) {
                    return;
                }
                runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isLoaded) {
                            setList(cacheList);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void initEvent() {
    }

    /**
     * Loads page 0 again.
     */
    public void onRefresh() {
        loadData(0);
    }

    /**
     * Loads the page after the last one loaded, unless a load is under way.
     */
    public void onLoadMore() {
        if (isLoading) {
            Log.w(TAG, "onLoadMore  isLoading >> return;");
            return;
        }
        loadData(page + 1);
    }

    private void loadData(int page) {
        isLoading = true;
        getListAsync(page);
    }

    /**
     * Loads the page and hands it to onLoadSucceed, or onLoadFailed.
     * @param page 0 for the first
     */
    public abstract void getListAsync(int page);

    /**
     * Shows list, mostly through setList(AdapterCallBack).
     */
    public abstract void setList(List<T> list);

    /**
     * Creates the adapter on the first call and sets it on the list, then refreshes it.
     */
    public void setList(AdapterCallBack<A> callBack) {
        if (adapter == null) {
            adapter = callBack.createAdapter();
            if (lvBaseList != null) {
                lvBaseList.setAdapter(adapter);
            }
        }
        callBack.refreshAdapter();
    }

    /**
     * Puts the page into the list, shows the list and caches the page; may be called on any
     * thread.
     * @param page 0 replaces the list, a later page adds to it
     */
    public void onLoadSucceed(final int page, final List<T> newList) {
        isLoaded = true;
        runUiThread(new Runnable() {
            @Override
            public void run() {
                isLoading = false;
                if (page <= 0 || list == null) {
                    list = new ArrayList<T>();
                }
                int start = list.size();
                if (newList != null && !newList.isEmpty()) {
                    list.addAll(newList);
                    BaseListActivity.this.page = Math.max(page, 0);
                } else if (page <= 0) {
                    BaseListActivity.this.page = 0;
                }
                setList(list);
                dismissProgressDialog();
                saveCache(newList, start);
            }
        });
    }

    /**
     * Ends the load of page, leaving the list as it is.
     */
    public void onLoadFailed(int page, Exception e) {
        Log.w(TAG, "onLoadFailed  page = " + page + "; e = " + e);
        runUiThread(new Runnable() {
            @Override
            public void run() {
                isLoading = false;
                dismissProgressDialog();
            }
        });
    }

    /**
     * Caches the items at positions start on, as far as the cache count reaches.
     */
    private void saveCache(final List<T> newList, final int start) {
        final CacheCallBack<T> callBack = cacheCallBack;
        if (callBack == null || newList == null) {
            return;
        }
        runThread(TAG + ": saveCache", new Runnable() {
            @Override
            public void run() {
                int count = callBack.getCacheCount() - start;
                Map<String, T> map = new LinkedHashMap<String, T>();
                for (T data : newList) {
                    if (map.size() >= count) {
                        break;
                    }
                    String id = data == null ? null : callBack.getCacheId(data);
                    if (id != null) {
                        map.put(id, data);
                    }
                }
                if (start == 0 || !map.isEmpty()) {
                    CacheManager.getInstance().saveList(callBack.getCacheClass(),
                            callBack.getCacheGroup(), map, start);
                }
            }
        });
    }
}
