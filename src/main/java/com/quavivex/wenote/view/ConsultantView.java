/*
 * Renders one consultant list item: a round-cornered avatar loaded with Glide, plus the name,
 * title, brief, a price prefixed with a yuan sign and a completed-count phrase. Each bindView
 * cancels the avatar load from the previous binding before it starts a new one.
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
import com.elranex.library.util.CommonUtil;
import com.quavivex.wenote.R;
import com.quavivex.wenote.model.Consultant;

public class ConsultantView extends BaseView<Consultant> implements View.OnClickListener {
    private static final String TAG = "ConsultantView";

    /**
     * These fields are public, so code outside this class can reach the item's views.
     */
    public ImageView mIvConsultantAvatar;
    public TextView mTvConsultantName, mTvConsultantTitle, mTvConsultantBrief, mTvConsultantPrice,
            mTvConsultantCompletedNumber;
    private SimpleTarget<Bitmap> mAvatarTarget;

    public ConsultantView(Activity context, ViewGroup root) {
        super(context, R.layout.consultant_list_item, root);
    }

    @Override
    public View createView() {
        mIvConsultantAvatar = (ImageView) findView(R.id.iv_consultant_item_avatar);
        mTvConsultantName = (TextView) findView(R.id.tv_consultant_item_name);
        mTvConsultantTitle = (TextView) findView(R.id.tv_consultant_item_title);
        mTvConsultantBrief = (TextView) findView(R.id.tv_consultant_item_brief);
        mTvConsultantPrice = (TextView) findView(R.id.tv_consultant_item_price);
        mTvConsultantCompletedNumber = (TextView) findView(R.id.tv_consultant_item_completed_number);

        return super.createView();
    }

    @Override
    public void bindView(Consultant data) {
        super.bindView((data != null) ? data : new Consultant());

        // Clearing the previous target cancels its pending load, so a late bitmap from an earlier
        // consultant cannot overwrite this row's avatar.
        if (mAvatarTarget != null) Glide.with(context).clear(mAvatarTarget);
        mAvatarTarget = Glide.with(context).asBitmap().load(this.data.getAvatar().getUrl()).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // The bitmap is passed through CommonUtil.toRoundCorner with 35 before it is set,
                // rather than being loaded straight into the ImageView.
                mIvConsultantAvatar.setImageBitmap(CommonUtil.toRoundCorner(resource, 35));
            }
        });
        mTvConsultantName.setText(this.data.getName());
        mTvConsultantTitle.setText(this.data.getTitle());
        mTvConsultantBrief.setText(this.data.getBrief());
        mTvConsultantPrice.setText("￥ " + this.data.getService_price());
        // With a completed number of 12, this reads "  |  30 天服务 12 人"; the 30 is fixed text.
        mTvConsultantCompletedNumber.setText("  |  30 天服务 " + this.data.getCompleted_number() + " 人");
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while BaseModel.isCorrect rejects the bound consultant.
        if (!BaseModel.isCorrect(data)) return;

        switch (v.getId()) {
            default :
                break;
        }
    }
}
