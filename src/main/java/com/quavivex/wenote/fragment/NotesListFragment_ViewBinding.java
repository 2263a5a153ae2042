/*
 * Connects NotesListFragment's recyclerView field to the RecyclerView with id recycler_view inside
 * source, and lets go of it in unbind.
 */
package com.quavivex.wenote.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quavivex.wenote.R;

public class NotesListFragment_ViewBinding implements Unbinder {
  private NotesListFragment target;

  public NotesListFragment_ViewBinding(NotesListFragment target, View source) {
    this.target = target;

    // Fails with an exception when source holds no view with that id, or holds one that is not a
    // RecyclerView.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    NotesListFragment target = this.target;
    // A second call to unbind lands here, because the line below clears target on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
