/*
 * Connects the order screen's three view fields to views in its layout, and sets them back to null
 * on unbind.
 */
package com.quavivex.wenote.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.quavivex.wenote.R;

public class WenoteOrderActivity_ViewBinding implements Unbinder {
  private WenoteOrderActivity target;

  public WenoteOrderActivity_ViewBinding(WenoteOrderActivity target) {
    // Uses the window's decor view as the source, so the whole content hierarchy is searched.
    this(target, target.getWindow().getDecorView());
  }

  public WenoteOrderActivity_ViewBinding(WenoteOrderActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is of another type, naming the quoted
    // field in the error.
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.tableLayout = Utils.findRequiredViewAsType(source, R.id.tableLayout, "field 'tableLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    WenoteOrderActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // The target is cleared before the fields, so a second unbind call hits the
    // IllegalStateException above.
    this.target = null;

    target.refreshLayout = null;
    target.tableLayout = null;
    target.viewPager = null;
  }
}
