/*
 * Collects a topic title and body from two text fields. When the submit view is clicked, it checks
 * them and hands them back to the caller as result extras, without sending them anywhere.
 * createIntent can carry a note id under "INTENT_ID"; onCreate reads it before binding views, and
 * the submit click passes it on to saveTopic. postTopic is a second path: it posts a topic to the
 * server with the current user's token and parses the reply. onHttpResponse handles replies tagged
 * CODE_USER_PROFILE by storing the parsed Profile in the application.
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
import com.quavivex.wenote.model.Topic;
import com.quavivex.wenote.util.HttpRequest;
import com.quavivex.wenote.util.LogUtil;

import java.util.List;

public class TopicEditActivity extends BaseActivity implements
        View.OnClickListener, OnBottomDragListener, OnHttpResponseListener {

    private final static String TAG = "QuestionSubmitActivity";
    /**
     * Request codes used to tag HTTP replies; CODE_USER_PROFILE is the only one onHttpResponse
     * reacts to.
     */
    public final static int CODE_POST_QUESTION = 1001;
    public final static int CODE_USER_PROFILE = 1002;
    private final static String KEY_TITLE = "KEY_TITLE";
    private final static String KEY_STATUS = "KEY_STATUS";
    private final static String KEY_PRICE = "KEY_PRICE";
    /**
     * Extra keys under which saveTopic returns the text; TopicsEditListActivity reads both in its
     * onActivityResult.
     */
    public final static String RESULT_TOPIC_TITLE = "RESULT_TOPIC_TITLE";
    public final static String RESULT_TOPIC_CONTENT = "RESULT_TOPIC_CONTENT";


    /**
     * Stays 0 when the intent has no "INTENT_ID" extra, because onCreate passes the current value
     * as the default.
     */
    private long mNoteId = 0;

    private TextView mTvTopLeftCancel;
    private TextView mTvTopRightSubmit;

    private EditText mEtTopicTitle;
    private EditText mEtTopicContent;
    /**
     * 创建一个启动TopicEditActivity的Intent
     *
     * @param context
     * @return
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, TopicEditActivity.class);
    }

    /**
     * 创建一个启动TopicEditActivity的Intent
     *
     * @param context
     * @param noteId
     * @return
     */
    public static Intent createIntent(Context context, long noteId) {
        return new Intent(context, TopicEditActivity.class).putExtra("INTENT_ID", noteId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, otherwise findViewById returns null and the
        // setOnClickListener calls there fail.
        setContentView(R.layout.topic_edit_activity, this);
        intent = this.getIntent();

        mNoteId = intent.getLongExtra("INTENT_ID", mNoteId);//笔记ID

        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        mTvTopLeftCancel = (TextView) findViewById(R.id.tv_top_left_cancel);

        mTvTopRightSubmit = (TextView) findViewById(R.id.tv_top_right_submit);
        // onClick acts only on the submit view's id, so clicks on the two edit fields do nothing.
        mTvTopRightSubmit.setOnClickListener(this);

        mEtTopicTitle = (EditText) findViewById(R.id.et_topic_title);
        mEtTopicTitle.setOnClickListener(this);

        mEtTopicContent = (EditText) findViewById(R.id.et_topic_content);
        mEtTopicContent.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {

    }

    @Override
    public void onDragBottom(boolean rightToLeft) {
        // A drag that is not right-to-left closes the screen; a right-to-left drag is ignored.
        if (rightToLeft == false) {
            finish();//关闭Activity
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_top_right_submit) {
            saveTopic(mNoteId);
        }
    }

    /**
     * Checks run title first, then content, and the first failure shows a toast and returns, so
     * the user sees one message at a time. An empty field is rejected, a 100-character title
     * passes while 101 fails, and content may be up to 300 characters.
     */
    private void saveTopic(long noteId) {
        String title = mEtTopicTitle.getText().toString();
        String content = mEtTopicContent.getText().toString();
        if (TextUtils.isEmpty(title)) {
            showLongToast("请输入话题标题");
            return;
        } else if (title.length() > 100) {
            showLongToast("话题标题请少于 100 字");
            return;
        }
        if (TextUtils.isEmpty(content)) {
            showLongToast("请输入话题内容");
            return;
        } else if (content.length() > 300) {
            showLongToast("话题内容请少于 300 字");
            return;
        }
        // The activity that opened this one receives the title and content with RESULT_OK only if
        // it started this one for a result; finish then returns control to it.
        setResult(RESULT_OK, new Intent().putExtra(RESULT_TOPIC_TITLE, title).putExtra(RESULT_TOPIC_CONTENT, content));
        finish();
    }

    /**
     * 提交话题到服务器
     *
     * @param title
     * @param content
     * @param userId
     */
    private void postTopic(String title, String content, long userId) {
        WenoteApplication application = WenoteApplication.getInstance();
        String token = application.getCurrentUserToken();
        //-------------------- 提交服务器 ------------------------
        HttpRequest.postTopicByToken(token, title, content, userId, 102, new OnHttpResponseListener() {

            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                LogUtil.d("requestCode " + requestCode + ", resultJson=" + resultJson);
                if (resultJson == null) {//json解析错误
                    showLongToast("话题创建失败");
                } else {
                    // Wraps the single JSON object in brackets so parseArray yields a one-element
                    // list; a null list, an empty list or a null first element all count as
                    // failure.
                    List<Topic> list = JSON.parseArray("[" + resultJson + "]", Topic.class);
                    if (list == null || list.isEmpty() || list.get(0) == null) {//json格式错误
                        showLongToast("话题创建失败");
                    } else {
                        Topic topic = list.get(0);
                        showLongToast("话题成功 "+topic.getId());
                        // The screen closes only on success, so a failed post leaves the form open
                        // for another try.
                        finish();//关闭Activity
                    }

                }
            }
        });
    }




    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        // A null body counts as failure, but only CODE_USER_PROFILE gets a toast; other codes are
        // dropped silently.
        if (resultJson == null) {//json解析错误
            if (requestCode == CODE_USER_PROFILE) {
                showLongToast("用户信息错误，请重新登录");
            }
        } else {//执行操作
            LogUtil.d("resultJson=" + resultJson);

            //解析json格式
            String jsonArray = "[" + resultJson + "]";
            // Replies with any other request code are logged and then ignored.
            if (requestCode == CODE_USER_PROFILE) {
                List<Profile> list = JSON.parseArray(jsonArray, Profile.class);

                if (list == null || list.isEmpty() || list.get(0) == null) {//json格式错误
                    showLongToast("用户信息错误，请重新登录");
                } else {
                    Profile profile = list.get(0);
                    // Replaces the profile held by the application singleton, so later reads see
                    // this user.
                    WenoteApplication.getInstance().setProfile(profile);//更新用户数据
                    showLongToast("登录成功");
                }

            }
        }
    }
}
