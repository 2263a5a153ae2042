package com.elranex.library.base;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * One row of a list: inflates its layout when made, finds its child views in createView and
 * shows an item in bindView. BaseAdapter makes and binds them.
 */
public abstract class BaseView<T> {

    public static final int VISIBLE = View.VISIBLE;
    public static final int INVISIBLE = View.INVISIBLE;
    public static final int GONE = View.GONE;

    /**
     * Told when the view has changed its item itself.
     */
    public interface OnDataChangedListener {
        void onDataChanged();
    }

    protected final Activity context;
    /**
     * The root of the row's layout.
     */
    protected final View itemView;
    /**
     * The item last bound.
     */
    public T data;
    /**
     * Whether the adapter marks this row selected; set before each bindView.
     */
    protected boolean selected;
    protected OnDataChangedListener onDataChangedListener;

    public BaseView(Activity context, int layoutResId, ViewGroup parent) {
        this.context = context;
        itemView = context.getLayoutInflater().inflate(layoutResId, parent, false);
    }

    /**
     * Subclasses find their child views here and return super.createView().
     * @return the row's root view
     */
    public View createView() {
        return itemView;
    }

    public void bindView(T data) {
        this.data = data;
    }

    public <V extends View> V findView(int id) {
        return (V) itemView.findViewById(id);
    }

    public <V extends View> V findView(int id, View.OnClickListener listener) {
        V v = findView(id);
        v.setOnClickListener(listener);
        return v;
    }

    public <V extends View> V findViewById(int id) {
        return findView(id);
    }

    public int getColor(int colorResId) {
        return context.getColor(colorResId);
    }

    public void toActivity(Intent intent) {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).toActivity(intent);
        } else {
            context.startActivity(intent);
        }
    }

    public void showShortToast(String text) {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showShortToast(text);
        } else {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }
}
