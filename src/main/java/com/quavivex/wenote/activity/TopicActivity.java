/*
 * Shows one topic with its comments and lets a logged-in user post a comment or a reply to one.
 * The topic title and content come from CacheManager on a background thread, while the comments
 * come from HttpRequest.getCommentsOfTopic and arrive through parseArray and setList. Tapping a
 * comment stores its id in mSelectCommentId and changes the input hint. submit sends that id with
 * the text, and after a successful post it reloads the comments and resets the input and the reply
 * target.
 */
package com.quavivex.wenote.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elranex.library.base.BaseHttpListActivity;
import com.elranex.library.interfaces.AdapterCallBack;
import com.elranex.library.interfaces.CacheCallBack;
import com.elranex.library.interfaces.OnBottomDragListener;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.manager.CacheManager;
import com.elranex.library.util.JSON;
import com.elranex.library.util.Log;
import com.quavivex.wenote.R;
import com.quavivex.wenote.adapter.TopicCommentAdapter;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.model.Topic;
import com.quavivex.wenote.model.TopicComment;
import com.quavivex.wenote.util.AppUtil;
import com.quavivex.wenote.util.HttpRequest;
import com.quavivex.wenote.util.LogUtil;

import java.util.List;

public class TopicActivity extends BaseHttpListActivity<TopicComment, ListView, TopicCommentAdapter> implements View.OnClickListener, OnBottomDragListener, CacheCallBack<TopicComment> {
    private static final String TAG = "TopicActivity";
    public static final String INTENT_RANGE = "INTENT_RANGE";
    public static final int RANGE_ALL = 0;
    public static final int RANGE_RECOMMEND = 1;
    /**
     * Request code passed with a posted comment.
     */
    public static final int CODE_POST_QUESTION = 1001;
    public static final int CODE_USER_PROFILE = 1002;
    private int mRange = RANGE_ALL;
    private long mTopicId = 0;
    /**
     * Id of the comment being replied to; 0 while no comment has been tapped.
     */
    private long mSelectCommentId = 0;

    private TextView mTvTopicTitle;
    private TextView mTvTopicContent;
    private TextView mTvTopbarTitle;
    private ImageView mIvEmojiBtn;
    private EditText mEtCommentContent;
    private TextView mTvSubmitBtn;

    public static Intent createIntent(Context context, long topicId) {
        return new Intent(context, TopicActivity.class).putExtra("INTENT_ID", topicId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_activity, this);
        intent = getIntent();
        mRange = intent.getIntExtra(INTENT_RANGE, RANGE_ALL);
        // Without a positive INTENT_ID the screen finishes with an error message at once, before
        // any cache or network setup.
        mTopicId = intent.getLongExtra("INTENT_ID", mTopicId);
        if(mTopicId <= 0) {
            finishWithError("用户不存在！");
            return;
        }

        initCache(this);
        initView();
        initData();
        initEvent();
        HttpRequest.getCommentsOfTopic(mTopicId, 0, this);
    }

    @Override
    public void initView() {
        super.initView();
        mTvTopicTitle = (TextView) findViewById(R.id.tv_topic_title);
        // The title, content and emoji views get this listener, but onClick acts only on the
        // submit button.
        mTvTopicTitle.setOnClickListener(this);
        mTvTopicContent = (TextView) findViewById(R.id.tv_topic_content);
        mTvTopicContent.setOnClickListener(this);
        mIvEmojiBtn = (ImageView) findViewById(R.id.iv_emoji_btn);
        mIvEmojiBtn.setOnClickListener(this);
        mEtCommentContent = (EditText) findViewById(R.id.et_comment_content);
        mTvSubmitBtn = (TextView) findViewById(R.id.tv_submit_btn);
        mTvSubmitBtn.setOnClickListener(this);

        mTvTopbarTitle = (TextView) findViewById(R.id.tv_topbar_title);
    }

