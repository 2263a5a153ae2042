/*
 * Layout that hosts a UserView: after BaseViewLayout's own init, it builds one UserView for the
 * activity with no parent ViewGroup and hands it to createView.
 */
package com.quavivex.wenote.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.quavivex.wenote.model.User;

public class UserViewLayout extends BaseViewLayout<User> {

    public UserViewLayout(Context context) {
        super(context);
    }

    public UserViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Activity activity) {
        super.init(activity);
        createView(new UserView(activity, null));
    }

}
