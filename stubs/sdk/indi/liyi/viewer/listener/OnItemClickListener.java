/*
 * Stand-in for the image viewer indi.liyi.viewer (image-viewer 3.x), which no registry here serves;
 * written from its callers in this app.
 */
package indi.liyi.viewer.listener;

import android.widget.ImageView;

public interface OnItemClickListener {

    /**
     * @return true if the tap was handled; otherwise the viewer closes.
     */
    boolean onItemClick(int position, ImageView imageView);
}
