/*
 * Stand-in for the image viewer indi.liyi.viewer (image-viewer 3.x), which no registry here serves;
 * written from its callers in this app.
 */
package indi.liyi.viewer;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Loads one image into a page of an {@link ImageViewer} and reports how it goes.
 */
public abstract class ImageLoader {

    public abstract void displayImage(Object src, ImageView imageView, LoadCallback callback);

    public interface LoadCallback {
        void onLoading(float progress);

        void onLoadSucceed(Bitmap bitmap);

        void onLoadFailed(Drawable error);
    }
}
