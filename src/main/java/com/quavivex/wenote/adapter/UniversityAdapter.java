/*
 * Supplies University rows to a list. Each row gets a new UniversityView built on its parent, and
 * the row id is the university's own id, so ids follow items rather than positions.
 */
package com.quavivex.wenote.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.elranex.library.base.BaseAdapter;
import com.quavivex.wenote.model.University;
import com.quavivex.wenote.view.UniversityView;

public class UniversityAdapter extends BaseAdapter<University, UniversityView> {
    private static final String TAG = "UniversityAdapter";
    public UniversityAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public UniversityView createView(int viewType, ViewGroup parent) {
        return new UniversityView(context, parent);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }
}
