/*
 * Binds one OrderOss to an order row built from order_list_item_zb. createView looks up the
 * thumbnail, text and status views, and bindView fills them from the order, so bindView depends on
 * those lookups having been done. A null order is replaced by a fresh OrderOss, so the rest of
 * bindView and onClick work on this.data. The thumbnail comes through Glide into a SimpleTarget
 * kept in mThumbnailTarget, and each bind clears the previous target before loading. setStatusText
 * turns status and process_status into a label.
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
import com.quavivex.wenote.R;
import com.quavivex.wenote.model.OrderOss;
import com.quavivex.wenote.util.LogUtil;

public class OrderView extends BaseView<OrderOss> implements View.OnClickListener {

    private static final String TAG = "OrderView";
    private ImageView mIvOrderThumbnail;
    private TextView mTvOrderNo;
    private TextView mTvOrderTitle;
    private TextView mTvOrderComment;
    private TextView mTvOrderTime;
    private TextView mTvOrderStatus;
    private TextView mTvOrderPrice;
    /**
     * The last Glide target started by bindView; it is kept only so the next bind can clear it.
     */
    private SimpleTarget<Bitmap> mThumbnailTarget;

    public OrderView(Activity context, ViewGroup parent) {
        super(context, R.layout.order_list_item_zb, parent);
    }

    @Override
    public View createView() {
        // bindView reads these fields, so createView has to have run first.
        mIvOrderThumbnail = (ImageView) findView(R.id.iv_order_item_thumbnail);
        mTvOrderNo = (TextView) findView(R.id.tv_order_item_order_no);
        mTvOrderTitle = (TextView) findView(R.id.tv_order_item_title);
        mTvOrderComment = (TextView) findView(R.id.tv_order_item_comment);
        mTvOrderTime = (TextView) findView(R.id.tv_order_item_time);
        mTvOrderStatus = (TextView) findView(R.id.tv_order_item_status);
        mTvOrderPrice = (TextView) findView(R.id.tv_order_item_price);
        return super.createView();
    }

    @Override
    public void bindView(OrderOss data) {
        // Substituting an empty OrderOss keeps this.data non-null for the getters below.
        super.bindView(data==null?new OrderOss(): data);
        LogUtil.d("           Id:" + this.data.getId());
        LogUtil.d("        Title:" + this.data.getName());
        // Clearing cancels any still-running load for the previously bound order, so its image
        // cannot arrive after this bind.
        if (mThumbnailTarget != null) {
            Glide.with(context).clear(mThumbnailTarget);
        }
        mThumbnailTarget = Glide.with(context).asBitmap().load(this.data.getThumbnail().getUrl()).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                mIvOrderThumbnail.setImageBitmap(bitmap);
            }
        });
        mTvOrderNo.setText("订单编号："+this.data.getOrder_no());
        mTvOrderTitle.setText(this.data.getSubject());
        mTvOrderComment.setText("备注："+this.data.getComment());
        mTvOrderTime.setText(this.data.getCreated_at());
        // The price is prefixed as-is; for example, a price of 12 becomes "$: 12".
        mTvOrderPrice.setText("$: "+this.data.getPrice());
        setStatusText(this.data);
    }

    private void setStatusText(OrderOss oss){
        // process_status is only consulted when status is 1.
        int status = oss.getStatus();
        int process_status = oss.getProcess_status();
        if (status == 0){
            //待付款
            mTvOrderStatus.setText("待付款");
        }else if (status == 1){
            // A process_status other than -1, 0 or 1, or a status outside 0 to 3, leaves the
            // status view's existing text unchanged.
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

    @Override
    public void onClick(View v) {
        // Clicks are ignored unless BaseModel.isCorrect accepts the bound order.
        if (!BaseModel.isCorrect(data)){
            return;
        }
        switch (v.getId()){
            default:
                break;
        }
    }
}
