/*
 * Binds PushMessage items into rows: the title, the summary, a time read from a JSON payload, and
 * a click action chosen by message type. convert first stores the row's views in fields through
 * initView and then fills them, so those fields only point at the row being bound. Type 20 opens
 * NoteActivity and type 21 opens AnswerActivity, each with the message's record id; any other type
 * removes the click action.
 */
package com.quavivex.wenote.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elranex.library.base.BaseActivity;
import com.elranex.library.util.JSON;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.AnswerActivity;
import com.quavivex.wenote.activity.NoteActivity;
import com.quavivex.wenote.model.Answer;
import com.quavivex.wenote.model.PushMessage;
import com.quavivex.wenote.util.AppUtil;

import java.util.Date;

public class MessageQuickAdapter extends BaseQuickAdapter<PushMessage, BaseViewHolder> {
    private static final String TAG = "AnswerQuickAdapter";

    /**
     * The view fields are overwritten on every convert call and refer to the row of the current
     * bind only.
     */
    private TextView mTvMsgHeaderTitle;
    private TextView mTvMsgHeaderTime;
    private TextView mTvMsgContentTitle;
    private TextView mTvMsgContentInfo;
    private ImageView mIvMsgHeaderIcon;
    private BaseActivity mActivity;
    private Answer mAnswer;

    public MessageQuickAdapter(BaseActivity activity) {
        super(R.layout.message_list_item_2);
        mActivity = activity;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return super.onCreateViewHolder(parent, viewType);
    }

    private void initView(BaseViewHolder baseViewHolder){
        mIvMsgHeaderIcon = baseViewHolder.getView(R.id.iv_msg_header_icon);
        mTvMsgHeaderTitle = baseViewHolder.getView(R.id.tv_msg_header_title);
        mTvMsgHeaderTime = baseViewHolder.getView(R.id.tv_msg_header_time);
        mTvMsgContentTitle = baseViewHolder.getView(R.id.tv_msg_content_title);
        mTvMsgContentInfo = baseViewHolder.getView(R.id.tv_msg_content_info);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, final PushMessage pushMessage) {
        // Must run before the view fields are used, because they still point at the previously
        // bound row until then.
        initView(baseViewHolder);
        // A null message leaves the row's views as they were last bound.
        if (pushMessage != null){
            mTvMsgContentTitle.setText(pushMessage.getTitle());
            mTvMsgContentInfo.setText(pushMessage.getSummary());

            // The data string is parsed into MsgData, and only created_at is read; if parsing
            // yields null, the time is cleared.
            MsgData data = JSON.parseObject(pushMessage.getData(), MsgData.class);
            if (data != null){
                Date date = AppUtil.parseDate(data.getCreated_at());
                // An unparseable created_at is shown as the raw string instead of a formatted
                // time.
                if (date != null)
                    mTvMsgHeaderTime.setText(AppUtil.parseDateStr(date, "yyyy-MM-dd HH:mm"));
                else
                    mTvMsgHeaderTime.setText(data.getCreated_at());
            } else {
                mTvMsgHeaderTime.setText("");
            }

            // parseInt throws NumberFormatException on a null or non-numeric message type.
            int type = Integer.parseInt(pushMessage.getMessageType());
            if (type == 20) {
                baseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mActivity.toActivity(NoteActivity.createIntent(
                                mActivity, pushMessage.getRecordId()));
                    }
                });
            } else if (type == 21){
                baseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mActivity.toActivity(AnswerActivity.createIntent(
                                mActivity, pushMessage.getRecordId(), ""));
                    }
                });
            } else {
                // Clearing the listener keeps a recycled row from opening the previous message's
                // target.
                baseViewHolder.itemView.setOnClickListener(null);
            }

        }
    }

    /**
     * Holds the one payload field read here; the field name matches the JSON key created_at.
     */
    public static class MsgData {
        private String created_at;

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }
    }
}
