/*
 * Supplies User rows to a list, creating a new UserView for each row and using each user's own id
 * as its row id instead of its position.
 */
package com.quavivex.wenote.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.elranex.library.base.BaseAdapter;
import com.quavivex.wenote.model.User;
import com.quavivex.wenote.view.UserView;

public class UserAdapter extends BaseAdapter<User, UserView> {
    public UserAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public UserView createView(int viewType, ViewGroup parent) {
        return new UserView(context, parent);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }
}
