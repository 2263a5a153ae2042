package com.elranex.library.interfaces;

/**
 * Tells a list screen how to keep its items in the cache.
 */
public interface CacheCallBack<T> {

    Class<T> getCacheClass();

    /**
     * The group the list is cached under, e.g. "range=0".
     */
    String getCacheGroup();

    /**
     * The id the item is cached under, or null for an item that is not cached.
     */
    String getCacheId(T data);

    /**
     * How many items of the group are shown from the cache.
     */
    int getCacheCount();
}
