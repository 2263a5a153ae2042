/*
 * Drives a RecyclerView of keyword rows backed by one flat list, mList, where each bean's layout
 * id picks its row type. Selected keywords sit at positions 1 through selectedSize, and the first
 * fixSize of them cannot be removed; rows after the block are candidates. Tapping a candidate or
 * typing into the input row grows the block up to maxSize. Removing a selected row either moves it
 * back past the block or flies it toward the tab row and deletes it from the list. Each change to
 * the block is reported through onItemRangeChangeListener so decorations can be redrawn.
 */
package com.quavivex.wenote.channel;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivex.wenote.R;

import java.util.Collections;
import java.util.List;

public class KeywordsChannelAdapter extends ChannelAdapter {
    /**
     * Count of selected rows; because they start at position 1, this value is also the index of
     * the block's last row.
     */
    private int selectedSize;
    private Context mContext;
    private List<ChannelBean> mList;
    private List<ChannelBean> recommendList;
    private onItemRangeChangeListener onItemRangeChangeListener;
    private List<ChannelBean> cityList;
    /**
     * Selected rows 1 through fixSize show no delete icon and ignore taps.
     */
    private int fixSize;
    /**
     * Checked before every addition; until setMaxSize is called it stays 0, so any add shows the
     * limit toast.
     */
    private int maxSize;
    /**
     * Compared with each removed row's own recommend flag: a match sends the row back into the
     * list, and a mismatch animates it out and deletes it.
     */
    private boolean isRecommend;
    /**
     * X targets for the fly-out animation: mRight is used in recommend mode and mLeft otherwise.
     */
    private int mLeft;
    private int mRight;
    /**
     * Y target for the fly-out animation, refreshed from the tab row's top before each draw.
     */
    private int mTabY;
    /**
     * The previous toast is cancelled before a new one shows, so rapid messages replace each other
     * instead of queuing.
     */
    private Toast mToast;

    public KeywordsChannelAdapter(Context context, List<ChannelBean> list, List<ChannelBean> recommendList, List<ChannelBean> cityList) {
        this.mContext = context;
        // The list itself is kept and edited in place by moves, inserts and removals, so the
        // caller's list changes too.
        this.mList = list;
        this.recommendList = recommendList;
        this.cityList = cityList;
        mLeft = -1;
        mRight = -1;
    }

    public void setOnItemRangeChangeListener(onItemRangeChangeListener onItemRangeChangeListener) {
        this.onItemRangeChangeListener = onItemRangeChangeListener;
    }

    @Override
    public int getSelectedSize() {
        return selectedSize;
    }

    @Override
    public void setSelectedSize(int selectedSize) {
        this.selectedSize = selectedSize;
    }

    @Override
    public int getFixSize() {
        return fixSize;
    }

    @Override
    public void setFixSize(int fixSize) {
        this.fixSize = fixSize;
    }

