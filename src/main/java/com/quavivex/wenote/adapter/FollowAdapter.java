/*
 * Supplies Follow items to an EasyRecyclerView list, with every row built by FollowViewHolder. The
 * index given at construction is passed on to each holder.
 */
package com.quavivex.wenote.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.elranex.library.base.BaseActivity;
import com.quavivex.wenote.model.Follow;
import com.quavivex.wenote.view.FollowViewHolder;

public class FollowAdapter extends RecyclerArrayAdapter<Follow> {
    private BaseActivity mActivity;
    int mIndex;


    /**
     * The context is cast to BaseActivity, so it must be one; index is handed unchanged to every
     * holder created.
     */
    public FollowAdapter(Context context,int index) {
        super(context);
        mActivity = (BaseActivity) context;
        mIndex=index;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new FollowViewHolder(mActivity, parent,mIndex);
    }

    @Override
    public int getViewType(int position) {
        // Every position reports the same type, -1, so all rows share one holder kind.
        return -1;
    }

}
