/*
 * Recycler adapter with one view type that builds every row as a NotebookViewHolder, passing along
 * the index given to the constructor.
 */
package com.quavivex.wenote.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.quavivex.wenote.model.Notebook;
import com.quavivex.wenote.view.NotebookViewHolder;

public class NotebookAdapter extends RecyclerArrayAdapter<Notebook> {
    int mIndex;
    public NotebookAdapter(Context context, int index) {
        super(context);
        mIndex = index;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new NotebookViewHolder(parent, mIndex);
    }

    @Override
    public int getViewType(int position) {
        return -1;
    }
}