    @Override
    public void setRecommend(boolean recommend) {
        isRecommend = recommend;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // The view type is a layout resource id (see getItemViewType), so it is inflated directly;
        // an id that matches none of the branches gets an empty holder.
        final View view = LayoutInflater.from(mContext).inflate(viewType, parent, false);
        if (viewType == R.layout.channel_adapter_item) {
            return new ChannelHolder(view);
        } else if (viewType == R.layout.channel_adapter_more) {
            return new MoreChannelHolder(view);
        } else if (viewType == R.layout.channel_adapter_tab) {
            return new TabHolder(view);
        } else if (viewType == R.layout.channel_adapter_title) {
            return new TitleHolder(view);
        } else if (viewType == R.layout.channel_adapter_input) {
            return new InputHolder(view);
        } else {
            return new OtherChannelHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Input and other rows need no binding; the input row wires its button in its holder's
        // constructor.
        if (holder instanceof ChannelHolder) {
            setChannel((ChannelHolder) holder, mList.get(position));
        } else if (holder instanceof MoreChannelHolder) {
            setMoreChannel((MoreChannelHolder) holder);
        } else if (holder instanceof TabHolder) {
            setTab((TabHolder) holder);
        } else if (holder instanceof TitleHolder) {
            setTitle(((TitleHolder) holder), mList.get(position));
        }
    }

    private void setTitle(TitleHolder holder, ChannelBean channelBean) {
        holder.title.setText(channelBean.getName());
        // The second label shows only for SelectedChannelBean instances.
        holder.label.setVisibility(channelBean instanceof SelectedChannelBean ? View.VISIBLE : View.GONE);
    }

    private void showToast(String str) {
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(mContext, str, Toast.LENGTH_SHORT);
        mToast.show();
    }

    /**
     * 设置频道条目
     */
    private void setChannel(final ChannelHolder holder, ChannelBean channelBean) {
        // Read once for the delete icon's visibility; the click handlers re-read the position
        // because rows move after binding.
        final int position = holder.getLayoutPosition();
        holder.name.setText(channelBean.getName());
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example with selectedSize 3 and fixSize 1: a tap on 1 does nothing, a tap on 2
                // or 3 removes that row, and a tap on 5 raises selectedSize to 4 and moves the row
                // to 4.
                if (holder.getLayoutPosition() < selectedSize + 1) {
                    if (!(holder.getLayoutPosition() <= fixSize)) {
                        removeFromSelected(holder);
                    }
                } else {
                    if (selectedSize >= maxSize) {
                        showToast(String.format("最多支持%s个关键字", maxSize));
                    } else {
                        selectedSize++;
                        itemMove(holder.getLayoutPosition(), selectedSize);
                        // Rebinds the moved row so its delete icon is recomputed for its new
                        // position.
                        notifyItemChanged(selectedSize);
                        if (onItemRangeChangeListener != null) {
                            onItemRangeChangeListener.refreshItemDecoration();
                        }
                    }
                }
            }
        });
        holder.name.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press so no other handler sees it.
                return true;
            }
        });

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFromSelected(holder);
            }
        });
        // Hidden for positions 0 through fixSize and for rows past the block; with fixSize 2 and
        // selectedSize 5, only rows 3 to 5 show it.
        if (position - 1 < fixSize || position > selectedSize) {
            holder.delete.setVisibility(View.GONE);
        } else {
            holder.delete.setVisibility(View.VISIBLE);
        }
    }

    private void setMoreChannel(final MoreChannelHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void setTab(final TabHolder holder) {
        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.indicator.getLayoutParams();
        // Rebinding reuses the holder, and this flag keeps it to one pre-draw listener.
        if (holder.preDrawListenerAdded) {
            return;
        }
        holder.preDrawListenerAdded = true;
        holder.itemView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Returning true lets the frame draw; the value is read later as the animation's
                // target y.
                mTabY = holder.itemView.getTop();
                return true;
            }
        });
    }

    private void removeFromSelected(final ChannelHolder holder) {
        final int position = holder.getLayoutPosition();
        holder.delete.setVisibility(View.GONE);
        final ChannelBean channelBean = mList.get(position);
        // True when the row's recommend flag equals the adapter's mode.
        if (isRecommend && channelBean.isRecommend() || !isRecommend && !channelBean.isRecommend()) {
            // The target is computed before the decrement: with selectedSize 4, a row at 2 goes to
            // 5, rows 3 to 5 shift up, and once the count drops to 3 the block is 1 to 3.
            itemMove(position, selectedSize + 1);
            // Rebinds the row at its new index so its delete icon is hidden.
            notifyItemRangeChanged(selectedSize + 1, 1);
            if (onItemRangeChangeListener != null) {
                onItemRangeChangeListener.refreshItemDecoration();
            }
            // The count drops at once here; an animated row is counted out when its animation ends.
            selectedSize--;
        } else {
            // The row animates from its current spot toward the tab row, and the count drops only
            // when the animation ends.
            removeAnimation(holder.itemView, isRecommend ? mRight : mLeft, mTabY, position);
        }
    }

    /**
     * The view flies towards (x, y) and fades out over 350 ms. Only when the animation ends is the
     * row taken out of mList, at the position it holds at that time.
     */
    private void removeAnimation(final View itemView, final float x, final float y, final int position) {
        // Translations are offsets from the layout position, so moving by (x - fromX, y - fromY)
        // lands the view at (x, y).
        final int fromX = itemView.getLeft();
        final int fromY = itemView.getTop();
        // The bean is captured now because rows may move during the 350 ms, so the end callback
        // finds it again by equality.
        final ChannelBean channelBean = mList.get(position);
        ObjectAnimator translationX = ObjectAnimator.ofFloat(itemView, "translationX", 0.0f, x - fromX);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(itemView, "translationY", 0.0f, y - fromY);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(itemView, "alpha", 1f, 0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(translationX, translationY, alpha);
        animatorSet.setDuration(350);
        animatorSet.start();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // If the bean is no longer in the list, nothing is removed and the count is
                // unchanged.
                int index = mList.indexOf(channelBean);
                if (index >= 0) {
                    mList.remove(index);
                    notifyItemRemoved(index);
                    selectedSize--;
                }
                if (onItemRangeChangeListener != null) {
                    onItemRangeChangeListener.refreshItemDecoration();
                }
                // The view may be recycled for another row, so its offsets and alpha must be
                // restored.
                resetView(itemView, x - fromX, y - fromY);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * With a duration of 0 only the end values matter: after the 5 ms delay, translations return
     * to 0 and alpha to 1.
     */
    private void resetView(View itemView, float x, float y) {
        ObjectAnimator translationX = ObjectAnimator.ofFloat(itemView, "translationX", -x, 0.0f);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(itemView, "translationY", -y, 0.0f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(itemView, "alpha", 0f, 1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(translationX, translationY, alpha);
        animatorSet.setDuration(0);
        animatorSet.setStartDelay(5);
        animatorSet.start();
    }

    @Override
    void itemMove(int fromPosition, int toPosition) {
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

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The bean's layout id doubles as the view type that onCreateViewHolder inflates.
        return mList.get(position).getLayoutId();
    }

    class ChannelHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView delete;

        public ChannelHolder(View itemView) {
            super(itemView);
            name = ((TextView) itemView.findViewById(R.id.channel_name));
            delete = ((ImageView) itemView.findViewById(R.id.channel_delete));
        }
    }

    class InputHolder extends RecyclerView.ViewHolder {
        Button add;
        EditText input;

        public InputHolder(View itemView) {
            super(itemView);
            add = (Button) itemView.findViewById(R.id.btn_add);
            input = (EditText) itemView.findViewById(R.id.et_input);
            // Checks run in order: the size limit, a trimmed length of at least 2, no spaces, no
            // duplicate in the block, then a matching recommended row is promoted; otherwise a new
            // row is inserted.
            add.setOnClickListener(v -> {
                if (selectedSize >= maxSize) {
                    showToast(String.format("最多支持%s个关键字", maxSize));
                    return;
                }

                String newWord = input.getText().toString().trim();
                if (TextUtils.isEmpty(newWord) || newWord.length() < 2) {
                    showToast("关键字最小长度为2");
                    return;
                }
                // Trimming already removed edge spaces, so only inner spaces remain here.
                if (newWord.contains(" ")) {
                    showToast("关键字不能包含空格");
                    return;
                }

                //检查是否存在选择列表
                for (int i = 1; i <= selectedSize; i++) {
                    ChannelBean bean = mList.get(i);
                    if (!TextUtils.isEmpty(bean.getName())) {
                        if (TextUtils.equals(bean.getName(), newWord)) {
                            showToast("关键字已存在");
                            return;
                        }
                    }
                }

                //检查是否存在推荐列表
                for (int i = 1; i < mList.size(); i++) {
                    ChannelBean bean = mList.get(i);
                    if (bean.isRecommend()) {
                        if (TextUtils.equals(bean.getName(), newWord)) {
                            selectedSize++;
                            // Same promotion as tapping a candidate: the row moves to the new last
                            // slot of the block.
                            itemMove(i, selectedSize);
                            notifyItemChanged(selectedSize);
                            if (onItemRangeChangeListener != null) {
                                onItemRangeChangeListener.refreshItemDecoration();
                            }
                            input.setText("");
                            return;
                        }
                    }
                }

                //如果无重复，则加入选择列表
                ChannelBean bean = new ChannelBean(newWord, 1, R.layout.channel_adapter_item, 0);
                selectedSize++;
                // Example: with selectedSize 3, the count becomes 4 and the bean is inserted at 4,
                // pushing the old row 4 down by one.
                mList.add(selectedSize, bean);
                notifyItemInserted(selectedSize);
                if (onItemRangeChangeListener != null) {
                    onItemRangeChangeListener.refreshItemDecoration();
                }
                input.setText("");
            });
        }
    }


    class TabHolder extends RecyclerView.ViewHolder {
        View indicator;
        /**
         * Set the first time setTab runs for this holder.
         */
        boolean preDrawListenerAdded;

        public TabHolder(View itemView) {
            super(itemView);
            indicator = itemView.findViewById(R.id.indicator);
        }
    }

    class MoreChannelHolder extends RecyclerView.ViewHolder {
        public MoreChannelHolder(View itemView) {
            super(itemView);
        }
    }

    class TitleHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView label;

        public TitleHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.tv_title_label);
            label = (TextView) v.findViewById(R.id.tv_title_label_2);
        }
    }

    /**
     * 其他类型条目使用的空ViewHolder
     */
    class OtherChannelHolder extends RecyclerView.ViewHolder {

        public OtherChannelHolder(View v) {
            super(v);
        }
    }

    /**
     * 标题显示标签时使用的bean
     */
    public static class SelectedChannelBean extends ChannelBean {

    }

    /**
     * Called after each change to the selected block's size or order.
     */
    public interface onItemRangeChangeListener {
        void refreshItemDecoration();
    }
}
