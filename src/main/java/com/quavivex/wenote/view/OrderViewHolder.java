/*
 * RecyclerView holder for an order row. The constructor looks up every view once from
 * order_list_item, and setData fills them from an OrderOss. The thumbnail loads through Glide into
 * a BitmapImageViewTarget tied to the ImageView, and its setResource is overridden to show a
 * rounded copy. The comment, creation time and status each have their own fallback handling, so a
 * missing comment or an unparsable time still produces text.
 */
package com.quavivex.wenote.view;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.elranex.library.util.CommonUtil;
import com.quavivex.wenote.R;
import com.quavivex.wenote.model.OrderOss;
import com.quavivex.wenote.util.AppUtil;

import java.util.Date;

public class OrderViewHolder extends BaseViewHolder<OrderOss> {

    private static final String TAG = "ProductViewHolder";

    private ImageView mIvOrderThumbnail;
    private TextView mTvOrderNumber;
    private TextView mTvOrderTitle;
    private TextView mTvOrderComment;
    private TextView mTvOrderTime;
    private TextView mTvOrderStatus;
    private TextView mTvOrderPrice;

    public OrderViewHolder(ViewGroup parent) {
        super(parent, R.layout.order_list_item);
        mIvOrderThumbnail = (ImageView) $(R.id.iv_order_item_thumbnail);
        mTvOrderNumber = (TextView) $(R.id.tv_order_item_order_no);
        mTvOrderStatus = $(R.id.tv_order_item_status);
        mTvOrderTitle = $(R.id.tv_order_item_title);
        mTvOrderComment = $(R.id.tv_order_item_comment);
        mTvOrderTime = $(R.id.tv_order_item_time);
        mTvOrderPrice = $(R.id.tv_order_item_price);
    }

    @Override
    public void setData(OrderOss data) {
        super.setData(data);
        // Because the target wraps the ImageView itself, Glide ties the request to that view, and
        // a new load on the same view replaces the earlier one when the holder is recycled.
        Glide.with(getContext()).asBitmap().load(data.getThumbnail().getUrl()).into(new BitmapImageViewTarget(mIvOrderThumbnail) {
            @Override
            protected void setResource(Bitmap bitmap) {

                // The bitmap goes through CommonUtil.toRoundCorner with 35 before display, so the
                // unrounded image is never shown.
                mIvOrderThumbnail.setImageBitmap(CommonUtil.toRoundCorner(bitmap,35));
            }
        });
        //status
        setStatusText(data);
        //订单编号
        mTvOrderNumber.setText("订单编号："+data.getOrder_no());
        //title
        mTvOrderTitle.setText(data.getSubject());
        //comment
        String comment;
        // TextUtils.isEmpty treats both null and "" as empty, so either case shows the fixed
        // placeholder after the label instead of "null".
        if (TextUtils.isEmpty(data.getComment())){
            comment = "备注：空";
        }else {
            comment = "备注："+ data.getComment();
        }
        mTvOrderComment.setText(comment);
        //时间
        Date date = AppUtil.parseDate(data.getCreated_at());
        // When AppUtil.parseDate cannot read created_at it returns null, and the raw string is
        // then shown exactly as received.
        if (date != null){
            // Parsed times are reformatted to the pattern year-month-day hour:minute.
            mTvOrderTime.setText(AppUtil.parseDateStr(date,"yyyy-MM-dd HH:mm"));
        }else{
            mTvOrderTime.setText(data.getCreated_at());
        }
        //价格
        mTvOrderPrice.setText("￥ "+data.getPrice());

    }

    private void setStatusText(OrderOss oss){
        int status = oss.getStatus();
        // A status outside 0 to 3, or status 1 with a process_status outside -1 to 1, sets
        // nothing, so the view keeps whatever text it already shows.
        int process_status = oss.getProcess_status();
        if (status == 0){
            //待付款
            mTvOrderStatus.setText("待付款");
        }else if (status == 1){
            if (process_status == -1){
                //已付款 - 待执行
                mTvOrderStatus.setText("已付款");
            }else if (process_status == 0){
                //已付款 - 执行中
                mTvOrderStatus.setText("待执行");
            }else if (process_status == 1){
                //已付款 - 已执行
                mTvOrderStatus.setText("已完成");
            }
        }else if (status == 2){
            //已取消（待付款）
            mTvOrderStatus.setText("已取消");
        }else if (status == 3){
            //已取消（已付款）
            mTvOrderStatus.setText("已取消");
        }
    }

}
