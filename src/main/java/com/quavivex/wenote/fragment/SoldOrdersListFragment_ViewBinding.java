/*
 * Connects SoldOrdersListFragment's recyclerView field to the RecyclerView with id contacts_rv
 * inside source, and lets go of it in unbind.
 */
package com.quavivex.wenote.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quavivex.wenote.R;

public class SoldOrdersListFragment_ViewBinding implements Unbinder {
  private SoldOrdersListFragment target;

  public SoldOrdersListFragment_ViewBinding(SoldOrdersListFragment target, View source) {
    this.target = target;

    // The id here is contacts_rv, while the field is named recyclerView. Fails when no
    // RecyclerView has that id.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.contacts_rv, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SoldOrdersListFragment target = this.target;
    // A second call to unbind lands here, because the line below clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
