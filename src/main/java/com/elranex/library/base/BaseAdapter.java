/*
 * Builds each row through getView: a recycled row carries its BaseView in the view's tag, and a
 * new row gets one from createView with its data-changed listener wired to notifyDataSetChanged.
 * Each time a row is shown, isSelected(position) is stored in the BaseView before bindView hands
 * it the item, so bindView can read it.
 */
package com.elranex.library.base;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView adapter whose rows are BaseViews: createView makes a row, bindView shows the item
 * at a position in it, marked selected as isSelected says.
 */
public abstract class BaseAdapter<T, BV extends BaseView<T>> extends android.widget.BaseAdapter {

    protected final Activity context;
    protected List<T> list;

    public BaseAdapter(Activity context) {
        this.context = context;
    }

    public List<T> getList() {
        return list;
    }

    /**
     * Shows a copy of list, or nothing for null.
     */
    public void refresh(List<T> list) {
        // Copying means later changes to the caller's list don't reach the rows until the next
        // refresh.
        this.list = list == null ? null : new ArrayList<T>(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return getItemCount();
    }

    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        // With a null list getCount is 0, so the list asks for no item.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BV bv = convertView == null ? null : (BV) convertView.getTag();
        if (bv == null) {
            bv = createView(getItemViewType(position), parent);
            convertView = bv.createView();
            convertView.setTag(bv);
            // Set once per new row: a row that changes its own item redraws the whole list.
            bv.onDataChangedListener = new BaseView.OnDataChangedListener() {
                @Override
                public void onDataChanged() {
                    notifyDataSetChanged();
                }
            };
        }
        // Set before bindView so the row can draw itself selected or not.
        bv.selected = isSelected(position);
        bindView(position, bv);
        return convertView;
    }

    public abstract BV createView(int viewType, ViewGroup parent);

    public void bindView(int position, BV view) {
        view.bindView(getItem(position));
    }

    public boolean isSelected(int position) {
        return false;
    }
}
