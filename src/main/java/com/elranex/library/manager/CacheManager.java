package com.elranex.library.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.elranex.library.util.JSON;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A cache that survives a restart: each object is kept as JSON under its class and id, and each
 * list as the ordered ids of a group of that class. It lives in SharedPreferences files, one for
 * the objects and one for the groups of each class.
 * init must run once, from the application's onCreate, before the cache is used.
 */
public class CacheManager {
    private static final String TAG = "CacheManager";

    private static final String FILE_OBJECTS = "CACHE_OBJECTS_";
    private static final String FILE_GROUPS = "CACHE_GROUPS_";

    private static CacheManager instance;

    private Context context;

    private CacheManager() {
    }

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    public static void init(Context context) {
        getInstance().context = context.getApplicationContext();
    }

    private SharedPreferences getObjects(Class<?> clazz) {
        return getPreferences(FILE_OBJECTS + clazz.getName());
    }

    private SharedPreferences getGroups(Class<?> clazz) {
        return getPreferences(FILE_GROUPS + clazz.getName());
    }

    private SharedPreferences getPreferences(String name) {
        if (context == null) {
            throw new IllegalStateException(TAG + ".init(Context) has not been called");
        }
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * The object of the class cached under id, or null.
     */
    public <T> T get(Class<T> clazz, String id) {
        if (id == null) {
            return null;
        }
        String json = getObjects(clazz).getString(id, null);
        return json == null ? null : JSON.parseObject(json, clazz);
    }

    /**
     * Up to count objects of the group from position start, in the group's order; objects no
     * longer cached are left out.
     * @return null when nothing is cached for the group
     */
    public <T> List<T> getList(Class<T> clazz, String group, int start, int count) {
        List<String> ids = getIds(clazz, group);
        if (ids == null) {
            return null;
        }
        List<T> list = new ArrayList<T>();
        for (int i = Math.max(start, 0); i < ids.size() && list.size() < count; i++) {
            T data = get(clazz, ids.get(i));
            if (data != null) {
                list.add(data);
            }
        }
        return list;
    }

    /**
     * Keeps the object under id.
     */
    public <T> void save(Class<T> clazz, T data, String id) {
        getObjects(clazz).edit().putString(id, JSON.toJSONString(data)).apply();
    }

    /**
     * Keeps each object of map under its key and puts the keys, in the map's order, into the
     * group from position start on, in place of the ids that were there from start on. Start 0
     * replaces the whole group (a first page); a later page starts at the number of items
     * already shown.
     */
    public <T> void saveList(Class<T> clazz, String group, Map<String, T> map, int start) {
        SharedPreferences.Editor editor = getObjects(clazz).edit();
        for (Map.Entry<String, T> entry : map.entrySet()) {
            editor.putString(entry.getKey(), JSON.toJSONString(entry.getValue()));
        }
        editor.apply();

        List<String> old = getIds(clazz, group);
        Set<String> ids = new LinkedHashSet<String>();
        if (old != null) {
            ids.addAll(old.subList(0, Math.min(Math.max(start, 0), old.size())));
        }
        ids.addAll(map.keySet());
        getGroups(clazz).edit().putString(group, JSON.toJSONString(ids)).apply();
    }

    private List<String> getIds(Class<?> clazz, String group) {
        String json = getGroups(clazz).getString(group, null);
        return json == null ? null : JSON.parseArray(json, String.class);
    }
}
