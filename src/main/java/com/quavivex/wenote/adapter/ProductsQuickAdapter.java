/*
 * Binds Product items into product_list_item rows. convert loads a rounded thumbnail through
 * Glide, fills the title, subtitle, rating, price and count text, and makes the row open
 * ProductActivity for that product's id. Each thumbnail view keeps its pending Glide target as a
 * tag, so the next bind of the same recycled view can cancel that load first.
 */
package com.quavivex.wenote.adapter;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elranex.library.base.BaseActivity;
import com.elranex.library.util.CommonUtil;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.v1.ProductActivity;
import com.quavivex.wenote.model.Product;

public class ProductsQuickAdapter extends BaseQuickAdapter<Product, BaseViewHolder>
{
    private static final String TAG = "GuardianMsgQuickAdapter";

    /**
     * Activity used to start the product detail screen when a row is clicked.
     */
    private BaseActivity mActivity;

    public ProductsQuickAdapter(BaseActivity activity)
    {
        super(R.layout.product_list_item);
        mActivity = activity;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, Product item)
    {
        View ivThumbnail = viewHolder.getView(R.id.iv_product_view_thumbnail);
        // The previous bind's Glide target is stored on the thumbnail view under its own id.
        // Clearing it stops a slow earlier load from painting another product's image into this
        // recycled row.
        Object oldTarget = ivThumbnail.getTag(R.id.iv_product_view_thumbnail);
        if (oldTarget instanceof SimpleTarget)
        {
            Glide.with(mContext).clear((SimpleTarget<?>) oldTarget);
        }
        SimpleTarget<Bitmap> thumbnailTarget = Glide.with(mContext).asBitmap().load(item.getThumbnail().getUrl()).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition)
            {
                // The bitmap is rounded with a radius argument of 35 before it is shown.
                viewHolder.setImageBitmap(R.id.iv_product_view_thumbnail, CommonUtil.toRoundCorner(resource,35));
            }
        });
        ivThumbnail.setTag(R.id.iv_product_view_thumbnail, thumbnailTarget);

        viewHolder.setText(R.id.tv_product_view_title, item.getTitle());
        viewHolder.setText(R.id.tv_product_view_subtitle, item.getSubtitle());
        RatingBar ratingBar = viewHolder.getView(R.id.rc_rate);
        // A star value of 0 is shown as a full 5-star rating; any other value is shown as it is.
        ratingBar.setRating(item.getStar() == 0 ? 5 : item.getStar());

        // Only a discount strictly between 0 and 100 counts as a markdown. The shown price is
        // price times discount over 100, so a price of 200 at 80 gives 160, and the original price
        // appears struck through beside it.
        if(item.getDiscount() > 0 && item.getDiscount()<100)
        {
            viewHolder.setText(R.id.tv_product_view_price, "￥" + item.getPrice() * item.getDiscount() / 100);
            TextView tvPrice2 = viewHolder.getView(R.id.tv_product_view_price2);
            tvPrice2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
            tvPrice2.setText("￥" + item.getPrice());
            tvPrice2.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.setText(R.id.tv_product_view_price, "￥" + item.getPrice());
            // INVISIBLE rather than GONE keeps the second price's space in the layout for plain
            // rows.
            viewHolder.getView(R.id.tv_product_view_price2).setVisibility(View.INVISIBLE);
        }

        // A positive count shows both the count and sale figures; a count of 0 or less shows only
        // the sale figure.
        if(item.getCount() > 0)
        {
            viewHolder.setText(R.id.tv_product_count, "总量"+item.getCount()+" | 已购"+item.getSale());
        }
        else
        {
            viewHolder.setText(R.id.tv_product_count, "已购"+item.getSale());
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mActivity.toActivity(ProductActivity.createIntent(mActivity, item.getId()));
            }
        });
    }

    private void toast(String msg)
    {
        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
    }
}