    @Override
    public void setList(final List<TopicComment> list) {
        setList(new AdapterCallBack<TopicCommentAdapter>() {
            @Override
            public TopicCommentAdapter createAdapter() {
                return new TopicCommentAdapter(context);
            }

            @Override
            public void refreshAdapter() {
                if(list != null) {
                    // The top bar shows the number of comments, for example "12 条评论". A null list
                    // leaves the title unchanged and clears the adapter.
                    mTvTopbarTitle.setText(list.size()+" 条评论");

                    // newest comments first
                    AppUtil.sortDataList(list);
                }
                adapter.refresh(list);
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // Auto load-more is turned off, since every fetch returns the same comments.
        enableAutoLoadMore(false);
        runThread("initData", new Runnable() {
            @Override
            public void run() {
                // Reads the topic from the cache under its id as a string, off the UI thread;
                // setView then moves back to the UI thread to set the text.
                setView(CacheManager.getInstance().get(Topic.class, "" + mTopicId));
            }
        });
    }

    private Topic mTopic;
    private void setView(Topic topic) {
        mTopic = topic;
        // With no cached topic, mTopic stays null and the title and content views keep their
        // layout text.
        if(mTopic == null) {
            Log.w(TAG, "setView  mTopic == null >> mTopic = new User();");
            return;
        }

        runUiThread(new Runnable() {
            @Override
            public void run() {
                mTvTopicTitle.setText(mTopic.getTitle());
                mTvTopicContent.setText(mTopic.getContent());
            }
        });
    }

    @Override
    public void getListAsync(int page) {
        // The page is ignored, so each load asks for the full comment list again with 0.
        HttpRequest.getCommentsOfTopic(mTopicId, 0, this);
    }

    @Override
    public List<TopicComment> parseArray(String json) {
        return JSON.parseArray(json, TopicComment.class);
    }

    @Override
    public Class<TopicComment> getCacheClass() {
        return TopicComment.class;
    }

    @Override
    public String getCacheGroup() {
        // The group depends on the topic id and mRange. createIntent sets no INTENT_RANGE, so it is
        // RANGE_ALL unless a caller adds it.
        return "topic=" + mTopicId + "&range=" + mRange;
    }

    @Override
    public String getCacheId(TopicComment comment) {
        return comment == null ? null : "" + comment.getId();
    }

    @Override
    public int getCacheCount() {
        // Returns 10 as the cache count.
        return 10;
    }

    @Override
    public void initEvent() {
        super.initEvent();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit_btn:
                submit();
                break;
        }
    }

    @Override
    public void onDragBottom(boolean rightToLeft) {
        if(rightToLeft) {
            return;
        }
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.d("TopicActivity onItemClick id " + id);
        // The tapped row id becomes the reply target, and it stays set until a post succeeds.
        mSelectCommentId = id;
        TopicComment comment = adapter.getItem(position);
        // The hint names the user being replied to only when the comment carries a profile.
        if(comment != null && comment.get_userProfile() != null) {
            mEtCommentContent.setHint("回复 "+comment.get_userProfile().getNickname() + " :");
        }
    }

    private void submit() {
        String content = mEtCommentContent.getText().toString();
        // Empty text is rejected, and so is anything over 150 characters: 150 is accepted and 151
        // gets a toast.
        if(TextUtils.isEmpty(content)) {
            showLongToast("您还没有输入评论内容");
            return;
        } else if(content.length() > 150) {
            showLongToast("问题内容请少于 150 字");
            return;
        }

        // When nobody is logged in, submit does nothing and gives no message.
        if(WenoteApplication.getInstance().isLoggedIn()) {
            HttpRequest.postTopicCommentByToken(WenoteApplication.getInstance().getCurrentUserToken(), mTopicId, mSelectCommentId, content, CODE_POST_QUESTION, new OnHttpResponseListener() {
                @Override
                public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                    LogUtil.d("requestCode "+requestCode+", resultJson=" + resultJson);
                    // A null response leaves the text, hint and reply target untouched, so the
                    // user can try again.
                    if(resultJson == null) {
                        return;
                    }
                    // The list is reloaded before the input is cleared, so the new comment shows
                    // up from the server reply.
                    getListAsync(0);
                    mEtCommentContent.setText(null);
                    mEtCommentContent.setHint("有什么想说的，快写下来吧");
                    mSelectCommentId = 0;
                    hideInput();

                    // The reply is a single JSON object; wrapping it in brackets lets parseArray
                    // read it as a one-element list.
                    List<TopicComment> result = JSON.parseArray("[" + resultJson + "]", TopicComment.class);
                    if (result != null && !result.isEmpty() && result.get(0) != null) {
                        TopicComment comment = result.get(0);
                    }
                }
            });
        }
    }

    private void hideInput() {
        // Closes the soft keyboard that was opened for the comment field.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null && mEtCommentContent != null) {
            imm.hideSoftInputFromWindow(mEtCommentContent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void postComment() {
        // Posts a fixed text with parent id 0 and request code 102, and reloads the comments
        // whenever the response is not null.
        HttpRequest.postTopicCommentByToken(WenoteApplication.getInstance().getCurrentUserToken(), mTopicId, 0, "徐形式从执徐形式从做表行那个做表率", 102, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                LogUtil.d("requestCode "+requestCode+", resultJson=" + resultJson);
                if(resultJson == null) {
                    return;
                }
                getListAsync(0);

                List<TopicComment> result = JSON.parseArray("[" + resultJson + "]", TopicComment.class);
                if (result != null && !result.isEmpty() && result.get(0) != null) {
                    TopicComment comment = result.get(0);
                }
            }
        });
    }

}
