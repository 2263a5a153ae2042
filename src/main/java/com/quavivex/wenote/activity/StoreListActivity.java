/*
 * Shows a list of stores for one range (all or recommended) taken from the launching intent.
 * onCreate asks HttpRequest.getStoreList for the stores. The list base class parses the reply with
 * parseArray and shows it through setList, and it caches entries by the group and id given here.
 * Tapping a store with a positive id opens its detail screen, and a left-to-right bottom drag
 * closes the list.
 */
package com.quavivex.wenote.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elranex.library.base.BaseHttpListActivity;
import com.elranex.library.interfaces.AdapterCallBack;
import com.elranex.library.interfaces.CacheCallBack;
import com.elranex.library.interfaces.OnBottomDragListener;
import com.elranex.library.util.JSON;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.v1.StoreActivity;
import com.quavivex.wenote.adapter.StoreAdapter;
import com.quavivex.wenote.model.Store;
import com.quavivex.wenote.util.HttpRequest;
import com.quavivex.wenote.util.LogUtil;

import java.util.List;

/**
 * Implements the cache callback so that entries are stored per range group.
 */
public class StoreListActivity extends BaseHttpListActivity<Store, ListView, StoreAdapter> implements OnBottomDragListener, CacheCallBack<Store> {
    private static final String TAG = "StoreListActivity";
    /**
     * Extra key for the range; when it is missing, RANGE_ALL is used.
     */
    public static final String INTENT_RANGE = "INTENT_RANGE";
    public static final int RANGE_ALL = 0;
    public static final int RANGE_RECOMMEND = 1;
    private int mRange = RANGE_ALL;

    public static Intent createIntent(Context context, int range) {
        return new Intent(context, StoreListActivity.class).putExtra(INTENT_RANGE, range);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_list_activity, this);
        intent = getIntent();
        // mRange is read before the first request, which sends it, and getCacheGroup depends on it
        // too.
        mRange = intent.getIntExtra(INTENT_RANGE, RANGE_ALL);

        initCache(this);
        initView();
        initData();
        initEvent();
        // This first fetch passes this activity as the response listener.
        HttpRequest.getStoreList(mRange, 0, 0, this);
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void setList(final List<Store> list) {
        // The base class creates the adapter through createAdapter when it has none, and
        // refreshAdapter pushes the new list into it.
        setList(new AdapterCallBack<StoreAdapter>() {
            @Override
            public StoreAdapter createAdapter() {
                return new StoreAdapter(context);
            }

            @Override
            public void refreshAdapter() {
                adapter.refresh(list);
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void getListAsync(int page) {
        // The page argument is ignored: every load sends the same 0, 0 arguments, so paging
        // refetches the same result.
        HttpRequest.getStoreList(mRange, 0, 0, this);
    }

    @Override
    public List<Store> parseArray(String json) {
        return JSON.parseArray(json, Store.class);
    }

    @Override
    public Class<Store> getCacheClass() {
        return Store.class;
    }

    @Override
    public String getCacheGroup() {
        // For example, "range=1" for recommended stores, so each range keeps its own cache.
        return "range=" + mRange;
    }

    @Override
    public String getCacheId(Store store) {
        // Each store is cached under its id as a string; a null store gets no id.
        return store == null ? null : "" + store.getId();
    }

    @Override
    public int getCacheCount() {
        // Returns 10 as the cache count.
        return 10;
    }

    @Override
    public void initEvent() {
        super.initEvent();
    }

    @Override
    public void onDragBottom(boolean rightToLeft) {
        // Only a left-to-right drag closes the screen.
        if(rightToLeft) {
            return;
        }
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.d("StoreListActivity onItemClick id " + id);
        // Rows whose id is 0 or less are not opened.
        if(id > 0) {
            toActivity(StoreActivity.createIntent(context, id));
        }
    }
}
