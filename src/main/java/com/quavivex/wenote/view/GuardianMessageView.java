/*
 * Fills a guardian-message list row, using a layout whose view ids are named for consultant items.
 * createView looks up six views before the base class returns the row view. bindView replaces a
 * null message with an empty one, then copies five message fields into text views. onClick returns
 * early when BaseModel.isCorrect rejects the bound data.
 */
package com.quavivex.wenote.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elranex.library.base.BaseModel;
import com.elranex.library.base.BaseView;
import com.quavivex.wenote.R;
import com.quavivex.wenote.model.GuardianMessage;

/**
 * 消息界面
 * 采用公用的列表布局 guardian_message_list_item
 */
public class GuardianMessageView extends BaseView<GuardianMessage> implements View.OnClickListener {
    private final static String TAG = "GuardianMessageView";

    public ImageView mIvGuardianMessageAvatar;
    public TextView mTvGuardianMessageName;
    public TextView mTvGuardianMessageTitle;
    public TextView mTvGuardianMessageBrief;
    public TextView mTvGuardianMessagePrice;
    public TextView mTvGuardianMessageCompletedNumber;

    public GuardianMessageView(Activity activity, ViewGroup parent) {
        super(activity, R.layout.guardian_message_list_item, parent);
    }

    @Override
    public View createView() {

        // The lookups run before super.createView, so every field is set by the time bindView can
        // run.
        mIvGuardianMessageAvatar = (ImageView) findView(R.id.iv_consultant_item_avatar);
        mTvGuardianMessageName = (TextView) findView(R.id.tv_consultant_item_name);
        mTvGuardianMessageTitle = (TextView) findView(R.id.tv_consultant_item_title);
        mTvGuardianMessageBrief = (TextView) findView(R.id.tv_consultant_item_brief);
        mTvGuardianMessagePrice = (TextView) findView(R.id.tv_consultant_item_price);
        mTvGuardianMessageCompletedNumber = (TextView) findView(R.id.tv_consultant_item_completed_number);
        return super.createView();
    }

    @Override
    public void bindView(GuardianMessage message) {
        // The base bindView stores the argument in data, which the lines below read. The empty
        // fallback keeps those reads off a null reference.
        super.bindView(message == null ? new GuardianMessage() : message);


        // Fields map onto views named for other content: type goes to the name view, timestamp to
        // the price view, and sender to the completed-number view.
        mTvGuardianMessageName.setText(data.getType());
        mTvGuardianMessageTitle.setText(data.getTitle());
        mTvGuardianMessageBrief.setText(data.getContent());
        mTvGuardianMessagePrice.setText(data.getTimestamp());
        mTvGuardianMessageCompletedNumber.setText(data.getFrom());
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored for data that BaseModel.isCorrect rejects.
        if (!BaseModel.isCorrect(data)) {
            return;
        }
        switch(v.getId()) {

        }
    }


}
