/*
 * Lets ItemTouchHelper drag the unlocked selected channels of a ChannelAdapter within their own
 * range, with no swipe. Each accepted step reorders the adapter's list at once. While an item is
 * dragged it gets a white raised look with its delete icon hidden, and a dashed gray outline is
 * drawn over it. clearView restores the elevation and shows the icon again. The holder casts
 * accept KeywordsChannelAdapter and ChannelAdapter holders only.
 */
package com.quavivex.wenote.channel;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

/**
 * RecyclerView 拖动 itemTouch
 */
public class ItemDragCallback extends ItemTouchHelper.Callback {
    private static final String TAG = "ItemDragCallback";

    private ChannelAdapter mAdapter;
    private int mPadding;
    private Paint mPaint;

    public ItemDragCallback(ChannelAdapter itemDragAdapter, int padding) {
        mAdapter = itemDragAdapter;
        mPadding = padding;
        mPaint = new Paint();
        mPaint.setColor(Color.GRAY);
        mPaint.setAntiAlias(true);//是否抗锯齿
        mPaint.setStrokeWidth(1);//线宽
        mPaint.setStyle(Paint.Style.STROKE);
        // Gray 1px dashed outline: dashes of 5 on and 5 off, with pattern phase 5.
        mPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 5));
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int drag_flag = 0;
        // Only positions fixSize + 1 through selectedSize can start a drag. Locked channels, the
        // header, the tab row and the tab channels all return 0 flags.
        if (viewHolder.getLayoutPosition() >= mAdapter.getFixSize() + 1
                && viewHolder.getLayoutPosition() <= mAdapter.getSelectedSize()) {
            int swipeFlag = 0;
            //非固定频道可以拖拽
            drag_flag = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            return makeMovementFlags(drag_flag, swipeFlag);
        }
        return 0;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int fromPosition = source.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        // Targets outside the unlocked selected range are refused, so a dragged channel never
        // crosses the tab row or lands among the locked ones. Accepted moves reorder mList
        // immediately through itemMove.
        if (toPosition >= mAdapter.getFixSize() + 1 && toPosition <= mAdapter.getSelectedSize()) {
            mAdapter.itemMove(fromPosition, toPosition);
            return true;
        }
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDrawOver(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        // Drawn while the finger holds the item, or while it is still offset on both axes after
        // release. The rectangle reaches mPadding above the view's top.
        if ((dX != 0 && dY != 0) || isCurrentlyActive) {
            c.drawRect(viewHolder.itemView.getLeft(), viewHolder.itemView.getTop() - mPadding,
                    viewHolder.itemView.getRight(), viewHolder.itemView.getBottom(), mPaint);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // Only the start of a drag restyles the item. The idle state that follows a drag carries
        // no holder and is ignored here.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            if (viewHolder instanceof KeywordsChannelAdapter.ChannelHolder) {
                KeywordsChannelAdapter.ChannelHolder
                        itemViewHolder = (KeywordsChannelAdapter.ChannelHolder) viewHolder;
                itemViewHolder.name.setBackgroundColor(Color.WHITE);
                itemViewHolder.delete.setVisibility(View.GONE);
                itemViewHolder.name.setElevation(5);
            } else {
                ChannelAdapter.ChannelHolder itemViewHolder = (ChannelAdapter.ChannelHolder) viewHolder;
                itemViewHolder.name.setBackgroundColor(Color.WHITE);
                itemViewHolder.delete.setVisibility(View.GONE);
                itemViewHolder.name.setElevation(5);
            }
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Runs after the drag ends, and shows delete again on every holder that was dragged.
        if (viewHolder instanceof KeywordsChannelAdapter.ChannelHolder) {
            KeywordsChannelAdapter.ChannelHolder itemViewHolder = (KeywordsChannelAdapter.ChannelHolder) viewHolder;
            itemViewHolder.name.setBackgroundColor(Color.WHITE);
            itemViewHolder.name.setElevation(0);
            itemViewHolder.delete.setVisibility(View.VISIBLE);
        } else {
            ChannelAdapter.ChannelHolder itemViewHolder = (ChannelAdapter.ChannelHolder) viewHolder;
            itemViewHolder.name.setBackgroundColor(Color.WHITE);
            itemViewHolder.name.setElevation(0);
            itemViewHolder.delete.setVisibility(View.VISIBLE);
        }
    }

}
