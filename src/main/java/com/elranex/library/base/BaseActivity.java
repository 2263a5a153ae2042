package com.elranex.library.base;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elranex.library.R;
import com.elranex.library.interfaces.OnBottomDragListener;
import com.elranex.library.util.Log;
import com.elranex.library.util.thread.pool.CacheThreadPool;

/**
 * The base of the app's screens: the content view with the bottom-drag gesture, starting other
 * screens, toasts, a progress dialog and work off and on the UI thread.
 * Subclasses call setContentView and then initView, initData and initEvent from onCreate.
 */
public abstract class BaseActivity extends FragmentActivity implements OnBottomDragListener {

    private static final CacheThreadPool THREAD_POOL = new CacheThreadPool();

    protected final String TAG = getClass().getSimpleName();

    /**
     * This activity, for the calls that need a context.
     */
    protected BaseActivity context;
    protected Intent intent;
    /**
     * The root of the layout given to setContentView.
     */
    protected View view;
    protected LayoutInflater inflater;
    /**
     * The title of the layout, if it has a TextView with the id tvBaseTitle.
     */
    protected TextView tvBaseTitle;

    /**
     * The transition of toActivity: the started screen comes in with enterAnim and this one goes
     * with exitAnim.
     */
    protected int enterAnim = android.R.anim.fade_in;
    protected int exitAnim = android.R.anim.fade_out;

    private boolean isAlive;
    private ProgressDialog progressDialog;
    private OnBottomDragListener onBottomDragListener;
    private GestureDetector gestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        isAlive = true;
        intent = getIntent();
        inflater = getLayoutInflater();
    }

    /**
     * Sets the content view and reports horizontal drags across the bottom of the screen to
     * listener.
     */
    public void setContentView(int layoutResID, OnBottomDragListener listener) {
        setContentView(layoutResID);
        view = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        tvBaseTitle = findView(R.id.tvBaseTitle);

        onBottomDragListener = listener;
        gestureDetector = listener == null ? null
                : new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return onBottomFling(e1, e2);
            }
        });
    }

    /**
     * A fling counts as a bottom drag when it starts in the lowest third of the screen and goes
     * mostly sideways, over at least a fifth of the screen's width.
     */
    private boolean onBottomFling(MotionEvent e1, MotionEvent e2) {
        if (e1 == null || e2 == null || onBottomDragListener == null) {
            return false;
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float dx = e2.getRawX() - e1.getRawX();
        float dy = e2.getRawY() - e1.getRawY();
        if (e1.getRawY() < metrics.heightPixels * 2 / 3f
                || Math.abs(dx) < metrics.widthPixels / 5f || Math.abs(dx) < 2 * Math.abs(dy)) {
            return false;
        }
        onBottomDragListener.onDragBottom(dx < 0);
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Does nothing; screens that react to the bottom drag override it.
     */
    @Override
    public void onDragBottom(boolean rightToLeft) {
    }

    public abstract void initView();

    public abstract void initData();

    public abstract void initEvent();

    public <V extends View> V findView(int id) {
        return (V) findViewById(id);
    }

    public <V extends View> V findView(int id, View.OnClickListener listener) {
        V v = findView(id);
        v.setOnClickListener(listener);
        return v;
    }

    public <V extends View> V findViewById(int id, View.OnClickListener listener) {
        return findView(id, listener);
    }

    /**
     * The back button of a title bar (android:onClick="onForwardClick") closes the screen.
     */
    public void onForwardClick(View v) {
        finish();
    }

    public void toActivity(Intent intent) {
        toActivity(intent, -1);
    }

    public void toActivity(Intent intent, boolean showAnimation) {
        toActivity(intent, -1, showAnimation);
    }

    public void toActivity(Intent intent, int requestCode) {
        toActivity(intent, requestCode, true);
    }

    /**
     * Starts intent, for a result when requestCode is not negative.
     */
    public void toActivity(final Intent intent, final int requestCode, final boolean showAnimation) {
        runUiThread(new Runnable() {
            @Override
            public void run() {
                if (intent == null) {
                    Log.w(TAG, "toActivity  intent == null >> return;");
                    return;
                }
                if (requestCode < 0) {
                    startActivity(intent);
                } else {
                    startActivityForResult(intent, requestCode);
                }
                if (showAnimation) {
                    overridePendingTransition(enterAnim, exitAnim);
                }
            }
        });
    }

    public void showShortToast(String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    public void showLongToast(String text) {
        showToast(text, Toast.LENGTH_LONG);
    }

    private void showToast(final String text, final int duration) {
        runUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        });
    }

    public void showProgressDialog(int stringResId) {
        showProgressDialog(getString(stringResId));
    }

    public void showProgressDialog(String message) {
        showProgressDialog(null, message, null);
    }

    /**
     * Shows the progress dialog, or changes the one shown.
     * @param title null for none
     * @param cancelListener called when the user cancels the dialog, may be null
     */
    public void showProgressDialog(final String title, final String message,
                                   final DialogInterface.OnCancelListener cancelListener) {
        runUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setCanceledOnTouchOutside(false);
                }
                progressDialog.setTitle(TextUtils.isEmpty(title) ? null : title);
                progressDialog.setMessage(message);
                progressDialog.setOnCancelListener(cancelListener);
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        });
    }

    public void dismissProgressDialog() {
        runUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Shows message and closes the screen at once. Callers use it in onCreate, before the screen
     * is set up, so the subclass's own finish is skipped.
     */
    public void finishWithError(String message) {
        showShortToast(message);
        setResult(RESULT_CANCELED);
        super.finish();
    }

    /**
     * False once the screen is destroyed.
     */
    public boolean isAlive() {
        return isAlive && context != null;
    }

    /**
     * Runs runnable on a worker thread; skipped once the screen is destroyed.
     */
    public void runThread(String name, Runnable runnable) {
        if (!isAlive()) {
            Log.w(TAG, "runThread  isAlive() == false >> return; name = " + name);
            return;
        }
        THREAD_POOL.execute(runnable);
    }

    /**
     * Runs runnable on the UI thread, at once when called there; skipped once the screen is
     * destroyed.
     */
    public void runUiThread(Runnable runnable) {
        if (!isAlive()) {
            Log.w(TAG, "runUiThread  isAlive() == false >> return;");
            return;
        }
        runOnUiThread(runnable);
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        isAlive = false;
        super.onDestroy();
    }
}
