/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which no registry here serves;
 * written from its callers in this app.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * One title (implemented by a View). While the pager moves from page i to page i + 1, title i
 * leaves and title i + 1 enters by the same fraction; at rest the current title has entered by 1
 * and every other title has left by 1.
 */
public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
