/*
 * Adapts GuardianMessage items to GuardianMessageView rows through the shared BaseAdapter.
 */
package com.quavivex.wenote.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.elranex.library.base.BaseAdapter;
import com.quavivex.wenote.model.GuardianMessage;
import com.quavivex.wenote.view.GuardianMessageView;

public class GuardianMessageAdapter extends BaseAdapter<GuardianMessage, GuardianMessageView> {
    private static final String TAG = "GuardianMessageAdapter";

    public GuardianMessageAdapter(Activity context) {
        super(context);
    }

    @Override
    public GuardianMessageView createView(int position, ViewGroup parent) {
        return new GuardianMessageView(context, parent);
    }

    @Override
    public long getItemId(int position) {
        // Uses the message's own id as the row id rather than its position.
        return getItem(position).getId();
    }

}
