/*
 * RecyclerView holder form of the product row. Views are looked up once in the constructor, and
 * setData fills in the title, subtitle, price and a rounded Glide thumbnail. The last Glide target
 * is kept so that a recycled holder cancels its unfinished load before starting the next one.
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
import com.quavivex.wenote.model.Product;

public class ProductViewHolder extends BaseViewHolder<Product> {

    private static final String TAG = "ProductViewHolder";

    private ImageView mIvProductViewThumbnail;
    private TextView mTvProductViewTitle;
    private TextView mTvProductViewSubtitle;
    private TextView mTvProductViewPrice;
    /**
     * Null until the first setData; afterwards it holds the target of the most recent thumbnail
     * request.
     */
    private SimpleTarget<Bitmap> mThumbnailTarget;
    public ProductViewHolder(ViewGroup parent) {
        super(parent, R.layout.product_list_item);
        mIvProductViewThumbnail = (ImageView) $(R.id.iv_product_view_thumbnail);
        mTvProductViewTitle = (TextView) $(R.id.tv_product_view_title);
        mTvProductViewSubtitle = (TextView) $(R.id.tv_product_view_subtitle);
        mTvProductViewPrice = (TextView) $(R.id.tv_product_view_price);
    }

    @Override
    public void setData(Product data) {
        super.setData(data);
        // Without this, an earlier product's image could finish after a rebind and replace the
        // current one.
        if (mThumbnailTarget != null) {
            Glide.with(getContext()).clear(mThumbnailTarget);
        }
        // setData dereferences data and its thumbnail directly, with no empty-object substitute,
        // so both must be non-null.
        mThumbnailTarget = Glide.with(getContext()).asBitmap().load(data.getThumbnail().getUrl()).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {

                mIvProductViewThumbnail.setImageBitmap(CommonUtil.toRoundCorner(bitmap,35));
            }
        });
        mTvProductViewTitle.setText(data.getTitle());
        mTvProductViewSubtitle.setText(data.getSubtitle());
        // The same formatting as the price elsewhere: a yuan sign, a space, then the raw value.
        mTvProductViewPrice.setText("￥ "+data.getPrice());

    }

}
