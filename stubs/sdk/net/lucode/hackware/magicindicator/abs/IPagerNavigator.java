/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which no registry here serves;
 * written from its callers in this app.
 */
package net.lucode.hackware.magicindicator.abs;

/**
 * The view a {@link net.lucode.hackware.magicindicator.MagicIndicator} shows; it follows the pager.
 */
public interface IPagerNavigator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onAttachToMagicIndicator();

    void notifyDataSetChanged();
}
