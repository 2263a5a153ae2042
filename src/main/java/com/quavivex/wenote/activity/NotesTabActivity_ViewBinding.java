/*
 * Assigns NotesTabActivity's refreshLayout and viewPager fields from a view tree, failing if
 * either view is missing, and nulls them again in unbind, which works once.
 */
package com.quavivex.wenote.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.quavivex.wenote.R;

public class NotesTabActivity_ViewBinding implements Unbinder {
    private NotesTabActivity target;

    @UiThread
    public NotesTabActivity_ViewBinding(NotesTabActivity target) {
        // Uses the window's decor view as the search root.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public NotesTabActivity_ViewBinding(NotesTabActivity target, View source) {
        this.target = target;

        // Throws, naming the field, if the id is absent or the view has another type.
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        NotesTabActivity target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.refreshLayout = null;
        target.viewPager = null;
    }
}
