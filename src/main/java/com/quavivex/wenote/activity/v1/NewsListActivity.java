/*
 * Shows a list of News items for one range passed in the launch Intent, built on
 * BaseHttpListActivity with a cache kept per range. onCreate reads the range, registers this
 * activity as the cache callback, runs the init steps, then requests the news list directly
 * through HttpRequest with this activity as listener. JSON results are parsed by parseArray and
 * shown through setList, which creates a NewsAdapter once and refreshes it with each new list.
 * Dragging away from the bottom closes the screen.
 */
package com.quavivex.wenote.activity.v1;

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
import com.quavivex.wenote.adapter.NewsAdapter;
import com.quavivex.wenote.model.News;
import com.quavivex.wenote.util.HttpRequest;
import com.quavivex.wenote.util.LogUtil;

import java.util.List;

public class NewsListActivity extends BaseHttpListActivity<News, ListView, NewsAdapter> implements OnBottomDragListener, CacheCallBack<News> {

    private static final String TAG = "NewsListActivity";

    public static final String INTENT_RANGE = "INTENT_RANGE";

    public static final int RANGE_ALL = 0;
    public static final int RANGE_RECOMMEND = 1;

    private int mRange = RANGE_ALL;

    /**
     * Callers pass RANGE_ALL or RANGE_RECOMMEND; the value is used both in the request and in the
     * cache group.
     */
    public static Intent createIntent(Context context, int range) {
        return new Intent(context, NewsListActivity.class)
                .putExtra(INTENT_RANGE, range);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_list_activity, this);

        intent = getIntent();
        // The current field value is the fallback, so a missing extra means RANGE_ALL.
        mRange = intent.getIntExtra(INTENT_RANGE, mRange);

        // Must run before any data loads, so that cached entries are read and written under this
        // range's group.
        initCache(this);

        initView();
        initData();
        initEvent();

        // The first request is for page 0, with request code 0.
        HttpRequest.getNewsList(mRange, 0, 0, this);
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void setList(final List<News> list) {
        setList(new AdapterCallBack<NewsAdapter>() {
            @Override
            public NewsAdapter createAdapter() {
                return new NewsAdapter(context);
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

    }

    @Override
    public List<News> parseArray(String json) {
        return JSON.parseArray(json, News.class);
    }

    @Override
    public Class<News> getCacheClass() {
        return News.class;
    }

    @Override
    public String getCacheGroup() {
        // Each range gets its own group, so the recommended list and the full list do not
        // overwrite each other's cache. For example, range 1 gives "range=1".
        return "range=" + mRange;
    }

    @Override
    public String getCacheId(News data) {
        // Concatenating with "" turns the id into a string; a null item yields a null id.
        return data == null ? null : data.getId() + "";
    }

    @Override
    public void initEvent() {
        super.initEvent();
    }

    @Override
    public void onDragBottom(boolean isBottom) {
        if (isBottom == false) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.d("NewsListActivity onItemClick id " + id);
    }

    @Override
    public int getCacheCount() {
        return 10;
    }


}
