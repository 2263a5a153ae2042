/*
 * Image loader for the viewer library that fetches any Glide-loadable source as a Bitmap into the
 * given ImageView. It reports loading, failure and success through the library callback. The
 * custom target sets the bitmap itself, so the image is displayed and the success callback fires
 * together when Glide finishes.
 */
package com.quavivex.wenote.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

import indi.liyi.viewer.ImageLoader;

public class PhotoLoader extends ImageLoader {
    @Override
    public void displayImage(Object resource, final ImageView imageView, final LoadCallback callback) {
        // Reported with progress 0 before the request starts; no later progress values are sent.
        callback.onLoading(0);
        // Glide.with(imageView) ties the request to the view's lifecycle, and the target receives
        // the decoded Bitmap rather than letting Glide set a drawable on the view.
        Glide.with(imageView).asBitmap().load(resource).into(new CustomViewTarget<ImageView, Bitmap>(imageView) {

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                if (callback != null) {
                    callback.onLoadFailed(errorDrawable);
                }
            }

            @Override
            protected void onResourceCleared(@Nullable Drawable placeholder) {

            }

            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                imageView.setImageBitmap(resource);
                if (callback != null) {
                    callback.onLoadSucceed(resource);
                }
            }
        });
    }
}
