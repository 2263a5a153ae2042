/*
 * Assigns MyQuestionsListFragment's recyclerView field the view with id recyclerView inside source
 * at construction. unbind sets the field back to null and releases the fragment.
 */
package com.quavivex.wenote.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quavivex.wenote.R;

public class MyQuestionsListFragment_ViewBinding implements Unbinder {
  private MyQuestionsListFragment target;

  public MyQuestionsListFragment_ViewBinding(MyQuestionsListFragment target, View source) {
    this.target = target;

    // The lookup fails when the view is absent or is not a RecyclerView, and the quoted field name
    // appears in the error.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    MyQuestionsListFragment target = this.target;
    // Unbinding a second time throws, because the first call left target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
