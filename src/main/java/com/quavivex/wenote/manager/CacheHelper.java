package com.quavivex.wenote.manager;

import com.elranex.library.base.BaseActivity;
import com.elranex.library.interfaces.CacheCallBack;
import com.elranex.library.manager.CacheManager;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps loaded items in CacheManager under the class, group and ids that its CacheCallBack gives,
 * so a screen can cache a second kind of item beside the list it shows.
 * Items are saved in the calling thread, so CacheManager.get finds them as soon as the call returns.
 */
public class CacheHelper<T> {

    private CacheCallBack<T> cacheCallBack;
    /**
     * How many items the group holds from the pages cached so far; the next page goes after them.
     */
    private int cachedCount;

    /**
     * @param context the screen the items are loaded for; the cache itself is the app's
     */
    public CacheHelper(BaseActivity context, CacheCallBack<T> cacheCallBack) {
        this.cacheCallBack = cacheCallBack;
    }

    /**
     * Caches a loaded page: page 0 (or less) replaces the group, a later page follows the items
     * cached before it. Null items and items without a cache id are left out.
     */
    public synchronized void onLoadSucceed(int page, List<T> list) {
        if (cacheCallBack == null || list == null) {
            return;
        }
        Map<String, T> map = new LinkedHashMap<>();
        for (T data : list) {
            String id = data == null ? null : cacheCallBack.getCacheId(data);
            if (id != null) {
                map.put(id, data);
            }
        }
        int start = page <= 0 ? 0 : cachedCount;
        CacheManager.getInstance().saveList(cacheCallBack.getCacheClass(), cacheCallBack.getCacheGroup(), map, start);
        cachedCount = start + map.size();
    }

    /**
     * Caches one item under its id, leaving the group as it is.
     */
    public synchronized void save(T data) {
        if (cacheCallBack == null || data == null) {
            return;
        }
        String id = cacheCallBack.getCacheId(data);
        if (id != null) {
            CacheManager.getInstance().save(cacheCallBack.getCacheClass(), data, id);
        }
    }

    /**
     * Lets go of the callback (usually the screen); later calls cache nothing.
     */
    public synchronized void onDestroy() {
        cacheCallBack = null;
    }
}
