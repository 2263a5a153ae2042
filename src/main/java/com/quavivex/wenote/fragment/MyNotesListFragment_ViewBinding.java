/*
 * Fills MyNotesListFragment's recyclerView field from the view with id recycler_view inside source
 * when constructed. unbind nulls that field and drops the reference to the fragment.
 */
package com.quavivex.wenote.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quavivex.wenote.R;

public class MyNotesListFragment_ViewBinding implements Unbinder {
  private MyNotesListFragment target;

  public MyNotesListFragment_ViewBinding(MyNotesListFragment target, View source) {
    this.target = target;

    // Fails when source has no such view or it has another type; the quoted field name is named in
    // the error.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    MyNotesListFragment target = this.target;
    // A repeated unbind throws, since target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
