/*
 * ButterKnife binding for MyQuestionsActivity: it looks up the refresh layout and pager by id in
 * the given view, assigns them to the activity's fields, and unbind clears them again.
 */
package com.quavivex.wenote.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.quavivex.wenote.R;

public class MyQuestionsActivity_ViewBinding implements Unbinder {
    private MyQuestionsActivity target;

    public MyQuestionsActivity_ViewBinding(MyQuestionsActivity target) {
        // With no source view given, the window's decor view is searched.
        this(target, target.getWindow().getDecorView());
    }

    public MyQuestionsActivity_ViewBinding(MyQuestionsActivity target, View source) {
        this.target = target;

        // Required lookups throw if a view is missing or of the wrong type.
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    }

    @Override
    public void unbind() {
        MyQuestionsActivity target = this.target;
        // A second unbind fails because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.refreshLayout = null;
        target.viewPager = null;
    }
}
