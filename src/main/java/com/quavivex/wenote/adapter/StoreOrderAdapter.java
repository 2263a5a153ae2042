/*
 * Lists stores, each with a checkbox, and makes the checkboxes act as a single choice. A click
 * unchecks every other checkbox this adapter created, then passes the row's store name to the
 * hosting StoreOrderActivity: with the store when the box is now checked, or with null when it is
 * unchecked.
 */
package com.quavivex.wenote.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.elranex.library.base.BaseAdapter;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.v1.StoreOrderActivity;
import com.quavivex.wenote.model.Store;
import com.quavivex.wenote.view.StoreOrderView;

import java.util.ArrayList;
import java.util.List;

public class StoreOrderAdapter extends BaseAdapter<Store, StoreOrderView> {
    public StoreOrderAdapter(Activity activity) {
        super(activity);
        // The cast ties this adapter to StoreOrderActivity; passing any other activity throws
        // ClassCastException.
        mActivity = (StoreOrderActivity) activity;
    }

    StoreOrderActivity mActivity;
    /**
     * Holds every checkbox made by createView so that a click can clear the others; entries are
     * added only when a row view is created.
     */
    List<CheckBox> checkBoxList = new ArrayList<>();
    @Override
    public StoreOrderView createView(int viewType, ViewGroup parent) {
        StoreOrderView holder = new StoreOrderView(context, parent);
        CheckBox checkBox = holder.findViewById(R.id.checkbox);
        checkBoxList.add(checkBox);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (CheckBox checkBox : checkBoxList) {
                    if (checkBox.equals(view)) {
                        continue;
                    }
                    checkBox.setChecked(false);
                }
                if (((CheckBox) view).isChecked()) {
                    // holder.data is read at click time, so it is whichever store is bound to that
                    // row when the box is clicked.
                    mActivity.setStoreOrderText(holder.data.getName(), holder.data);
                } else {
                    mActivity.setStoreOrderText(holder.data.getName(), null);
                }
            }
        });
        return holder;
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }
}
