/*
 * Finds the refresh layout, tab layout and view pager in a fragment's inflated view and assigns
 * them to that fragment's fields, failing if an id is absent or has the wrong type; unbind clears
 * the same fields.
 */
package com.quavivex.wenote.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.quavivex.wenote.R;

public class NotesTabFragment_ViewBinding implements Unbinder {
  private NotesTabFragment target;

  public NotesTabFragment_ViewBinding(NotesTabFragment target, View source) {
    this.target = target;

    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.tableLayout = Utils.findRequiredViewAsType(source, R.id.tableLayout, "field 'tableLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    NotesTabFragment target = this.target;
    // The target reference is nulled on the first unbind, so a second call throws instead of
    // clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshLayout = null;
    target.tableLayout = null;
    target.viewPager = null;
  }
}
