/*
 * Sets a ListView's height to the total height of its rows plus dividers, so that every row shows
 * without the list scrolling on its own.
 */
package com.quavivex.wenote.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class UIHelper {

    /**
     * 动态调整ListView高度
     *
     * @param listview
     */
    public static void setListViewHeightBasedOnChildren(ListView listview) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listview.getAdapter();
        if (listAdapter == null) {
            return;
        }

        // 计算所有列表项高度
        int height = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Passing no convertView asks the adapter for a new row each time. measure(0,0) uses
            // UNSPECIFIED for both dimensions, so each row gets its natural height whatever the
            // list width.
            View listItem = listAdapter.getView(i, null, listview);
            // 手动计算出子组件的宽高
            listItem.measure(0, 0);
            // 统计所有子组件总高度
            height += listItem.getMeasuredHeight();
        }

        // 计算分割线高度
        height += listview.getDividerHeight() * (listAdapter.getCount() - 1);

        // Example: three 100 px rows with 2 px dividers give 300 + 2*2 = 304.
        ViewGroup.LayoutParams params = listview.getLayoutParams();
        params.height = height;
        listview.setLayoutParams(params);
    }
}
