/*
 * Drives an editable channel grid held in one flat list, mList. Index 0 is a header, indexes
 * 1..selectedSize are the chosen channels with the first fixSize of them locked, index
 * selectedSize + 1 is the tab row, and everything after it is the channel list of the active tab.
 * Taps move items across the selectedSize boundary with itemMove and adjust selectedSize, so the
 * two must stay in step. Switching tab writes the visible tail back into tabList and loads the new
 * tab's list in its place. Removing a channel that belongs to a hidden tab animates its view
 * toward the tab row before it is dropped from mList.
 */
package com.quavivex.wenote.channel;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavivex.wenote.R;
import com.quavivex.wenote.util.AppUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext; //上下文
    private List<ChannelBean> mList; //数据源
    private List<ChannelBean> recommendList;
    private List<ChannelBean> cityList;
    private int selectedSize; //头部已选频道数目,包括固定频道
    /**
     * Count of locked channels at the start of the selected range. Positions 1..fixSize show no
     * delete icon and ignore taps, and ItemDragCallback refuses to drag them.
     */
    private int fixSize;
    /**
     * Index into tabList and channelTabIds of the tab whose channels currently fill mList after
     * the tab row.
     */
    private int mTabIndex = 0;
    /**
     * Indicator left margin under the first tab, in pixels. The value -1 means not yet measured,
     * which makes setTab register a one-time pre-draw measurement. It is also the x target of
     * removeAnimation.
     */
    private int mLeft;
    private int mRight;
    /**
     * Top of the tab row's view, refreshed on every pre-draw; it is the y target of
     * removeAnimation.
     */
    private int mTabY;
    private onItemRangeChangeListener onItemRangeChangeListener;
    /**
     * One channel list per tab. The active tab's list is not updated while its items are shown in
     * mList, and it is refilled from mList when the user switches away.
     */
    private List<List<ChannelBean>> tabList = new ArrayList<>();
    /**
     * Tab views in the tab row; the array index is the tab index stored as each view's tag.
     */
    private int[] channelTabIds = new int[]{R.id.tv_channel_tab_1, R.id.tv_channel_tab_2,
            R.id.tv_channel_tab_3, R.id.tv_channel_tab_4};

    public ChannelAdapter() {

    }

    public ChannelAdapter(Context context, List<ChannelBean> list, List<List<ChannelBean>> tabList) {
        mContext = context;
        mList = list;
        this.tabList = tabList;
        mLeft = -1;
        mRight = -1;
    }

    public void setOnItemRangeChangeListener(onItemRangeChangeListener onItemRangeChangeListener) {
        this.onItemRangeChangeListener = onItemRangeChangeListener;
    }

    public interface onItemRangeChangeListener {
        void refreshItemDecoration();
    }

    public int getSelectedSize() {
        return selectedSize;
    }

    public void setSelectedSize(int selectedSize) {
        this.selectedSize = selectedSize;
    }

    public int getFixSize() {
        return fixSize;
    }

    public void setFixSize(int fixSize) {
        this.fixSize = fixSize;
    }

    public List<ChannelBean> getSelectedChannels() {
        // Copies positions 1 through selectedSize and skips the header at 0. The end of subList is
        // exclusive, hence selectedSize + 1. The returned list is a new list, so later reordering
        // of mList does not change it.
        return new ArrayList<>(mList.subList(1, selectedSize + 1));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The view type is the item's layout resource id (see getItemViewType), so it is inflated
        // directly and only then matched to a holder class. An unrecognised layout still gets a
        // TitleHolder.
        View view = LayoutInflater.from(mContext).inflate(viewType, viewGroup, false);
        if (viewType == R.layout.channel_adapter_item) {
            return new ChannelHolder(view);
        } else if (viewType == R.layout.channel_adapter_more) {
            return new MoreChannelHolder(view);
        } else if (viewType == R.layout.channel_adapter_tab) {
            return new TabHolder(view);
        } else if (viewType == R.layout.channel_adapter_title) {
            return new TitleHolder(view);
        }
        return new TitleHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // TitleHolder is not bound here; its views keep whatever the inflated layout holds.
        if (holder instanceof ChannelHolder) {
            ChannelHolder itemHolder = (ChannelHolder) holder;
            ChannelBean bean = mList.get(position);
            setChannel(itemHolder, bean);
        } else if (holder instanceof MoreChannelHolder) {
            MoreChannelHolder moreHolder = (MoreChannelHolder) holder;
            setMoreChannel(moreHolder);
        } else if (holder instanceof TabHolder) {
            TabHolder tabHolder = (TabHolder) holder;
            setTab(tabHolder);
        }
    }

    private void setChannel(final ChannelHolder holder, ChannelBean bean) {
        // Used only for the delete-icon check below. The click listeners re-read getLayoutPosition
        // because the holder may have moved by the time they run.
        int currentPosition = holder.getLayoutPosition();
        holder.name.setText(bean.getName());
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Positions below selectedSize + 1 are selected channels. Among them only those
                // past fixSize can be removed, so a tap on a locked channel does nothing.
                if (holder.getLayoutPosition() < selectedSize + 1) {
                    if (holder.getLayoutPosition() > fixSize) {
                        //点击的是已选频道的数据，移除到未选择频道
                        removeFromSelected(holder);
                    }
                } else {
                    //点击的是未选频道的数据
                    selectedSize++;
                    // Incrementing first makes the target the new last selected slot, and the move
                    // shifts the tab row down by one. For example, with selectedSize 3 and a tap
                    // at 7, selectedSize becomes 4, the item goes to 4, and the tab row moves from
                    // 4 to 5.
                    itemMove(holder.getLayoutPosition(), selectedSize);
                    // Rebinding the moved item refreshes its delete icon, which setChannel decides
                    // from the item's new position.
                    notifyItemChanged(selectedSize);
                    if (onItemRangeChangeListener != null) {
                        onItemRangeChangeListener.refreshItemDecoration();
                    }
                }
            }
        });
        holder.name.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                //消费长按事件
                return true;
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeFromSelected(holder);
            }
        });
        // Shows delete for positions fixSize + 1 through selectedSize. With fixSize 2 and
        // selectedSize 5, that is positions 3, 4 and 5.
        if (currentPosition - 1 >= fixSize && currentPosition <= selectedSize) {
            holder.delete.setVisibility(View.VISIBLE);
        } else {
            holder.delete.setVisibility(View.GONE);
        }
    }

    private void setMoreChannel(MoreChannelHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    private void setTab(final TabHolder holder) {
        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.indicator.getLayoutParams();
        // Tab text has no Layout until the view is measured, so the first tab's text start is read
        // in a pre-draw callback. The listener removes itself after one run, so mLeft is computed
        // once.
        if (mLeft == -1) {
            final TextView tabView = holder.itemView.findViewById(channelTabIds[0]);
            ViewTreeObserver viewTreeObserver = tabView.getViewTreeObserver();
            viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    Layout layout = tabView.getLayout();
                    // The tab's left edge plus the x of its first character, less 10dp, places the
                    // indicator under the tab's text.
                    mLeft = (int) (tabView.getLeft() + layout.getPrimaryHorizontal(0)) - AppUtil.dip2px(mContext, 10);
                    params.leftMargin = mLeft;
                    holder.indicator.setLayoutParams(params);
                    tabView.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            });
        }
        int index = 0;
        for (int tabId : channelTabIds) {
            final TextView tabView = holder.itemView.findViewById(tabId);
            tabView.setTag(index);
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag is set in the loop above. Tapping the current tab changes nothing.
                    final int tabIndex = (int) view.getTag();
                    if (mTabIndex != tabIndex) {
                        for (int id : channelTabIds) {
                            TextView textView = holder.itemView.findViewById(id);
                            textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        }
                        tabView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        // The indicator moves under the tapped tab once the tab has been laid out.
                        Layout tabLayout = tabView.getLayout();
                        if (tabLayout != null) {
                            params.leftMargin = (int) (tabView.getLeft() + tabLayout.getPrimaryHorizontal(0)) - AppUtil.dip2px(mContext, 10);
                            holder.indicator.setLayoutParams(params);
                        }

                        List<ChannelBean> tempList = tabList.get(tabIndex);
                        List<ChannelBean> tabChannels = tabList.get(mTabIndex);
                        // The old tab's list is refilled from the tail of mList, after the tab row
                        // at selectedSize + 1, so channels added or removed there are kept when
                        // the user comes back. addAll copies the subList view before removeAll
                        // changes mList, which would otherwise invalidate the view.
                        tabChannels.clear();
                        tabChannels.addAll(mList.subList(selectedSize + 2, mList.size()));
                        // removeAll matches by equals. ChannelBean declares none, so identity is
                        // used, and exactly the copied items are removed.
                        mList.removeAll(tabChannels);

                        // The new tab's list is appended by content; that list stays in tabList
                        // unchanged until this tab is left again.
                        mList.addAll(tempList);
                        notifyDataSetChanged();
                        // Updated last because the lines above read mTabIndex as the tab being
                        // left.
                        mTabIndex = tabIndex;
                    }
                }
            });
            index++;
        }

        // Registered once per holder; runs on every pre-draw and is never removed, keeping mTabY
        // at the tab row's current top.
        if (!holder.tabYTracked) {
            holder.tabYTracked = true;
            ViewTreeObserver viewTreeObserver = holder.itemView.getViewTreeObserver();
            viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    mTabY = holder.itemView.getTop();
                    return true;
                }
            });
        }
    }

    class TitleHolder extends RecyclerView.ViewHolder {
        TextView titleLabel;
        TextView titleLabel2;

        public TitleHolder(View view) {
            super(view);
            titleLabel = view.findViewById(R.id.tv_title_label);
            titleLabel2 = view.findViewById(R.id.tv_title_label_2);
        }
    }


    class ChannelHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView delete;

        public ChannelHolder(View view) {
            super(view);
            name = view.findViewById(R.id.channel_name);
            delete = view.findViewById(R.id.channel_delete);
        }
    }

    class MoreChannelHolder extends RecyclerView.ViewHolder {
        public MoreChannelHolder(View view) {
            super(view);
        }
    }

    class TabHolder extends RecyclerView.ViewHolder {
        View indicator;
        /**
         * Guards the never-removed pre-draw listener in setTab, so a rebound holder does not
         * register it again.
         */
        boolean tabYTracked;

        public TabHolder(View view) {
            super(view);
            indicator = view.findViewById(R.id.indicator);
        }
    }

    /**
     * 点击删除 itemView 飞入到 未选频道的第一位
     */
    private void removeFromSelected(final ChannelHolder holder) {
        // Read before any change; the item sits between fixSize + 1 and selectedSize.
        int fromPosition = holder.getLayoutPosition();
        holder.delete.setVisibility(View.GONE);

        ChannelBean bean = mList.get(fromPosition);
        // A channel of the active tab moves to selectedSize + 1, which pushes the tab row up to
        // selectedSize. The decrement below then makes the tab row selectedSize + 1 again and
        // leaves the channel first in the visible tab list. A channel of another tab flies toward
        // the tab row instead and leaves mList only when the animation ends.
        if (mTabIndex == bean.getTabIndex()) {
            itemMove(fromPosition, selectedSize + 1);
            notifyItemRangeChanged(selectedSize + 1, 1);
            if (onItemRangeChangeListener != null) {
                onItemRangeChangeListener.refreshItemDecoration();
            }
        } else {
            removeAnimation(bean, holder.itemView, mLeft, mTabY, fromPosition);
        }
        // Runs in both branches immediately, while the animated branch takes the item out of mList
        // only later, in onAnimationEnd.
        selectedSize--;
    }

    private void removeAnimation(final ChannelBean bean, final View view, final float dx, final float dy,
                                 final int position) {
        final int left = view.getLeft();
        final int top = view.getTop();
        // The translations end at dx - left and dy - top, so the view's top-left lands at (mLeft,
        // mTabY). For example, a view at left 300 with mLeft 40 moves by -260 while fading to
        // transparent over 350 ms.
        ObjectAnimator mTranslateX = ObjectAnimator.ofFloat(view, "translationX", 0.0f, dx - left);
        ObjectAnimator mTranslateY = ObjectAnimator.ofFloat(view, "translationY", 0.0f, dy - top);
        ObjectAnimator mAlpha = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f);
        AnimatorSet mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(mTranslateX, mTranslateY, mAlpha);
        mAnimatorSet.setDuration(350);
        mAnimatorSet.start();
        // The listener is added after start(), but the set finishes on a later frame, so the
        // listener is in place for its end.
        mAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // A bean with tab index -1 has no tab list to go to and is left in mList.
                if (bean.getTabIndex() < 0) {
                    return;
                }
                // Looks the bean up in mList now, since items may have moved during the animation.
                // A bean that an earlier tap already removed is not moved again.
                int currentPosition = mList.indexOf(bean);
                if (currentPosition < 0) {
                    resetView(view, dx - left, dy - top);
                    return;
                }
                //把移除的 Item 加入到所属 Tab 的首位
                List<ChannelBean> moveChannels = tabList.get(bean.getTabIndex());
                // Inserted at index 0 so the removed channel appears first when its tab is next
                // shown.
                moveChannels.add(0, bean);

                //从当前列表移除的 Item
                mList.remove(currentPosition);
                notifyItemRemoved(currentPosition);
                if (onItemRangeChangeListener != null) {
                    onItemRangeChangeListener.refreshItemDecoration();
                }
                // The view is recycled for other items, so its translation and alpha must be
                // undone after the removal.
                resetView(view, dx - left, dy - top);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * With zero duration only the end values take effect: translation 0 and alpha 1, applied after
     * a 5 ms delay.
     */
    private void resetView(View view, float mX, float mY) {
        ObjectAnimator mTranslateX = ObjectAnimator.ofFloat(view, "translationX", -mX, 0);
        ObjectAnimator mTranslateY = ObjectAnimator.ofFloat(view, "translationY", -mY, 0);
        ObjectAnimator mAlpha = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
        AnimatorSet mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(mTranslateX, mTranslateY, mAlpha);
        mAnimatorSet.setDuration(0);
        mAnimatorSet.setStartDelay(5);
        mAnimatorSet.start();
    }

    /**
     * Item数据交换
     */
    void itemMove(int fromPosition, int toPosition) {
        // Bubbles the item with adjacent swaps so everything between shifts by one. Moving 2 to 5
        // swaps (2,3), (3,4) and (4,5), leaving the old 3..5 at 2..4, which matches what
        // notifyItemMoved reports.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mList, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mList, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    public void setRecommend(boolean isRecommend) {

    }

    @Override
    public int getItemCount() {
        // A null list yields zero items rather than failing.
        return mList == null ? 0 : mList.size();
    }

    /**
     * 返回position的Item条目类型，根据不同的类型创建不同的ViewHolder
     */
    @Override
    public int getItemViewType(int position) {
        // Returns the bean's layout id, which onCreateViewHolder uses both as the view type and as
        // the layout to inflate.
        return mList.get(position).getLayoutId();
    }
}
