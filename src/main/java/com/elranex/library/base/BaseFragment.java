/*
 * The host activity is kept in onAttach, and the inflater and container in onCreateView, which
 * setContentView then uses to build view; findView looks only inside view. Starting screens,
 * toasts and threads are handed to the host BaseActivity and are skipped while context is null.
 * The calls must go onAttach, onCreateView, setContentView, then findView.
 */
package com.elranex.library.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The base of the app's fragments, with the helpers of BaseActivity, which hosts them.
 * A subclass's onCreateView calls super.onCreateView, then setContentView, and returns view.
 */
public abstract class BaseFragment extends Fragment {

    protected final String TAG = getClass().getSimpleName();

    /**
     * The activity the fragment is in.
     */
    protected BaseActivity context;
    /**
     * The root of the layout given to setContentView.
     */
    protected View view;
    private LayoutInflater inflater;
    private ViewGroup container;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host extends BaseActivity.
        this.context = (BaseActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        // Kept for setContentView, which needs both, so it only works once super.onCreateView has
        // run.
        this.container = container;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Inflates the layout into view.
     */
    public void setContentView(int layoutResID) {
        // attachToRoot is false because the fragment manager adds the view returned from
        // onCreateView to container itself.
        view = inflater.inflate(layoutResID, container, false);
    }

    public abstract void initView();

    public abstract void initData();

    public abstract void initEvent();

    public <V extends View> V findView(int id) {
        // Before setContentView, view is null and this throws NullPointerException.
        return (V) view.findViewById(id);
    }

    public <V extends View> V findView(int id, View.OnClickListener listener) {
        V v = findView(id);
        v.setOnClickListener(listener);
        return v;
    }

    public <V extends View> V findViewById(int id) {
        return findView(id);
    }

    public <V extends View> V findViewById(int id, View.OnClickListener listener) {
        return findView(id, listener);
    }

    public void toActivity(Intent intent) {
        toActivity(intent, -1, true);
    }

    /**
     * Starts intent, for a result to this fragment when requestCode is not negative.
     */
    public void toActivity(final Intent intent, final int requestCode, final boolean showAnimation) {
        // Through the host's runUiThread, so nothing starts once the host is destroyed.
        runUiThread(new Runnable() {
            @Override
            public void run() {
                if (intent == null) {
                    return;
                }
                if (requestCode < 0) {
                    startActivity(intent);
                } else {
                    // The fragment's own call sends the result to this fragment's onActivityResult
                    // rather than only to the host's.
                    startActivityForResult(intent, requestCode);
                }
                if (showAnimation) {
                    // The transition comes from the host's enterAnim and exitAnim, so the fragment
                    // can't set its own.
                    context.overridePendingTransition(context.enterAnim, context.exitAnim);
                }
            }
        });
    }

    public void showShortToast(String text) {
        // context is null before onAttach, and then the toast is dropped.
        if (context != null) {
            context.showShortToast(text);
        }
    }

    public void runThread(String name, Runnable runnable) {
        if (context != null) {
            context.runThread(name, runnable);
        }
    }

    public void runUiThread(Runnable runnable) {
        if (context != null) {
            context.runUiThread(runnable);
        }
    }
}
