/*
 * Binds each Consultant into a list row: name, title, brief, price, 30-day completion count, store
 * name from the cache, and a round-cornered avatar. Tapping a row opens that consultant's detail
 * screen.
 */
package com.quavivex.wenote.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elranex.library.base.BaseActivity;
import com.elranex.library.manager.CacheManager;
import com.elranex.library.util.CommonUtil;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.ConsultantActivity;
import com.quavivex.wenote.model.Consultant;
import com.quavivex.wenote.model.Store;

import java.util.List;

public class ConsultantQuickAdapter extends BaseQuickAdapter<Consultant, BaseViewHolder> {
    private static final String TAG = "ConsultantQuickAdapter";

    private BaseActivity mActivity;

    public ConsultantQuickAdapter(BaseActivity activity) {
        super(R.layout.consultant_list_item);
        mActivity=activity;
    }

    @Override
    protected void convert(BaseViewHolder holder, final Consultant item) {
        // The last two labels are built as strings; for example, a completed number of 12 shows as
        // "  |  30 天服务 12 人".
        holder.setText(R.id.tv_consultant_item_name,item.getName())
                .setText(R.id.tv_consultant_item_title,item.getTitle())
                .setText(R.id.tv_consultant_item_brief,item.getBrief())
                .setText(R.id.tv_consultant_item_price,"￥ "+item.getService_price())
                .setText(R.id.tv_consultant_item_completed_number,"  |  30 天服务 "+item.getCompleted_number()+" 人");

        // The store label is reset to a blank first, so a recycled row with no store match does
        // not keep the previous consultant's store.
        holder.setText(R.id.tv_consultant_item_store," ");

        // Reads up to ten cached stores for the "range=0" query and matches them by gid; the loop
        // has no break, so with duplicate gids the last match wins.
        List<Store> mStories= (List<Store>) CacheManager.getInstance().getList(Store.class,"range=0",0,10);
        if(mStories!=null){
            for(Store store:mStories){
                if(item.getStore_gid().equals(store.getGid())){
                    holder.setText(R.id.tv_consultant_item_store,store.getName());
                }
            }
        }


        final ImageView iv=holder.getView(R.id.iv_consultant_item_avatar);
        // A new token is created on every bind and stored on the view, so each load can tell
        // whether the view has been rebound since it started.
        final Object avatarToken=new Object();
        iv.setTag(R.id.iv_consultant_item_avatar,avatarToken);
        Glide.with(mContext)
                .asBitmap()
                .load(item.getAvatar().getUrl())
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // Compares the tag by identity: when the view has been rebound, its token
                        // no longer matches and the stale bitmap is dropped.
                        if(iv.getTag(R.id.iv_consultant_item_avatar)==avatarToken){
                            // The bitmap is rounded with a radius of 15 before it is shown.
                            iv.setImageBitmap(CommonUtil.toRoundCorner(resource,15));
                        }
                    }
                });



        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mActivity.toActivity(ConsultantActivity.createIntent(mActivity,item.getId()));
            }
        });
    }

    private void toast(String msg){
        Toast.makeText(mContext,msg,Toast.LENGTH_LONG).show();
    }

}
