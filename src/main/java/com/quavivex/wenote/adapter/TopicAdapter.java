/*
 * Supplies Topic rows to a list. Each row gets a new TopicView built on its parent, and the row id
 * is the topic's own id, so ids follow topics rather than positions.
 */
package com.quavivex.wenote.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.elranex.library.base.BaseAdapter;
import com.quavivex.wenote.model.Topic;
import com.quavivex.wenote.view.TopicView;

public class TopicAdapter extends BaseAdapter<Topic, TopicView> {
    private static final String TAG = "TopicAdapter";
    public TopicAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public TopicView createView(int viewType, ViewGroup parent) {
        return new TopicView(context, parent);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }
}
