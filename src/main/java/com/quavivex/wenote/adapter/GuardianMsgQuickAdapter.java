/*
 * Binds each GuardianMessage into a list row: a sender header chosen by the numeric "from" code,
 * the timestamp split into month, day and time, the title and body, then one optional section
 * picked by the message type. Type 3 fills up to two product cards and type 4 fills up to six
 * images; other types show only the text. Images load asynchronously through Glide into a
 * SimpleTarget, so each target view is tagged with its URL before loading and a finished bitmap is
 * applied only if the tag still matches. Product-card clicks start ProductActivity through the
 * activity passed to the constructor, and a click anywhere else on the row shows the title in a
 * toast.
 */
package com.quavivex.wenote.adapter;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import com.quavivex.wenote.model.GuardianMessage;
import com.quavivex.wenote.model.HttpFile;
import com.quavivex.wenote.model.Product;
import com.quavivex.wenote.util.AppUtil;

import java.util.Date;

public class GuardianMsgQuickAdapter extends BaseQuickAdapter<GuardianMessage, BaseViewHolder> {
    private static final String TAG = "GuardianMsgQuickAdapter";
    /**
     * Used only to start ProductActivity when a product card is tapped.
     */
    private BaseActivity mActivity;

    public GuardianMsgQuickAdapter(BaseActivity activity) {
        super(R.layout.guardian_message_list_item);
        mActivity = activity;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return super.onCreateViewHolder(parent, viewType);
    }

    /**
     * Six image slots, filled in list order for type 4 messages; the array length caps how many
     * images one row shows.
     */
    private int[] imageViewIds = {R.id.iv_image_1, R.id.iv_image_2, R.id.iv_image_3, R.id.iv_image_4,
            R.id.iv_image_5, R.id.iv_image_6};
    /**
     * The product arrays are parallel and indexed by card slot, so entry i of each refers to the
     * same card; all six hold two slots.
     */
    private int[] productImageIds = {R.id.iv_product_view_thumbnail, R.id.iv_product_view_thumbnail2};
    private int[] productTitleIds = {R.id.tv_product_view_title, R.id.tv_product_view_title2};
    private int[] productSubtitleIds = {R.id.tv_product_view_subtitle, R.id.tv_product_view_subtitle2};
    private int[] productPriceIds = {R.id.tv_product_view_price, R.id.tv_product_view_price2};
    private int[] productOriPriceIds = {R.id.tv_product_view_original_price, R.id.tv_product_view_original_price2};
    private int[] productViewIds = {R.id.ll_product_view_1, R.id.ll_product_view_2};

