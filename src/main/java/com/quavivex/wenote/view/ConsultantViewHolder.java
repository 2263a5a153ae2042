/*
 * A recycler holder for the consultant list item layout. The constructor looks up its views once,
 * and each setData fills them from a Consultant and starts a Glide avatar load. Results from older
 * loads are dropped by an identity check against mAvatarTarget.
 */
package com.quavivex.wenote.view;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.elranex.library.util.CommonUtil;
import com.quavivex.wenote.R;
import com.quavivex.wenote.model.Consultant;

public class ConsultantViewHolder extends BaseViewHolder<Consultant> {
    private static final String TAG = "ProductViewHolder";

    private ImageView mIvConsultantAvatar;
    private TextView mTvConsultantName, mTvConsultantTitle, mTvConsultantBrief, mTvConsultantPrice,
            mTvConsultantCompletedNumber;
    /**
     * Holds the target of the latest load; callbacks compare themselves against it.
     */
    private SimpleTarget<Bitmap> mAvatarTarget;

    public ConsultantViewHolder(ViewGroup parent) {
        super(parent, R.layout.consultant_list_item);

        mIvConsultantAvatar = $(R.id.iv_consultant_item_avatar);
        mTvConsultantName = $(R.id.tv_consultant_item_name);
        mTvConsultantTitle = $(R.id.tv_consultant_item_title);
        mTvConsultantBrief = $(R.id.tv_consultant_item_brief);
        mTvConsultantPrice = $(R.id.tv_consultant_item_price);
        mTvConsultantCompletedNumber = $(R.id.tv_consultant_item_completed_number);
    }

    @Override
    public void setData(Consultant data) {
        super.setData(data);

        // The assignment runs as the argument is evaluated, before into is called, so
        // mAvatarTarget already refers to the new target when any callback fires.
        Glide.with(getContext()).asBitmap().load(data.getAvatar().getUrl()).into(mAvatarTarget = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // A target replaced by a later setData drops its bitmap, so a recycled holder
                // never shows an earlier consultant's avatar.
                if (mAvatarTarget != this) {
                    return;
                }
                mIvConsultantAvatar.setImageBitmap(CommonUtil.toRoundCorner(resource, 35));
            }
        });
        mTvConsultantName.setText(data.getName());
        mTvConsultantTitle.setText(data.getTitle());
        mTvConsultantBrief.setText(data.getBrief());
        mTvConsultantPrice.setText("￥ " + data.getService_price());
        // With a completed number of 12, this reads "  |  30 天服务 12 人".
        mTvConsultantCompletedNumber.setText("  |  30 天服务 " + data.getCompleted_number() + " 人");
    }
}
