/*
 * Adapts UserAccount items into AllUsersView rows, and reports each account's id as its item id,
 * so AdapterView click handlers receive that id rather than the row position.
 */
package com.quavivex.wenote.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.elranex.library.base.BaseAdapter;
import com.quavivex.wenote.model.UserAccount;
import com.quavivex.wenote.view.AllUsersView;

public class AllUsersAdapter extends BaseAdapter<UserAccount, AllUsersView> {
    public AllUsersAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public AllUsersView createView(int position, ViewGroup parent) {
        return new AllUsersView(context, parent);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }
}
