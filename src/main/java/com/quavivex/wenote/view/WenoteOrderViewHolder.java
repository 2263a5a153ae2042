/*
 * Fills one order row of an EasyRecyclerView list from an Order: order number, status, notebook
 * and note titles, price, note thumbnail, creation time and, when present, the profile attached to
 * the order. setData clears the row's click listener on each bind. It attaches a new one only for
 * an unpaid order with no attached profile, and tapping that row opens WenotePayActivity for the
 * note. setStatusText supplies the status text, and the avatar comes from the profile that
 * WenoteApplication holds, not from the order.
 */
package com.quavivex.wenote.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.elranex.library.base.BaseActivity;
import com.elranex.library.util.CommonUtil;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.WenotePayActivity;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.model.HttpFile;
import com.quavivex.wenote.model.Note;
import com.quavivex.wenote.model.Notebook;
import com.quavivex.wenote.model.Order;
import com.quavivex.wenote.model.Profile;
import com.quavivex.wenote.util.AppUtil;

import java.util.Date;
import java.util.List;

public class WenoteOrderViewHolder extends BaseViewHolder<Order> {

    private static final String TAG = WenoteOrderViewHolder.class.getSimpleName();

    private LinearLayout mLlOrderItemRoot;

    private ImageView mIvOrderThumbnail;

    private TextView mTvOrderNumber;

    private TextView mTvOrderStatus;

    private TextView mTvNotebookTitle;

    private TextView mTvNoteTitle;

    private TextView mTvOrderPrice;

    private TextView mTvOrderTime;

    private LinearLayout mLlSoldUserInfo;

    private TextView mTvUserProfileNickName;

    private ImageView mIvUserAvatar;

    /**
     * Every child view is looked up once here with $, so setData only writes values each time the
     * holder is reused for another order.
     */
    public WenoteOrderViewHolder(ViewGroup parent) {
        super(parent, R.layout.wenote_order_list_item);

        mLlOrderItemRoot = $(R.id.ll_order_item_root);

        mIvOrderThumbnail = $(R.id.iv_order_item_thumbnail);

        mTvOrderNumber = $(R.id.tv_order_item_order_no);

        mTvOrderStatus = $(R.id.tv_order_item_status);

        mTvNotebookTitle = $(R.id.tv_notebook_title);

        mTvNoteTitle = $(R.id.tv_note_title);

        mTvOrderPrice = $(R.id.tv_order_item_price);

        mTvOrderTime = $(R.id.tv_order_item_time);

        mLlSoldUserInfo = $(R.id.ll_sold_user_info);

        mTvUserProfileNickName = $(R.id.tv_user_profile_nickname);

        mIvUserAvatar = $(R.id.iv_user_avatar);

    }


    @Override
    public void setData(final Order order) {
        super.setData(order);

        mTvOrderNumber.setText("订单编号：" + order.getOrder_no());

        // 获取笔记和笔记本信息
        final Note note = (Note) order.get_productInfo();
        Notebook notebook = order.get_notebookInfo();

        // Without a notebook the title view is cleared.
        if (notebook != null) {
            mTvNotebookTitle.setText(notebook.getTitle());
        } else {
            mTvNotebookTitle.setText("");
        }

        // The listener is cleared first because holders are reused; without this, a row for a paid
        // order could keep the pay action of an earlier unpaid one.
        mLlOrderItemRoot.setOnClickListener(null);

        if (note != null) {
            // The price below is shown as a whole number with a fixed .00 suffix; for example, a
            // price of 12 gives ￥ 12.00.
            mTvNoteTitle.setText(note.getTitle());

            // 显示金额
            mTvOrderPrice.setText("￥ " + note.getPrice() + ".00");

            //加载笔记缩略图
            final List<HttpFile> pages = note.getPages();
            if (pages != null && !pages.isEmpty()) {
                Glide.with(getContext()).asBitmap().load(pages.get(0).getUrl()).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        // The thumbnail is the note's first page, with its corners rounded at a
                        // fixed radius of 35.
                        bitmap = CommonUtil.toRoundCorner(bitmap, 35);
                        mIvOrderThumbnail.setImageBitmap(bitmap);
                    }
                });
            }

            // 当订单未支付且当前订单没有卖家用户时，允许进入付款流程
            if (order.get_userProfile() == null && order.getStatus() == 0) {
                // Only here does the row become clickable, and only for status 0 with no attached
                // profile.
                mLlOrderItemRoot.setOnClickListener(view -> {
                    // 根据当前上下文判断启动的Activity
                    Context context = mLlOrderItemRoot.getContext();
                    Intent intent = WenotePayActivity.createIntent(context, note.getId());
                    // A BaseActivity context starts the screen through its own toActivity; any
                    // other context falls back to startActivity.
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).toActivity(intent);
                    } else {
                        context.startActivity(intent);
                    }
                });
            }
        } else {
            // Without a note, both the title and the price are cleared and the row stays
            // unclickable.
            mTvNoteTitle.setText("");
            mTvOrderPrice.setText("");
        }

        // 处理订单状态
        setStatusText(order);

        // 处理订单时间文本
        Date parsedDate = AppUtil.parseDate(order.getCreated_at());
        if (parsedDate != null) {
            // A parsed date is shown with the pattern yyyy-MM-dd HH:mm; if parsing fails, the raw
            // created_at string is shown as it is.
            mTvOrderTime.setText(AppUtil.parseDateStr(parsedDate, "yyyy-MM-dd HH:mm"));
        } else {
            mTvOrderTime.setText(order.getCreated_at());
        }

        // 处理用户信息区域
        // 如果当前订单有售出用户信息则显示用户信息区域并绑定数据
        Profile userProfile = order.get_userProfile();
        // Visibility is set on every bind, so a reused row hides this area again when the new
        // order has no profile.
        mLlSoldUserInfo.setVisibility(userProfile == null ? View.GONE : View.VISIBLE);
        if (userProfile != null) {
            // 通过查出缓存中的用户信息显示头像
            mTvUserProfileNickName.setText(userProfile.getNickname());
            // The avatar uses the profile that WenoteApplication returns for this id. If none is
            // found, the avatar is not set, while the nickname still comes from the order.
            Profile cachedProfile = WenoteApplication.getInstance().getUserProfile(userProfile.getId());
            if (cachedProfile != null) {
                Context context = mIvUserAvatar.getContext();
                AppUtil.setProfileAvatar(cachedProfile, context, mIvUserAvatar);
            }
        }
    }

    /**
     * 设置订单状态文本
     */
    private void setStatusText(Order order) {
        // Status 0 maps to unpaid, 1 to paid, and 2 and 3 to the same cancelled text; any other
        // code writes nothing.
        int status = order.getStatus();
        if (status == 0) {
            mTvOrderStatus.setText("待付款");
        } else if (status == 1) {
            mTvOrderStatus.setText("已付款");
        } else if (status == 2) {
            mTvOrderStatus.setText("已取消");
        } else if (status == 3) {
            mTvOrderStatus.setText("已取消");
        }
    }
}
