/*
 * Displays the consultation data held in the application's shared editing note and posts it as an
 * assessment when the bottom button is tapped. initView needs the layout set first, and initData
 * then builds the summary from the same JSONObject that InfoOneActivity writes into. submit reads
 * that object again at send time, so later edits to it are included. onHttpResponse closes the
 * progress dialog and ends the screen once a response body arrives.
 */
package com.quavivex.wenote.activity.v1;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elranex.library.base.BaseActivity;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.util.JSON;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.LoginActivity;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.model.AssessmentValue;
import com.quavivex.wenote.util.HttpRequest;

/**
 * Shows the collected consultation data and submits it as an assessment. A submitted assessment
 * returns RESULT_STATUS "completed".
 */
public class InfoConfirmActivity extends BaseActivity implements View.OnClickListener, OnHttpResponseListener {

    /**
     * Request code sent with the assessment post.
     */
    private static final int REQUEST_POST_ASSESSMENTS = 1;

    private TextView mTvInfoContent;

    public static Intent createIntent(Context context) {
        return new Intent(context, InfoConfirmActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_confirm_activity, this);
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        findView(R.id.tv_top_left_back).setOnClickListener(this);
        findView(R.id.btn_bottom).setOnClickListener(this);
        mTvInfoContent = findView(R.id.tv_info_content);
    }

    @Override
    public void initData() {
        JSONObject data = WenoteApplication.getInstance().getEditingNoteData();
        // Gender "1" shows as 女 and any other value, including a missing one, shows as 男; a
        // missing name or birthday is joined in as the text "null".
        mTvInfoContent.setText("姓名：" + data.getString("name")
                + "\n性别：" + ("1".equals(data.getString("gender")) ? "女" : "男")
                + "\n生日：" + data.getString("birthday"));
    }

    @Override
    public void initEvent() {
    }

    /**
     * The score fields are read from the editing data by name; a missing one is sent as 0.
     */
    private void submit() {
        // Without a login the user is sent to LoginActivity, and no post is sent in this call.
        if (!WenoteApplication.getInstance().isLoggedIn()) {
            toActivity(LoginActivity.createIntent(context));
            return;
        }
        JSONObject data = WenoteApplication.getInstance().getEditingNoteData();
        // The editing data is serialized and parsed back so that its keys map onto AssessmentValue
        // fields by name; name, gender and birthday are also passed separately as strings.
        AssessmentValue value = JSON.parseObject(data.toJSONString(), AssessmentValue.class);
        // Shown before the request; onHttpResponse dismisses it first, on both outcomes.
        showProgressDialog("正在提交...");
        HttpRequest.postAssessmentsByToken(WenoteApplication.getInstance().getCurrentUserToken(),
                data.getString("name"), data.getString("gender"), data.getString("birthday"),
                value, REQUEST_POST_ASSESSMENTS, this);
    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        dismissProgressDialog();
        // Only a null body counts as failure, and the screen stays open so the button can be
        // tapped again; any non-null body is taken as success.
        if (resultJson == null) {
            showShortToast("提交失败");
            return;
        }
        showShortToast("提交成功");
        setResult(RESULT_OK, new Intent().putExtra("RESULT_STATUS", "completed"));
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_top_left_back:
                // Finishing without setResult gives the caller RESULT_CANCELED and no extra.
                finish();
                break;
            case R.id.btn_bottom:
                submit();
                break;
            default:
                break;
        }
    }
}
