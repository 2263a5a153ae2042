package com.quavivex.wenote.selectimage.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A RecyclerView adapter over the caller's own list, one layout for every item. The caller
 * changes the list and then calls notifyItemMoved, notifyItemRemoved or notifyDataSetChanged.
 */
public abstract class CommonRecycleAdapter<T> extends RecyclerView.Adapter<CommonViewHolder> {

    private final LayoutInflater mInflater;
    private final List<T> mData;
    private final int mLayoutId;

    public CommonRecycleAdapter(Context context, List<T> data, int layoutId) {
        mInflater = LayoutInflater.from(context);
        mData = data;
        mLayoutId = layoutId;
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(mLayoutId, parent, false);
        return new CommonViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {
        convert(holder, mData.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * Binds item, at position in the list, into holder.
     */
    protected abstract void convert(CommonViewHolder holder, T item, int position);
}
