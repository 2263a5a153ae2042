/*
 * Recycler adapter for questions with a single view type; every row is a MyQuestionViewHolder
 * built with the host activity and the index given at construction.
 */
package com.quavivex.wenote.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.elranex.library.base.BaseActivity;
import com.quavivex.wenote.model.Question;
import com.quavivex.wenote.view.MyQuestionViewHolder;

public class MyQuestionAdapter extends RecyclerArrayAdapter<Question> {
    private BaseActivity mActivity;
    int mIndex;
    public MyQuestionAdapter(Context context, int index) {
        super(context);
        // The context must be a BaseActivity, or this cast throws ClassCastException.
        mActivity = (BaseActivity) context;
        mIndex = index;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyQuestionViewHolder(mActivity, parent, mIndex);
    }

    @Override
    public int getViewType(int position) {
        return -1;
    }
}
