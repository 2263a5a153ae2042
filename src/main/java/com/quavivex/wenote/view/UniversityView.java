/*
 * Binds a University into a list item that shows a poster, a thumbnail, a name and two text
 * blocks. Glide fetches both images as bitmaps, and they are set on their ImageViews only from
 * onResourceReady, so they appear after bindView has returned. The text fields are set directly.
 * The brief goes to the title view and the content goes to the brief view.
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
import com.quavivex.wenote.model.HttpFile;
import com.quavivex.wenote.model.University;

import java.util.List;

public class UniversityView extends BaseView<University> implements View.OnClickListener {

    private static final String TAG = UniversityView.class.getSimpleName();

    private ImageView mIvUniversityImage;
    private ImageView mIvUniversityAvatar;
    private TextView mTvUniversityName;
    private TextView mTvUniversityTitle;
    private TextView mTvUniversityBrief;
    private TextView mTvUniversityPrice;
    private TextView mTvUniversityCompletedNumber;

    public UniversityView(Activity activity, ViewGroup parent) {
        super(activity, R.layout.university_list_item, parent);
    }

    @Override
    public View createView() {
        mIvUniversityImage = (ImageView) findView(R.id.iv_university_item_image);
        mIvUniversityAvatar = (ImageView) findView(R.id.iv_consultant_item_avatar);
        mTvUniversityName = (TextView) findView(R.id.tv_consultant_item_name);
        mTvUniversityTitle = (TextView) findView(R.id.tv_consultant_item_title);
        mTvUniversityBrief = (TextView) findView(R.id.tv_consultant_item_brief);
        mTvUniversityPrice = (TextView) findView(R.id.tv_consultant_item_price);
        mTvUniversityCompletedNumber = (TextView) findView(R.id.tv_consultant_item_completed_number);
        return super.createView();
    }

    @Override
    public void bindView(University university) {
        // A null argument becomes an empty University, so the getters below run on a real object.
        if (university == null) university = new University();
        super.bindView(university);

        //加载海报
        List<HttpFile> images = ((University) data).getImages();
        // The poster is the first entry of images. A null or empty list passes a null URL to
        // Glide, and only a bitmap that is actually delivered reaches mIvUniversityImage.
        Glide.with(context).asBitmap().load(images == null || images.isEmpty() ? null : images.get(0).getUrl()).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                mIvUniversityImage.setImageBitmap(bitmap);
            }
        });

        //加载缩略图
        HttpFile thumbnail = data.getThumbnail();
        // The thumbnail follows the same pattern: a missing HttpFile gives a null URL instead of a
        // call on null.
        Glide.with(context).asBitmap().load(thumbnail == null ? null : thumbnail.getUrl()).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                mIvUniversityAvatar.setImageBitmap(bitmap);
            }
        });

        mTvUniversityName.setText(data.getName());

        // The title view shows the brief text, not a separate title field.
        mTvUniversityTitle.setText(data.getBrief());

        mTvUniversityBrief.setText(data.getContent());

    }

    @Override
    public void onClick(View v) {
        // Clicks do nothing unless BaseModel.isCorrect accepts data.
        if (!BaseModel.isCorrect(data)) return;

        int id = v.getId();

    }

}
