/*
 * Shows which verification state the current user has and opens the personal or company
 * verification screen on tap. onCreate runs initView, initData and initEvent in that order,
 * because initData writes to the text views that initView looks up.
 */
package com.quavivex.wenote.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.library.base.BaseActivity;
import com.quavivex.wenote.R;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.model.Profile;

public class VerifyActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "WenoteAboutActivity";

    private LinearLayout mLlLogout;

    private TextView mTvVerify1;
    private TextView mTvVerify2;

    public static Intent createIntent(Context context) {
        return new Intent(context, VerifyActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);

        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        mTvVerify1 = (TextView) findViewById(R.id.tv_verify_1);
        mTvVerify2 = (TextView) findViewById(R.id.tv_verify_2);
    }

    @Override
    public void initData() {
        Profile currentUser = WenoteApplication.getInstance().getProfile();
        if (currentUser != null) {
            // A value of 0 hides both labels, 1 shows only the first and 2 shows only the second;
            // any other value, or no current profile, keeps the visibility set in the layout.
            if (currentUser.getVerified() == 0) {
                mTvVerify1.setVisibility(View.INVISIBLE);
                mTvVerify2.setVisibility(View.INVISIBLE);
            } else if (currentUser.getVerified() == 1) {
                mTvVerify1.setVisibility(View.VISIBLE);
                mTvVerify2.setVisibility(View.INVISIBLE);
            } else if (currentUser.getVerified() == 2) {
                mTvVerify1.setVisibility(View.INVISIBLE);
                mTvVerify2.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void initEvent() {
        findView(R.id.ll_personal_verify).setOnClickListener(this);
        findView(R.id.ll_company_verify).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the two verification rows register this listener; any other view id does nothing.
        switch(v.getId()) {
            case R.id.ll_personal_verify:
                toActivity(PersonalVerifyActivity.createIntent(context));
                break;
            case R.id.ll_company_verify:
                toActivity(CompanyVerifyActivity.createIntent(context));
                break;
            default:
                break;
        }
    }

}
