/*
 * Recycler adapter with a single view type in which every row is an OrderViewHolder.
 */
package com.quavivex.wenote.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.quavivex.wenote.model.Order;
import com.quavivex.wenote.view.OrderViewHolder;

public class OrderAdapter extends RecyclerArrayAdapter<Order> {
    public OrderAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new OrderViewHolder(parent);
    }

    @Override
    public int getViewType(int position) {
        // -1 is returned for every position, so all rows share one view type.
        return -1;
    }
}
