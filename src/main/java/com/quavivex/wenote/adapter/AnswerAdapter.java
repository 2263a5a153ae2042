/*
 * Adapts Answer items into AnswerView rows, making a new view on each createView call, and reports
 * each answer's id as the row id, so click listeners on the list receive the answer id.
 */
package com.quavivex.wenote.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.elranex.library.base.BaseAdapter;
import com.quavivex.wenote.model.Answer;
import com.quavivex.wenote.view.AnswerView;

public class AnswerAdapter extends BaseAdapter<Answer, AnswerView> {
    private static final String TAG = "AnswerAdapter";

    public AnswerAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public AnswerView createView(final int position, ViewGroup parent) {
        return new AnswerView(context, parent);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }
}