    @Override
    protected void convert(BaseViewHolder viewHolder, GuardianMessage item) {
        // Integer.parseInt throws NumberFormatException on a null or non-numeric code; codes other
        // than 0, 1 and 2 leave the header title and icon unchanged.
        int from = Integer.parseInt(item.getFrom());
        if (from == 0) {
            viewHolder.setText(R.id.tv_msg_header_title, "系统消息");
            viewHolder.setImageResource(R.id.iv_msg_header_icon, R.drawable.guardian_msg_icon_system);
        } else if (from == 1) {
            viewHolder.setText(R.id.tv_msg_header_title, "管家");
            viewHolder.setImageResource(R.id.iv_msg_header_icon, R.drawable.guardian_msg_icon_assistant);
        } else if (from == 2) {
            viewHolder.setText(R.id.tv_msg_header_title, "咨询顾问");
            viewHolder.setImageResource(R.id.iv_msg_header_icon, R.drawable.guardian_msg_icon_consultant);
        }
        // When the timestamp cannot be parsed, the three time views are not touched.
        Date date = AppUtil.parseDate(item.getTimestamp());
        if (date != null){
            // The month number and the day number go to two separate views, and the hour and
            // minute go to the header.
            viewHolder.setText(R.id.tv_msg_card_time, AppUtil.parseDateStr(date, "MM") + "月");
            viewHolder.setText(R.id.tv_msg_card_time2, AppUtil.parseDateStr(date, "dd"));
            viewHolder.setText(R.id.tv_msg_header_time, AppUtil.parseDateStr(date, "HH:mm"));
        }
        viewHolder.setText(R.id.tv_msg_content_title, item.getTitle());
        viewHolder.setText(R.id.tv_msg_content_info, item.getContent());
        // Both optional sections are hidden first so a recycled row does not keep the section of a
        // different message type; only types 3 and 4 reopen one.
        viewHolder.getView(R.id.ll_products_content).setVisibility(View.GONE);
        viewHolder.getView(R.id.ll_images_content).setVisibility(View.GONE);

        int type = AppUtil.string2int(item.getType());
        if (type == 2) {

        } else if (type == 3) {
            // 填充信息
            LinearLayout llProductsContent = viewHolder.getView(R.id.ll_products_content);
            llProductsContent.setVisibility(View.VISIBLE);
            int index = 0;
            // Each product takes the next card slot, and the loop stops once both slots are used.
            for (Product product : item.get_data().getProducts()) {
                if (index >= productImageIds.length) {
                    break;
                }
                final int imageViewId = productImageIds[index];
                final String url = product.getThumbnail().getUrl();
                // The URL tag is set before loading because the callback compares it with its own
                // URL; if the row has since been rebound to another message, the tag differs and
                // the stale bitmap is dropped.
                viewHolder.getView(imageViewId).setTag(url);
                Glide.with(mContext).asBitmap().load(url)
                        .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource,
                                                Transition<? super Bitmap> transition) {
                        if (url.equals(viewHolder.getView(imageViewId).getTag())) {
                            viewHolder.setImageBitmap(imageViewId,
                                    CommonUtil.toRoundCorner(resource, 35));
                        }
                    }
                });
                viewHolder.setText(productTitleIds[index], product.getTitle());
                viewHolder.setText(productSubtitleIds[index], product.getSubtitle());
                // A discount between 1 and 99 is a percentage of the price: price 200 with
                // discount 85 gives 200*85/100 = 170, shown as "￥170" beside a struck-through
                // "￥200". Integer division truncates, so price 99 with discount 50 shows 49.
                if (product.getDiscount() > 0 && product.getDiscount() < 100) {
                    int price = product.getPrice() * product.getDiscount() / 100;
                    viewHolder.setText(productPriceIds[index], "￥"+price);
                    TextView tvOrgPrice = viewHolder.getView(productOriPriceIds[index]);
                    tvOrgPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    tvOrgPrice.setText("￥"+product.getPrice());
                    tvOrgPrice.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.setText(productPriceIds[index], "￥"+product.getPrice());
                    // INVISIBLE rather than GONE keeps the space the original price would take, so
                    // the card layout does not shift.
                    viewHolder.getView(productOriPriceIds[index]).setVisibility(View.INVISIBLE);
                }

                // A final copy lets the click listener capture the product of this iteration.
                final Product finalProduct = product;
                viewHolder.getView(productViewIds[index]).setVisibility(View.VISIBLE);
                viewHolder.getView(productViewIds[index]).setOnClickListener(
                        new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.toActivity(ProductActivity.createIntent(
                                mActivity, finalProduct.getId()));
                    }
                });
                index ++;
            }
            // Hides card slots left unused; with one product, index starts at 1 and only the
            // second card is hidden.
            while (index < 2){
                viewHolder.getView(productViewIds[index]).setVisibility(View.GONE);
                index ++;
            }
        } else if (type == 4) {
            // 填充信息
            LinearLayout llImagesContent = viewHolder.getView(R.id.ll_images_content);
            llImagesContent.setVisibility(View.VISIBLE);
            int index = 0;
            for (HttpFile file : item.getImages()){
                if (index >= imageViewIds.length) {
                    break;
                }
                final int imageViewId = imageViewIds[index];
                // Each used slot is made visible again because an earlier bind of this recycled
                // row may have hidden it.
                viewHolder.getView(imageViewId).setVisibility(View.VISIBLE);
                final String url = file.getUrl();
                viewHolder.getView(imageViewId).setTag(url);
                Glide.with(mContext).asBitmap().load(url)
                        .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource,
                                                Transition<? super Bitmap> transition) {
                        if (url.equals(viewHolder.getView(imageViewId).getTag())) {
                            viewHolder.setImageBitmap(imageViewId,
                                    CommonUtil.toRoundCorner(resource, 35));
                        }
                    }
                });
                index ++;
            }
            // Hides the rest of the six slots; with four images, slots 4 and 5 are hidden.
            while (index < 6){
                viewHolder.getView(imageViewIds[index]).setVisibility(View.GONE);
                index ++;
            }
        }
        // A new listener is set on every bind so the toast shows the title of the message now in
        // the row.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast(" " + item.getTitle());

            }
        });
    }

    private void toast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
    }
}
