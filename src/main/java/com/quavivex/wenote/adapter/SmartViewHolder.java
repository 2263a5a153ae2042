/*
 * Wraps a RecyclerView row, forwards taps on the whole row to an AdapterView.OnItemClickListener,
 * and offers chained setters that fill, show or hide child views by id. The constructor gives a
 * row with no background the theme's selectable background for touch feedback. The setters skip a
 * child that is missing or of the wrong view type, and each returns the holder so calls can be
 * chained.
 */
package com.quavivex.wenote.adapter;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

public class SmartViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    private final AdapterView.OnItemClickListener mListener;
    /**
     * -1 means no position has been set through setPosition.
     */
    private int mPosition = -1;

    public SmartViewHolder(View itemView, AdapterView.OnItemClickListener listener) {
        super(itemView);
        mListener = listener;
        itemView.setOnClickListener(this);
        // Only rows without a background of their own get the theme's selectable background.
        Drawable background = itemView.getBackground();

        if (background == null) {
            TypedValue value = new TypedValue();
            Resources.Theme theme = itemView.getContext().getTheme();
            // Padding is captured first and reapplied afterwards, because setting a background
            // drawable can replace the view's padding with the drawable's.
            int paddingTop = itemView.getPaddingTop();
            int paddingBottom = itemView.getPaddingBottom();
            int paddingLeft = itemView.getPaddingLeft();
            int paddingRight = itemView.getPaddingRight();

            // If the theme does not resolve selectableItemBackground, the background stays empty.
            if (theme.resolveAttribute(android.R.attr.selectableItemBackground, value, true)) {
                itemView.setBackgroundResource(value.resourceId);
            }

            itemView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }

    }

    /**
     * Fallback position for clicks when the adapter position is unavailable.
     */
    public void setPosition(int position) {
        mPosition = position;
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            // getAdapterPosition is preferred. When it is negative, the position from setPosition
            // is used if one was set; otherwise the click is dropped. The AdapterView argument
            // passed to the listener is always null.
            int position = getAdapterPosition();

            if (position >= 0) {
                mListener.onItemClick(null, v, position, getItemId());
            } else if (mPosition > -1) {
                mListener.onItemClick(null, v, mPosition, getItemId());
            }
        }
    }

    /**
     * @param id child 的 id，为 0 时返回 itemView 本身
     * @return 返回 child 对象
     */
    private View findViewById(@IdRes int id) {
        return id == 0 ? itemView : itemView.findViewById(id);
    }

    /**
     * 填充文本框
     *
     * @param id   child id
     * @param text 文本
     * @return {@code SmartViewHolder}
     */
    public SmartViewHolder text(@IdRes int id, CharSequence text) {
        View view = findViewById(id);

        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }

        return this;
    }

    public SmartViewHolder text(@IdRes int id, @StringRes int textId) {
        View view = findViewById(id);

        if (view instanceof TextView) {
            ((TextView) view).setText(textId);
        }

        return this;
    }

    public SmartViewHolder textColorId(@IdRes int id, @ColorRes int textColorId) {
        View view = findViewById(id);

        // The colour resource is resolved through ContextCompat using the child view's own
        // context.
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(ContextCompat.getColor(view.getContext(), textColorId));
        }

        return this;
    }

    /**
     * 填充图片
     *
     * @param id    child id
     * @param resId 资源 id
     * @return {@code SmartViewHolder}
     */
    public SmartViewHolder image(@IdRes int id, @DrawableRes int resId) {
        View view = findViewById(id);

        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(resId);
        }

        return this;
    }

    public SmartViewHolder gone(@IdRes int id) {
        View view = findViewById(id);
        // gone and visible skip only a missing child and work on any view type.
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        return this;
    }

    public SmartViewHolder visible(@IdRes int id) {
        View view = findViewById(id);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        return this;
    }

}
