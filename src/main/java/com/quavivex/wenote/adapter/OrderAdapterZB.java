/*
 * List adapter for OrderOss items that creates an OrderView for each row and uses each item's id
 * as its row id.
 */
package com.quavivex.wenote.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.elranex.library.base.BaseAdapter;
import com.quavivex.wenote.model.OrderOss;
import com.quavivex.wenote.view.OrderView;

public class OrderAdapterZB extends BaseAdapter<OrderOss, OrderView> {
    private static final String TAG = "OrderAdapter";

    public OrderAdapterZB(Activity activity) {
        super(activity);
    }

    @Override
    public OrderView createView(int viewType, ViewGroup parent) {
        return new OrderView(context, parent);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }
}
