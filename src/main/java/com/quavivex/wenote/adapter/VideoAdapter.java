/*
 * Supplies Video rows to a list. Each row gets a new VideoView built on its parent, and the row id
 * is the video's own id, so ids follow videos rather than positions.
 */
package com.quavivex.wenote.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.elranex.library.base.BaseAdapter;
import com.quavivex.wenote.model.Video;
import com.quavivex.wenote.view.VideoView;

public class VideoAdapter extends BaseAdapter<Video, VideoView> {
    private static final String TAG = "VideoAdapter";
    public VideoAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public VideoView createView(int viewType, ViewGroup parent) {
        return new VideoView(context, parent);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }
}
