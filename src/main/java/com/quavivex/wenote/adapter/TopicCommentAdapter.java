/*
 * Supplies TopicComment rows to a list. Each row gets a new TopicCommentView built on its parent,
 * and the row id is the comment's own id, so ids follow comments rather than their positions.
 */
package com.quavivex.wenote.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.elranex.library.base.BaseAdapter;
import com.quavivex.wenote.model.TopicComment;
import com.quavivex.wenote.view.TopicCommentView;

public class TopicCommentAdapter extends BaseAdapter<TopicComment, TopicCommentView> {
    private static final String TAG = "TopicCommentAdapter";
    public TopicCommentAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public TopicCommentView createView(int viewType, ViewGroup parent) {
        return new TopicCommentView(context, parent);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }
}
