/*
 * A screen with one text field for posting a new question. Tapping submit checks the text, then
 * posts it with the current user's token when someone is logged in, and onHttpResponse shows the
 * result and closes the screen on success. The same callback also handles a user-profile response
 * code by storing the parsed profile in the application.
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
import com.quavivex.wenote.model.Question;
import com.quavivex.wenote.util.HttpRequest;
import com.quavivex.wenote.util.LogUtil;

import java.util.List;

public class QuestionSubmitActivity extends BaseActivity implements View.OnClickListener, OnBottomDragListener, OnHttpResponseListener {
    private static final String TAG = QuestionSubmitActivity.class.getSimpleName();

    private static final String KEY_STATUS = "KEY_STATUS";
    private static final String KEY_TITLE = "KEY_TITLE";
    private static final String KEY_PRICE = "KEY_PRICE";

    private TextView mTvTopLeftCancel;
    private TextView mTvTopRightSubmit;
    private EditText mEtContent;
    /**
     * Request codes onHttpResponse uses to tell a question post from a profile response.
     */
    public static final int CODE_POST_QUESTION = 1001;
    public static final int CODE_USER_PROFILE = 1002;

    public static Intent createIntent(Context context) {
        return new Intent(context, QuestionSubmitActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.question_submit_activity, this);

        intent = getIntent();

        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        mTvTopLeftCancel = (TextView) findViewById(R.id.tv_top_left_cancel);
        mTvTopRightSubmit = (TextView) findViewById(R.id.tv_top_right_submit);
        mTvTopRightSubmit.setOnClickListener(this);

        mEtContent = (EditText) findViewById(R.id.et_content);
        mEtContent.setOnClickListener(this);
        // Keeps the field able to take focus for typing.
        mEtContent.setFocusable(true);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {

    }

    @Override
    public void onDragBottom(boolean rightToLeft) {
        if (!rightToLeft) {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_top_right_submit:
                submit();
                break;
        }
    }

    /**
     * Rejects empty text and text longer than 100 characters, so exactly 100 is allowed while a
     * 101-character question only shows a toast.
     */
    private void submit() {
        String content = mEtContent.getText().toString();
        if (TextUtils.isEmpty(content)) {
            showLongToast("请输入问题内容后再发布");
            return;
        } else if (content.length() > 100) {
            showLongToast("问题内容请少于 100 字");
            return;
        }

        // When no user is logged in nothing is sent and no message is shown.
        if (WenoteApplication.getInstance().isLoggedIn()) {
            HttpRequest.postQuestionByToken(WenoteApplication.getInstance().getCurrentUserToken(), content, CODE_POST_QUESTION, this);
        }
    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        // A null result means the request failed; each code gets its own error toast and nothing
        // is parsed.
        if (resultJson == null) {
            switch (requestCode) {
                case CODE_POST_QUESTION:
                    showLongToast("发布问题失败");
                    break;
                case CODE_USER_PROFILE:
                    showLongToast("用户信息错误，请重新登录");
                    break;
            }
            return;
        }

        LogUtil.d("resultJson=" + resultJson);

        // the response is a single object, wrap it to parse as an array
        resultJson = "[" + resultJson + "]";
        // The array is expected to hold one object, since only the first entry is read.
        switch (requestCode) {
            case CODE_POST_QUESTION:
                List<Question> questions = JSON.parseArray(resultJson, Question.class);
                // Success needs a non-null first entry; only then does the screen close.
                if (questions != null && !questions.isEmpty() && questions.get(0) != null) {
                    Question question = questions.get(0);

                    showLongToast("成功发布问题");

                    finish();
                } else {
                    // Always true in this branch, so any post reply that does not parse to a
                    // question shows the failure toast.
                    if (requestCode == CODE_POST_QUESTION) {
                        showLongToast("发布问题失败");
                    }
                }

                break;

            case CODE_USER_PROFILE:

                List<Profile> profiles = JSON.parseArray(resultJson, Profile.class);
                if (profiles != null && !profiles.isEmpty() && profiles.get(0) != null) {
                    Profile profile = profiles.get(0);

                    // The parsed profile replaces the one held by the application before the
                    // success toast.
                    WenoteApplication.getInstance().setProfile(profile);

                    showLongToast("登录成功");

                } else {
                    // A profile reply that parses to nothing gets the same message as a failed
                    // profile request.
                    showLongToast("用户信息错误，请重新登录");
                }
                break;
        }
    }
}
