/*
 * Feeds a grid of hour slots to an AdapterView as bare ImageViews, reading the list in a
 * transposed order. Each cell's image comes from the slot's status, and certain hours get a white
 * background. Clicking a free slot (status 0) marks it selected, passes it to
 * ConsultantActivity.setOrderText and restores the image of the previously selected cell. The
 * selection is carried across getView calls in three fields: the last selected view, its bean and
 * its position.
 */
package com.quavivex.wenote.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.ConsultantActivity;
import com.quavivex.wenote.bean.HourBean;

import java.util.List;

public class HourAdapter extends BaseAdapter {

    private List<HourBean> list;
    private ConsultantActivity mActivity;

    public HourAdapter(List<HourBean> list, Activity mActivity) {
        super();
        this.list = list;
        // The cast throws ClassCastException unless the caller passes a ConsultantActivity.
        this.mActivity = (ConsultantActivity) mActivity;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public HourBean getItem(int position) {
        // Position p reads entry p/5 + (p%5)*5, so positions 0 to 4 read entries 0, 5, 10, 15 and
        // 20, and position 5 reads entry 1. The mapping is one-to-one only for a list of exactly
        // 25 entries.
        int index = position / 5 + (position % 5) * 5;
        return list.get(index);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports the same id, 0.
        return 0;
    }

    /**
     * The selection state is shared by all cells, and mLastSltImageView may be a recycled view
     * that now shows a different slot.
     */
    ImageView mLastSltImageView;
    HourBean mLastSltHourBean;
    /**
     * Position of the selected slot, used to redraw the old cell from its own bean when another
     * slot is chosen.
     */
    int mLastPoition;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView iv;
        if (convertView == null) {
            iv = new ImageView(mActivity);
        } else {
            iv = (ImageView) convertView;// 如果不为空就利用隐藏的View;
        }
        HourBean hourBean = getItem(position);

        // Slots at hours 9, 14 and 16 get a white background, and all others are transparent.
        if (hourBean.getHour() == 9 || hourBean.getHour() == 14 || hourBean.getHour() == 16) {
            iv.setBackgroundColor(Color.WHITE);
        } else {
            iv.setBackgroundColor(Color.TRANSPARENT);
        }

        // The status image is set first and then replaced by the selected image if this slot is
        // the current selection.
        setItemImage(iv, hourBean);
        if (isSameTime(hourBean, mLastSltHourBean)) {
            iv.setImageResource(R.drawable.calendar_selected);
            mLastSltImageView = iv;
        } else if (iv == mLastSltImageView) {
            mLastSltImageView = null;
        }

        final ImageView imageView = iv;
        iv.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Only free slots respond, and clicking the slot that is already selected does
                // nothing.
                if (hourBean.getStatus() == 0) {
                    if (!isSameTime(hourBean, mLastSltHourBean)) {
                        mActivity.setOrderText(hourBean);
                        imageView.setImageResource(R.drawable.calendar_selected);
                        if (mLastSltImageView != null && imageView != mLastSltImageView) {
                            setItemImage(mLastSltImageView, getItem(mLastPoition));
                        }
                        mLastSltImageView = imageView;
                        mLastSltHourBean = hourBean;
                        mLastPoition = position;
                    }
                }
            }
        });
        return iv;
    }

    /**
     * Slots match on year, month, day and hour only. A null on either side returns false, so
     * nothing is selected before the first click.
     */
    private boolean isSameTime(HourBean b1, HourBean b2) {
        if (b1 == null || b2 == null) {
            return false;
        }
        if (b1.getYear() != b2.getYear()) {
            return false;
        }
        if (b1.getMonth() != b2.getMonth()) {
            return false;
        }
        if (b1.getDay() != b2.getDay()) {
            return false;
        }
        if (b1.getHour() != b2.getHour()) {
            return false;
        }
        return true;
    }

    /**
     * Statuses 1 and 2 share the unavailable image, and any status other than 0, 1 or 2 shows the
     * rest image.
     */
    private void setItemImage(ImageView iv, HourBean hourBean){
        if (hourBean.getStatus() == 0) {
            iv.setImageResource(R.drawable.calendar_able_select);
        } else if (hourBean.getStatus() == 1) {
            iv.setImageResource(R.drawable.calendar_unable_select);
        } else if (hourBean.getStatus() == 2) {
            iv.setImageResource(R.drawable.calendar_unable_select);
        } else {
            iv.setImageResource(R.drawable.calendar_rest);
        }
    }
}
