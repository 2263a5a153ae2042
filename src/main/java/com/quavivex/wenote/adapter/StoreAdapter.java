/*
 * Supplies Store rows to a list. Each row gets a new StoreView built on its parent, and the row id
 * is the store's own id, so ids follow stores rather than positions.
 */
package com.quavivex.wenote.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.elranex.library.base.BaseAdapter;
import com.quavivex.wenote.model.Store;
import com.quavivex.wenote.view.StoreView;

public class StoreAdapter extends BaseAdapter<Store, StoreView> {
    public StoreAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public StoreView createView(int viewType, ViewGroup parent) {
        return new StoreView(context, parent);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }
}
