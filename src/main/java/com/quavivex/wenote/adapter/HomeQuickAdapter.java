/*
 * Binds University items into list rows: the name, brief and content text, a cover image taken
 * from the first entry of the item's images and an avatar from its thumbnail, both loaded with
 * Glide. Tapping the rc_layout view starts UniversityActivity for that item's id through the
 * activity given to the constructor.
 */
package com.quavivex.wenote.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elranex.library.base.BaseActivity;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.v1.UniversityActivity;
import com.quavivex.wenote.model.University;

public class HomeQuickAdapter extends BaseQuickAdapter<University, BaseViewHolder> {
    private static final String TAG = "HomeQuickAdapter";
    private BaseActivity mActivity;

    public HomeQuickAdapter(BaseActivity activity) {
        super(R.layout.university_list_item);
        mActivity = activity;
    }

    @Override
    protected void convert(BaseViewHolder holder, University item) {
        // Each setText returns the holder, so the three text fields are set in one chain.
        holder.setText(R.id.tv_consultant_item_name, item.getName())
                .setText(R.id.tv_consultant_item_title, item.getBrief())
                .setText(R.id.tv_consultant_item_brief, item.getContent());
        // Each image loads on its own. If its data is missing, the view is cleared so a recycled
        // row does not keep the previous item's image.
        try {
            // The catch also covers an empty image list, because get(0) throws there just as a
            // null list or null entry does.
            Glide.with(mContext).load(item.getImages().get(0).getUrl())
                    .into((ImageView)holder.getView(R.id.iv_university_item_image));
        }catch (Exception e){
            Glide.with(mContext).load((String) null)
                    .into((ImageView)holder.getView(R.id.iv_university_item_image));
        }
        try {
            Glide.with(mContext).load(item.getThumbnail().getUrl())
                    .into((ImageView)holder.getView(R.id.iv_consultant_item_avatar));
        }catch (Exception e){
            Glide.with(mContext).load((String) null)
                    .into((ImageView)holder.getView(R.id.iv_consultant_item_avatar));
        }

        // The listener is replaced on each bind, so a recycled row always opens the university it
        // currently shows.
        holder.getView(R.id.rc_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.toActivity(UniversityActivity.createIntent(mActivity, item.getId()));
            }
        });
    }
}
