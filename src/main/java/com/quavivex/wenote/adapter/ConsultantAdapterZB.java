/*
 * Adapts a list of Consultant items to ConsultantView rows through the shared BaseAdapter, which
 * handles the data and view reuse.
 */
package com.quavivex.wenote.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.elranex.library.base.BaseAdapter;
import com.quavivex.wenote.model.Consultant;
import com.quavivex.wenote.view.ConsultantView;

public class ConsultantAdapterZB extends BaseAdapter<Consultant, ConsultantView> {
    private static final String TAG = "ConsultantAdapter";

    public ConsultantAdapterZB(Activity context) {
        super(context);
    }

    @Override
    public ConsultantView createView(int position,ViewGroup parent) {
        return new ConsultantView(context, parent);
    }

    @Override
    public long getItemId(int position) {
        // Uses the consultant's own id as the row id rather than its position.
        return getItem(position).getId();
    }

}
