/*
 * Binds a Product to a row from product_list_item. createView looks up the thumbnail, title,
 * subtitle and price views, and bindView fills them. A null product becomes an empty Product, so
 * the getters work on this.data. The thumbnail loads through Glide and is rounded by
 * CommonUtil.toRoundCorner. Its target is kept so the next bind can clear an unfinished earlier
 * load before starting its own.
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
import com.quavivex.wenote.model.Product;

public class ProductView extends BaseView<Product> implements View.OnClickListener {

    private static final String TAG = "ProductView";
    public ImageView mIvProductViewThumbnail;
    public TextView mTvProductViewTitle;
    public TextView mTvProductViewSubtitle;
    public TextView mTvProductViewPrice;
    /**
     * The target of the latest thumbnail load; it is null until the first bind.
     */
    private SimpleTarget<Bitmap> mThumbnailTarget;

    public ProductView(Activity context, ViewGroup parent) {
        super(context, R.layout.product_list_item, parent);
    }

    @Override
    public View createView() {
        // bindView writes to these fields, so createView must have run before any bind.
        mIvProductViewThumbnail = (ImageView) findView(R.id.iv_product_view_thumbnail);
        mTvProductViewTitle = (TextView) findView(R.id.tv_product_view_title);
        mTvProductViewSubtitle = (TextView) findView(R.id.tv_product_view_subtitle);
        mTvProductViewPrice = (TextView) findView(R.id.tv_product_view_price);
        return super.createView();
    }

    @Override
    public void bindView(Product data) {
        // An empty Product stands in for null, so this.data is never null below.
        super.bindView(data==null?new Product(): data);
        // Clearing first stops a slow load for the previous product from overwriting this
        // product's thumbnail.
        if (mThumbnailTarget != null) {
            Glide.with(context).clear(mThumbnailTarget);
        }
        mThumbnailTarget = Glide.with(context).asBitmap().load(this.data.getThumbnail().getUrl()).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                mIvProductViewThumbnail.setImageBitmap(CommonUtil.toRoundCorner(bitmap,35));
            }
        });
        mTvProductViewTitle.setText(this.data.getTitle());
        mTvProductViewSubtitle.setText(this.data.getSubtitle());
        // The price follows a yuan sign and a space; for example, a price of 12 shows as "￥ 12".
        mTvProductViewPrice.setText("￥ "+this.data.getPrice());

    }

    @Override
    public void onClick(View v) {
        // Clicks do nothing unless BaseModel.isCorrect accepts the bound product.
        if (!BaseModel.isCorrect(data)){
            return;
        }
        switch (v.getId()){
            default:
                break;
        }
    }
}
