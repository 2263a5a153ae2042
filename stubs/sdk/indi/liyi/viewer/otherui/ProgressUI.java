/*
 * Stand-in for the image viewer indi.liyi.viewer (image-viewer 3.x), which no registry here serves;
 * written from its callers in this app.
 */
package indi.liyi.viewer.otherui;

import android.content.Context;
import android.view.View;

/**
 * The view an {@link indi.liyi.viewer.ImageViewer} shows over the current page while its image
 * loads: shown by {@link #start()}, hidden by {@link #stop()}.
 */
public abstract class ProgressUI {
    private View mProgressView;

    public abstract View createView(Context context);

    public abstract void handleProgress(float progress);

    /**
     * Creates the progress view; the viewer calls this once and adds the view to itself.
     */
    public final View init(Context context) {
        mProgressView = createView(context);
        mProgressView.setVisibility(View.GONE);
        return mProgressView;
    }

    public void start() {
        mProgressView.setVisibility(View.VISIBLE);
    }

    public void stop() {
        mProgressView.setVisibility(View.GONE);
    }

    public View getProgressView() {
        return mProgressView;
    }
}
