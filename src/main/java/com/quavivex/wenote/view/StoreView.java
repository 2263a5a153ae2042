/*
 * Binds a Store to a row from the store_view layout, showing its logo, name and address. It uses
 * the same steps as StoreOrderView and differs only in the layout. createView looks up the views,
 * and bindView fills them from this.data, with an empty Store replacing null. The logo is loaded
 * through Glide and rounded by CommonUtil.toRoundCorner with 24.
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
import com.quavivex.wenote.model.Store;

public class StoreView extends BaseView<Store> implements View.OnClickListener {

    private static final String TAG = "StoreView";
    public ImageView mIvStoreViewThumbnail;
    public TextView mTvStoreViewName;
    public TextView mTvStoreViewAddress;
    public ImageView ivUserViewStar;
    public TextView tvUserViewSex;
    public TextView tvUserViewNumber;

    public StoreView(Activity context, ViewGroup parent) {
        super(context, R.layout.store_view, parent);
    }

    @Override
    public View createView() {
        // Only the thumbnail lookup passes this, the class's OnClickListener, to findView.
        mIvStoreViewThumbnail = (ImageView) findView(R.id.iv_store_view_thumbnail, this);
        mTvStoreViewName = (TextView) findView(R.id.tv_store_view_name);
        mTvStoreViewAddress = (TextView) findView(R.id.tv_store_view_address);
        return super.createView();
    }

    @Override
    public void bindView(Store data) {
        // An empty Store stands in for null, so the getters below always have an object to read.
        super.bindView(data==null?new Store(): data);
        // Each bind starts a new load into a fresh target; no earlier target is kept or cleared
        // here.
        Glide.with(context).asBitmap().load(this.data.getLogo().getUrl()).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                mIvStoreViewThumbnail.setImageBitmap(CommonUtil.toRoundCorner(bitmap,24));
            }
        });
        mTvStoreViewName.setText(this.data.getName());
        mTvStoreViewAddress.setText(this.data.getAddress());
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored unless BaseModel.isCorrect accepts the bound store.
        if (!BaseModel.isCorrect(data)){
            return;
        }
        switch (v.getId()){
            default:
                break;
        }
    }
}
