package com.quavivex.wenote.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.elranex.library.base.BaseView;

/**
 * A layout element that hosts a BaseView, so an item view can be placed in an XML layout.
 * It must be inflated in an Activity. Subclasses override init, call super, and hand their view to
 * createView.
 */
public class BaseViewLayout<T> extends FrameLayout {

    public BaseViewLayout(Context context) {
        super(context);
        init((Activity) context);
    }

    public BaseViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init((Activity) context);
    }

    public BaseViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init((Activity) context);
    }

    /**
     * Called once from each constructor; a subclass creates its view here. Nothing is hosted
     * until it calls createView.
     */
    protected void init(Activity activity) {
    }

    /**
     * Creates bv's view and puts it in this layout in place of any view hosted before.
     */
    protected void createView(BaseView<T> bv) {
        removeAllViews();
        addView(bv.createView());
    }
}
