/*
 * Stand-in for Banner 1.4.x (com.youth.banner), which no registry here serves; written from its
 * callers in this app.
 */
package com.youth.banner.listener;

public interface OnBannerListener {

    /**
     * @param position index of the tapped image in the list given to the banner
     */
    void OnBannerClick(int position);
}
