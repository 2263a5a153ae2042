/*
 * Callback that receives the adapter position of a clicked list item.
 */
package com.quavivex.wenote.selectimage.widget.recyclerview;

public interface OnItemClickListener {
    void onItemClick(int position);
}
