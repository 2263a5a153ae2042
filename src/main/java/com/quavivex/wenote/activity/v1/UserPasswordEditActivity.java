/*
 * Sets up a screen with product, price and pay-result text views, a result icon, and inputs for a
 * phone number and an SMS code. onCreate runs initView, initData and initEvent in that order, so
 * the views are found before click listeners are attached to the SMS-code text and the btn_login
 * button. This activity receives those clicks in onClick. A downward bottom drag closes the
 * screen.
 */
package com.quavivex.wenote.activity.v1;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elranex.library.base.BaseActivity;
import com.elranex.library.interfaces.OnBottomDragListener;
import com.quavivex.wenote.R;

public class UserPasswordEditActivity extends BaseActivity implements View.OnClickListener, OnBottomDragListener {
    public static Intent createIntent(Context context) {
        return new Intent(context, UserPasswordEditActivity.class);
    }

    private TextView mTvProductTitle;
    private TextView mTvProductPrice;
    private TextView mTvPayResult;
    private ImageView mIvProductDetailPicture;
    private EditText mEtAccountPhone;
    private EditText mEtSmsCode;
    TextView tvGetSmsCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_password_edit_activity, this);

        intent = getIntent();
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        mTvProductTitle = (TextView) findView(R.id.tv_product_name);
        mTvProductPrice = (TextView) findView(R.id.tv_order_price);
        mTvPayResult = (TextView) findView(R.id.tv_pay_result);
        mIvProductDetailPicture = (ImageView) findView(R.id.iv_result_icon);
        mEtAccountPhone = (EditText) findView(R.id.et_account_phone);
        mEtSmsCode = (EditText) findView(R.id.et_sms_code);
        // This view is found with findViewById and kept in a package-private field, unlike the
        // other views, which use findView.
        tvGetSmsCode = (TextView) findViewById(R.id.tv_get_sms_code);
    }

    @Override
    public void initEvent() {
        // Both listeners point to this activity, so onClick tells the two views apart by id.
        findView(R.id.tv_get_sms_code).setOnClickListener(this);
        findView(R.id.btn_login).setOnClickListener(this);
    }

    @Override
    public void onDragBottom(boolean isDragTop) {
        // A drag toward the top is ignored; any other bottom drag closes the screen.
        if (isDragTop) {
            return;
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                break;
        }
    }

    @Override
    public void initData() {
    }

}
