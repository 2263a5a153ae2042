/*
 * List adapter that creates a NewsView for each row and reports each news item's own id as the row
 * id.
 */
package com.quavivex.wenote.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.elranex.library.base.BaseAdapter;
import com.quavivex.wenote.model.News;
import com.quavivex.wenote.view.NewsView;

public class NewsAdapter extends BaseAdapter<News, NewsView> {
    private static final String TAG = "NewsAdapter";

    public NewsAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public NewsView createView(int viewType, ViewGroup parent) {
        return new NewsView(context, parent);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }
}
