/*
 * Feeds Order items to an easy-recycler list, building a WenoteOrderViewHolder on the parent for
 * each row.
 */
package com.quavivex.wenote.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.quavivex.wenote.model.Order;
import com.quavivex.wenote.view.WenoteOrderViewHolder;

public class WenoteOrderAdapter extends RecyclerArrayAdapter<Order> {

    public WenoteOrderAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new WenoteOrderViewHolder(parent);
    }

    @Override
    public int getViewType(int position) {
        // Every position reports the same type, -1, so one kind of holder serves all orders.
        return -1;
    }
}
