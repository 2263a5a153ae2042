/*
 * Keeps a list of items and one item layout id. onCreateViewHolder inflates that layout for every
 * row, and onBindViewHolder looks up the item at the position and hands it to the subclass's typed
 * bind method.
 */
package com.quavivex.wenote.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter whose items all use one layout, bound through a SmartViewHolder.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<SmartViewHolder> {

    private final int itemLayoutId;
    private final List<T> list = new ArrayList<>();

    public BaseRecyclerAdapter(int itemLayoutId) {
        this.itemLayoutId = itemLayoutId;
    }

    @Override
    public SmartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies the layout params, and attachToRoot false leaves the RecyclerView to
        // attach the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
        return new SmartViewHolder(itemView, null);
    }

    @Override
    public void onBindViewHolder(SmartViewHolder holder, int position) {
        // position is used directly as the list index, so it must be below the list size.
        onBindViewHolder(holder, list.get(position), position);
    }

    @Override
    public int getItemCount() {
        // The row count is the list size, so every position the RecyclerView binds has an item.
        return list.size();
    }

    /**
     * Binds model, the item at position, into holder.
     */
    protected abstract void onBindViewHolder(SmartViewHolder holder, T model, int position);
}
