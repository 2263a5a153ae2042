/*
 * Binds a news row into a layout whose ids are named for consultant items. It shows the image1
 * picture through Glide, the title, and an issuer line with the issue date. A null item is
 * replaced with an empty News before binding. Clicks are ignored when BaseModel.isCorrect rejects
 * the data.
 */
package com.quavivex.wenote.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elranex.library.base.BaseModel;
import com.elranex.library.base.BaseView;
import com.quavivex.wenote.R;
import com.quavivex.wenote.model.News;
import com.quavivex.wenote.util.AppUtil;

import java.util.Date;

/**
 * 通知界面
 * 采用公用的列表布局 news_list_item
 */
public class NewsView extends BaseView<News> implements View.OnClickListener {
    private final static String TAG = "NewsView";

    public ImageView mIvNewsAvatar;
    public TextView mTvNewsName;
    public TextView mTvNewsIssue;
    public TextView mTvNewsBrief;
    public TextView mTvNewsPrice;
    public TextView mTvNewsCompletedNumber;

    public NewsView(Activity activity, ViewGroup parent) {
        super(activity, R.layout.news_list_item, parent);
    }

    @Override
    public View createView() {

        // Lookups run before super.createView, so bindView can rely on every field.
        mIvNewsAvatar = (ImageView) findView(R.id.iv_consultant_item_avatar);
        mTvNewsName = (TextView) findView(R.id.tv_consultant_item_name);
        mTvNewsIssue = (TextView) findView(R.id.tv_consultant_item_title);
        mTvNewsBrief = (TextView) findView(R.id.tv_consultant_item_brief);
        mTvNewsPrice = (TextView) findView(R.id.tv_consultant_item_price);
        mTvNewsCompletedNumber = (TextView) findView(R.id.tv_consultant_item_completed_number);
        return super.createView();
    }

    @Override
    public void bindView(News news) {
        super.bindView(news == null ? new News() : news);

        // With no image, any Glide request on the view is cleared and the drawable is blanked. A
        // recycled row then shows neither an old picture nor one that arrives late.
        if (data.getImage1() == null) {
            Glide.with(context).clear(mIvNewsAvatar);
            mIvNewsAvatar.setImageDrawable(null);
        } else {
            Glide.with(context).asBitmap().load(data.getImage1().getUrl()).into(mIvNewsAvatar);
        }
        mTvNewsName.setText(data.getTitle());
        // The raw issue date string is shown first. It is replaced below with the "yyyy-MM-dd
        // HH:mm" form only when AppUtil.parseDate succeeds.
        mTvNewsIssue.setText(data.getIssuer() + " " + data.getIssue_date());


        Date date = AppUtil.parseDate(data.getIssue_date());
        if(date != null) {
            mTvNewsIssue.setText(data.getIssuer() + " " + AppUtil.parseDateStr(date, "yyyy-MM-dd HH:mm"));
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored for data that BaseModel.isCorrect rejects.
        if (!BaseModel.isCorrect(data)) {
            return;
        }
        switch(v.getId()) {

        }
    }


}
