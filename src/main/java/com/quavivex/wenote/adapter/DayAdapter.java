/*
 * Feeds a list of DayBean entries into an AdapterView, showing each day's number as a centered,
 * bold, black TextView. Recycled views are reused as they are.
 */
package com.quavivex.wenote.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavivex.wenote.bean.DayBean;

import java.util.List;

public class DayAdapter extends BaseAdapter {

    private List<DayBean> list;
    private Context context;

    public DayAdapter(List<DayBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public DayBean getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TextView te;
        // Padding is only applied when a new TextView is created; a recycled view already has it.
        if (view == null) {
            te = new TextView(context);
            te.setPadding(5, 5, 5, 5);
        } else {
            te = (TextView) view;
        }
        // The empty string turns the day value into text for setText.
        te.setText(getItem(i).getDay() + "");
        te.setGravity(Gravity.CENTER);
        te.setTextColor(Color.BLACK);
        te.setTypeface(Typeface.DEFAULT_BOLD);
        return te;
    }
}
