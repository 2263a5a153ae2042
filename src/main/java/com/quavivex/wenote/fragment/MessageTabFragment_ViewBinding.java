/*
 * Sets MessageTabFragment's recyclerView field to the view with id recyclerView inside source at
 * construction. unbind clears that field and releases the fragment.
 */
package com.quavivex.wenote.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quavivex.wenote.R;

public class MessageTabFragment_ViewBinding implements Unbinder {
  private MessageTabFragment target;

  public MessageTabFragment_ViewBinding(MessageTabFragment target, View source) {
    this.target = target;

    // The lookup fails when the view is missing or is not a RecyclerView, and the quoted field
    // name appears in the error.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    MessageTabFragment target = this.target;
    // Calling unbind twice throws, because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
