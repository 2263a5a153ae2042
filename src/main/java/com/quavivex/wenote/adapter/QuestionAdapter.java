/*
 * Supplies Question rows for an EasyRecyclerView list. Each row is built as a QuestionViewHolder
 * that receives the host activity and the index given to the constructor.
 */
package com.quavivex.wenote.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.elranex.library.base.BaseActivity;
import com.quavivex.wenote.model.Question;
import com.quavivex.wenote.view.QuestionViewHolder;

public class QuestionAdapter extends RecyclerArrayAdapter<Question> {

    private BaseActivity mActivity;
    int mIndex;

    /**
     * The context must be a BaseActivity because it is cast to one; any other context makes the
     * constructor throw ClassCastException.
     */
    public QuestionAdapter(Context context, int index) {

        super(context);
        mActivity = (BaseActivity)context;
        mIndex = index;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new QuestionViewHolder(mActivity, parent, mIndex);
    }

    @Override
    public int getViewType(int position) {
        return -1;
    }

}
