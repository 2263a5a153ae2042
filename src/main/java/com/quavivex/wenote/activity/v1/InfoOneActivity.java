/*
 * Collects name, gender and birthday into the application's shared editing note, then opens
 * SelectPagesActivity for a result. initData fills the name and birthday fields from that same
 * JSONObject, so earlier input reappears when the screen is opened again. next checks the input
 * and writes it. onActivityResult closes this screen when the later step reports completion.
 */
package com.quavivex.wenote.activity.v1;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONObject;
import com.elranex.library.base.BaseActivity;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.SelectPagesActivity;
import com.quavivex.wenote.application.WenoteApplication;

/**
 * First step of the free consultation report: name, gender and birthday go into the editing data
 * that InfoConfirmActivity submits. SelectPagesActivity is the next step; once the report is
 * submitted this screen closes too.
 */
public class InfoOneActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tags the SelectPagesActivity launch, so onActivityResult acts only on that screen's result.
     */
    private static final int REQUEST_TO_SELECT_PAGES = 21;

    private EditText mEtInputName;
    private EditText mEtInputBirthday;
    private RadioButton mRbMale;

    public static Intent createIntent(Context context) {
        return new Intent(context, InfoOneActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_one_activity, this);
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        findView(R.id.tv_top_left_back).setOnClickListener(this);
        findView(R.id.btn_bottom).setOnClickListener(this);
        mEtInputName = findView(R.id.et_input_name);
        mEtInputBirthday = findView(R.id.et_input_birthday);
        mRbMale = findView(R.id.rb_male);
    }

    @Override
    public void initData() {
        JSONObject data = WenoteApplication.getInstance().getEditingNoteData();
        // A key that has not been set yet gives null, which leaves the field empty.
        mEtInputName.setText(data.getString("name"));
        mEtInputBirthday.setText(data.getString("birthday"));
    }

    @Override
    public void initEvent() {
    }

    /**
     * Gender is stored as "0" for male and "1" for female.
     */
    private void next() {
        // Trimming makes input made only of whitespace count as empty.
        String name = mEtInputName.getText().toString().trim();
        String birthday = mEtInputBirthday.getText().toString().trim();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(birthday)) {
            showShortToast("请填写姓名和生日");
            return;
        }
        // The fields are written only after the check passes, so a rejected tap leaves the earlier
        // values in place.
        JSONObject data = WenoteApplication.getInstance().getEditingNoteData();
        data.put("name", name);
        // Any state other than the male button being checked, including neither button checked,
        // stores "1".
        data.put("gender", mRbMale.isChecked() ? "0" : "1");
        data.put("birthday", birthday);
        toActivity(SelectPagesActivity.createIntent(context), REQUEST_TO_SELECT_PAGES, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without an Intent are ignored, and this screen stays open.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // Both the request code and the "completed" status must match before this screen closes.
        if (requestCode == REQUEST_TO_SELECT_PAGES && "completed".equals(data.getStringExtra("RESULT_STATUS"))) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_top_left_back:
                finish();
                break;
            case R.id.btn_bottom:
                next();
                break;
            default:
                break;
        }
    }
}
