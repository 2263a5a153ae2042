/*
 * Lets the user edit one text field of their own profile (nickname, bio, school or major) and
 * submit it to the server. The field is chosen by an int code that travels with the starting text
 * in a Bundle stored under "INTENT_USER_INFO". createIntent builds that Bundle, and onCreate reads
 * it back before anything else runs. On submit, the code picks the length limit and which argument
 * slot of HttpRequest.putUserInfoByToken carries the text. onHttpResponse parses the returned
 * profile, stores it in WenoteApplication and closes the page.
 */
package com.quavivex.wenote.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elranex.library.base.BaseActivity;
import com.elranex.library.interfaces.OnBottomDragListener;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.util.JSON;
import com.quavivex.wenote.R;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.model.Profile;
import com.quavivex.wenote.util.HttpRequest;
import com.quavivex.wenote.util.LogUtil;

import java.util.List;

/**
 * 类描述：
 * 部分编辑用户信息
 * 使用了 INTENT_USER_INFO 的 Bundle
 * @see #KEY_CODE
 * @see #KEY_CONTENT
 */
public class WenoteUserEditActivity extends BaseActivity implements View.OnClickListener,
        OnBottomDragListener, OnHttpResponseListener {


    /**编辑用户信息 修改 昵称 Intent code
     * */
    public static final int CODE_NICKNAME = 0x1;
    /**编辑用户信息 修改 简介 Intent code
     */
    public static final int CODE_BIO = 0x2;
    /**编辑用户信息 修改 学校 Intent code
     */
    public static final int CODE_SCHOOL = 0x3;
    /**编辑用户信息 修改 专业 Intent code
     */
    public static final int CODE_MAJOR = 0x4;

    /**
     * http request id
     * */
    public static final int CODE_POST_USER_PROFILE = 1001;
    /**
     * http request id
     * */
    public static final int CODE_USER_PROFILE = 1002;

    private static final String TAG = "WenoteUserEditActivity";
    /**
     * Selects which field is being edited; the value is one of the CODE_* constants above.
     */
    private static final String KEY_CODE = "KEY_CODE";
    /**
     * Holds the starting text shown in the edit box.
     */
    private static final String KEY_CONTENT = "KEY_CONTENT";

    /**
     * Set once in onCreate, and onCreate returns early when it is null, so initData and submit can
     * read it without a null check.
     */
    private Bundle mUserInfoBundle;

    private EditText mEtContent;
    /**
     * 取消
     * */
    private TextView mTvTopLeftCancel;
    /**
     * 提交
     * */
    private TextView mTvTopRightSubmit;

    /**
     * 构建 Intent
     * */
    public static Intent createIntent(Context context, int code, String content) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_CODE, code);
        bundle.putString(KEY_CONTENT, content);
        Intent intent = new Intent(context, WenoteUserEditActivity.class);
        // This extra name must match the one read in onCreate, or the activity finishes with an
        // error.
        intent.putExtra("INTENT_USER_INFO", bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.wenote_user_edit_activity, this);
        this.intent = this.getIntent();
        mUserInfoBundle = intent.getBundleExtra("INTENT_USER_INFO");
        // Without the Bundle, none of the views are set up; the activity finishes immediately and
        // the init calls below never run.
        if (mUserInfoBundle == null) {
            this.finishWithError("用户不存在！");
            return;
        }

        this.initView();
        this.initData();
        this.initEvent();
    }

    @Override
    public void initView() {

        mTvTopLeftCancel = (TextView) this.findViewById(R.id.tv_top_left_cancel);
        mTvTopRightSubmit = (TextView) this.findViewById(R.id.tv_top_right_submit);
        mTvTopRightSubmit.setOnClickListener(this);

        mEtContent = (EditText) this.findViewById(R.id.et_content);
        mEtContent.setOnClickListener(this);
        mEtContent.setFocusable(true);
    }

    @Override
    public void initData() {
        mEtContent.setText(mUserInfoBundle.getString(KEY_CONTENT));
    }

    @Override
    public void initEvent() {

    }

    @Override
    public void onDragBottom(boolean is_top) {
        // Only a drag reported with is_top false closes the page.
        if (is_top) {
            return;
        }
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_top_right_submit) {
            submit();
        }
    }


    /**
     * The typed text is sent in the argument slot that matches the code. The slot order after the
     * id is: nickname first, then school third, major fourth and bio fifth, with the other slots
     * left null.
     */
    private void submit() {
        Profile profile = WenoteApplication.getInstance().getProfile();

        // Returns silently with no toast when no profile is loaded or its id is not positive, so
        // nothing is sent.
        if (profile == null || profile.getId() <= 0) {
            return;
        }
        long id = profile.getId();

        String content = mEtContent.getText().toString();

        // getInt falls back to 0 when the key is absent, which matches none of the codes, so no
        // request is made.
        int code = mUserInfoBundle.getInt(KEY_CODE);

        if (CODE_NICKNAME == code) {
            if (TextUtils.isEmpty(content)) {
                this.showLongToast("请输入姓名");
                return;
            }
            // length() counts UTF-16 units, so ten Chinese characters pass and an eleventh is
            // rejected.
            if (content.length() > 10) {
                this.showLongToast("问题内容请少于 10 字");
                return;
            }
            HttpRequest.putUserInfoByToken(WenoteApplication.getInstance().getCurrentUserToken(),
                    id, content, null, null, null, null,
                    CODE_POST_USER_PROFILE, this);
        } else if (CODE_BIO == code) {
            if (TextUtils.isEmpty(content)) {
                this.showLongToast("请输入签名内容");
                return;
            }
            if (content.length() > 100) {
                this.showLongToast("问题内容请少于 100 字");
                return;
            }
            HttpRequest.putUserInfoByToken(WenoteApplication.getInstance().getCurrentUserToken(),
                    id, null, null, null, null, content,
                    CODE_POST_USER_PROFILE, this);
        } else if (CODE_SCHOOL == code) {
            if (TextUtils.isEmpty(content)) {
                this.showLongToast("请输入学校");
                return;
            }
            if (content.length() > 100) {
                this.showLongToast("问题内容请少于 100 字");
                return;
            }
            HttpRequest.putUserInfoByToken(WenoteApplication.getInstance().getCurrentUserToken(),
                    id, null, null, content, null, null,
                    CODE_POST_USER_PROFILE, this);
        } else if (CODE_MAJOR == code) {
            if (TextUtils.isEmpty(content)) {
                this.showLongToast("请输入院系");
                return;
            }
            if (content.length() > 100) {
                this.showLongToast("问题内容请少于 100 字");
                return;
            }
            HttpRequest.putUserInfoByToken(WenoteApplication.getInstance().getCurrentUserToken(),
                    id, null, null, null, content, null,
                    CODE_POST_USER_PROFILE, this);
        }
    }

    @Override
    public void onHttpResponse(int id, String resultJson, Exception e) {
        // A null body is treated as failure, and the toast shown depends on which request id it
        // answered.
        if (resultJson == null) {
            if (id == CODE_POST_USER_PROFILE) {
                showLongToast("修改资料失败");
            } else if (id == CODE_USER_PROFILE) {
                showLongToast("用户信息错误，请重新登录");
            }
            return;
        }
        LogUtil.d("resultJson="+resultJson);
        // Wraps the single JSON object in brackets so parseArray can read it. For example,
        // {"id":5} becomes [{"id":5}], a list holding one Profile.
        resultJson = "[" + resultJson + "]";
        if (id == CODE_POST_USER_PROFILE) {
            List<Profile> profileList = JSON.parseArray(resultJson, Profile.class);
            if (profileList != null && !profileList.isEmpty() && profileList.get(0) != null) {
                Profile profile = profileList.get(0);
                this.showShortToast("修改成功");
                // Storing the profile in the application lets WenoteUserInfoActivity show the new
                // value when its onResume calls initData again.
                WenoteApplication.getInstance().setProfile(profile);
                // 关闭本页面
                finish();
            } else {
                if (id == CODE_POST_USER_PROFILE) {
                    showLongToast(" 失败");
                }
            }
        } else if (id == CODE_USER_PROFILE) {
            List<Profile> profileList = JSON.parseArray(resultJson, Profile.class);
            if (profileList != null && !profileList.isEmpty() && profileList.get(0) != null) {
                Profile profile = profileList.get(0);
                WenoteApplication.getInstance().setProfile(profile);
                this.showLongToast("登录成功");

            } else {
                showLongToast("用户信息错误，请重新登录");
            }
        }
    }
}
