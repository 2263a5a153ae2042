/*
 * Holds one grid entry for ChannelAdapter: its display name, the layout resource id that doubles
 * as view type, the grid span size, and the tab it belongs to, which is either given directly or
 * derived from a Channel.
 */
package com.quavivex.wenote.channel;

import com.quavivex.wenote.model.Channel;

/**
 * 频道JavaBean
 */
public class ChannelBean {
    private Channel channel;
    private String name; //名称
    private int spanSize; //RecyclerView网格布局每一个条目占用的位置数
    private int layoutId; //ChannelAdapter#getItemViewType(int)用到的布局id
    private int tabIndex;
    private boolean isRecommend;

    public ChannelBean() {

    }

    public ChannelBean(String name, int spanSize, int layoutId, int tabIndex) {
        this.name = name;
        this.spanSize = spanSize;
        this.layoutId = layoutId;
        this.tabIndex = tabIndex;
    }

    public ChannelBean(Channel channel, String name, int spanSize, int layoutId) {
        this.channel = channel;
        this.name = name;
        this.spanSize = spanSize;
        this.layoutId = layoutId;
        // Derived from the channel, so a null channel gives -1.
        this.tabIndex = getTabIndex(channel);
    }

    /**
     * The checks are tried in order. Level above 0 with subject 0 gives tab 0, and level 0 with
     * subject above 0 gives 1. Level 3 or 5 with subject above 0 gives 2 or 3. Anything else, such
     * as level 4 with subject 2 or both zero, gives -1, which ChannelAdapter's removal animation
     * treats as having no tab to return to.
     */
    public int getTabIndex(Channel channel) {
        if (channel == null) {
            return -1;
        } else if (channel.getLevel() > 0 && channel.getSubject() == 0) {
            return 0;
        } else if (channel.getLevel() == 0 && channel.getSubject() > 0) {
            return 1;
        } else if (channel.getLevel() == 3 && channel.getSubject() > 0) {
            return 2;
        } else if (channel.getLevel() == 5 && channel.getSubject() > 0) {
            return 3;
        }
        return -1;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSpanSize() {
        return spanSize;
    }

    public void setSpanSize(int spanSize) {
        this.spanSize = spanSize;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public boolean isRecommend() {
        return isRecommend;
    }

    public void setRecommend(boolean recommend) {
        isRecommend = recommend;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }
}
