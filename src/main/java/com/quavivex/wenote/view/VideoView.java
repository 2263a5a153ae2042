/*
 * Binds a Video into a list item that shows its thumbnail image, name and description. Glide
 * fetches the image as a bitmap, and it is applied only when onResourceReady runs.
 */
package com.quavivex.wenote.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elranex.library.base.BaseModel;
import com.elranex.library.base.BaseView;
import com.quavivex.wenote.R;
import com.quavivex.wenote.model.Video;

public class VideoView extends BaseView<Video> implements View.OnClickListener {

    private static final String TAG = VideoView.class.getSimpleName();

    private ImageView mIvVideoAvatar;
    private TextView mTvVideoTitle;
    private TextView mTvVideoName;

    public VideoView(Activity activity, ViewGroup parent) {
        super(activity, R.layout.video_list_item, parent);
    }

    @Override
    public View createView() {

        // These are the same view ids that the university item uses for its avatar, name and
        // title.
        mIvVideoAvatar = findView(R.id.iv_consultant_item_avatar);
        mTvVideoName = findView(R.id.tv_consultant_item_name);
        mTvVideoTitle = findView(R.id.tv_consultant_item_title);

        return super.createView();
    }

    @Override
    public void bindView(Video video) {
        // A null video is replaced by an empty Video before binding.
        if (video == null) video = new Video();
        super.bindView(video);

        //加载头像
        Glide.with(context).asBitmap().load(data.getThumbnail().getUrl()).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                mIvVideoAvatar.setImageBitmap(bitmap);
            }
        });

        mTvVideoName.setText(data.getName());
        // The description fills the view held as the title.
        mTvVideoTitle.setText(data.getDescription());
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored unless BaseModel.isCorrect accepts data.
        if (!BaseModel.isCorrect(data)) return;

        int id = v.getId();

    }

}
