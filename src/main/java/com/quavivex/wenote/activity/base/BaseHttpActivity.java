package com.quavivex.wenote.activity.base;

import com.elranex.library.base.BaseActivity;
import com.elranex.library.interfaces.CacheCallBack;
import com.elranex.library.manager.CacheManager;
import com.elranex.library.util.Log;
import com.quavivex.wenote.manager.CacheHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen that loads a list over HTTP page by page (getListAsync) for the ViewPagers or
 * RecyclerViews it hosts, shows all items loaded so far (setList) and keeps them in CacheManager
 * once initCache is called. The subclass sends the requests and reads the replies itself, then
 * hands the parsed page to onLoadSucceed or onLoadFailed.
 */
public abstract class BaseHttpActivity<T> extends BaseActivity {

    private CacheCallBack<T> cacheCallBack;
    private CacheHelper<T> cacheHelper;
    /**
     * The items loaded so far, page 0 first.
     */
    private final List<T> list = new ArrayList<>();

    /**
     * Keeps each loaded page in CacheManager under callBack's class, group and ids. Call it in
     * onCreate, after super.onCreate.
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
    public void onLoadSucceed(int page, List<T> newList) {
        final List<T> showList;
        synchronized (list) {
            if (page <= 0) {
                list.clear();
            }
            if (newList != null) {
                list.addAll(newList);
            }
            showList = new ArrayList<>(list);
        }
        if (cacheHelper != null) {
            cacheHelper.onLoadSucceed(page, newList);
        }
        runUiThread(new Runnable() {
            @Override
            public void run() {
                setList(showList);
            }
        });
    }

    /**
     * Takes a failed load. When page 0 failed, the items cached under initCache's group, if any,
     * are shown instead. Callable from any thread.
     */
    public void onLoadFailed(int page, Exception e) {
        Log.w(TAG, "onLoadFailed  page = " + page + "; e = " + (e == null ? null : e.getMessage()));
        if (page > 0 || cacheCallBack == null) {
            return;
        }
        List<T> cacheList = CacheManager.getInstance().getList(cacheCallBack.getCacheClass(),
                cacheCallBack.getCacheGroup(), 0, cacheCallBack.getCacheCount());
        if (cacheList == null || cacheList.isEmpty()) {
            return;
        }
        final List<T> showList;
        synchronized (list) {
            list.clear();
            list.addAll(cacheList);
            showList = new ArrayList<>(list);
        }
        runUiThread(new Runnable() {
            @Override
            public void run() {
                setList(showList);
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (cacheHelper != null) {
            cacheHelper.onDestroy();
        }
        super.onDestroy();
    }
}
