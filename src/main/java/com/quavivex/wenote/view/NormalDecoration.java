/*
 * Draws a solid-colour band of fixed height below each visible RecyclerView item. getItemOffsets
 * reserves mHeight pixels under every item, and onDraw paints a rectangle into that reserved gap.
 * Both methods use the same mHeight, so the band exactly fills the space the layout leaves.
 */
package com.quavivex.wenote.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 这是用于RecyclerView的装饰,
 * 通过使用ItemDecoration,我们提供了一种在每一项之间画分割线的方式.
 */

public class NormalDecoration extends RecyclerView.ItemDecoration{
    private Paint mPaint;
    /**
     * Divider thickness in pixels. Zero leaves no gap and draws empty rectangles.
     */
    private int mHeight;

    public NormalDecoration(int color, int height) {
        this.mHeight = height;
        mPaint = new Paint();
        mPaint.setColor(color);
        mPaint.setAntiAlias(true);      // 设置是否使用抗锯齿功能
    }

    /**
     * 这里我们通过使用Canvas画笔进行“画制”.
     * 在每一项的下方绘制分割线.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        int childCount = parent.getChildCount(); //每一个child就是RecyclerView中的每一项
        Rect rect = new Rect();
        // Left and right are fixed for every row, so they are set once outside the loop. Only top
        // and bottom change per child.
        rect.left = parent.getPaddingLeft();    // 获取RecyclerView的可用区域
        rect.right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < childCount; i++) {
            // Only attached children are visited, so only on-screen rows get a divider.
            rect.top = parent.getChildAt(i).getBottom();
            rect.bottom = rect.top + mHeight;       // 设置绘制的矩形起始位置
            c.drawRect(rect, mPaint);               // 绘制矩形
        }
    }

    /**
     * outRect是每一项的偏移量.
     * 这里在每一项的底部留出分割线的高度.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Adds to whatever super set rather than overwriting it. For example, height 2 puts 2 px
        // below every item.
        outRect.bottom += mHeight;
    }
}
