/*
 * Shows one question with its author, its answers and a favorite toggle, on top of a base list
 * activity that drives paging, adapter refresh and caching through the overridden hooks. onCreate
 * takes the question id from the intent, loads a cached Question on a worker thread and binds it
 * on the UI thread, and asks the server whether the current user has favorited it. Answer requests
 * go out from getListAsync and onResume; parseArray turns a JSON array into Answer objects and
 * setList shows them. The mIsFav flag is set by the favorites lookup and by the post and delete
 * callbacks, and the favorite button reads it to choose between posting and deleting.
 */
package com.quavivex.wenote.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.elranex.library.base.BaseHttpListActivity;
import com.elranex.library.interfaces.AdapterCallBack;
import com.elranex.library.interfaces.CacheCallBack;
import com.elranex.library.interfaces.OnBottomDragListener;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.manager.CacheManager;
import com.elranex.library.util.JSON;
import com.elranex.library.util.Log;
import com.quavivex.wenote.R;
import com.quavivex.wenote.adapter.AnswerAdapter;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.model.Answer;
import com.quavivex.wenote.model.Profile;
import com.quavivex.wenote.model.Question;
import com.quavivex.wenote.model.QuestionFav;
import com.quavivex.wenote.util.AppUtil;
import com.quavivex.wenote.util.HttpRequest;
import com.quavivex.wenote.util.LogUtil;
import com.quavivex.wenote.util.Utils;

import java.util.List;

public class QuestionActivity2 extends BaseHttpListActivity<Answer, ListView, AnswerAdapter>
        implements OnHttpResponseListener, OnBottomDragListener, CacheCallBack<Answer>, View.OnClickListener {
    private static final String TAG = "AnswerListActivity";

    /**
     * Extra key for the range; its value lands in mRange, which is part of the cache group key.
     */
    public static final String INTENT_RANGE = "INTENT_RANGE";
    public static final int RANGE_ALL = 0;
    public static final int RANGE_RECOMMEND = 1;

    /**
     * The question id travels under "INTENT_ID", the same key onCreate reads, and without it
     * onCreate finishes at once.
     */
    public static Intent createIntent(Context context, long questionId) {
        return new Intent(context, QuestionActivity2.class)
                .putExtra("INTENT_ID", questionId);
    }

    private int mRange = RANGE_ALL;
    private Question mQuestion;
    private TextView mTvAuthorName;
    private TextView mTvQuestionTitle;
    private TextView mTvAuthorFollow;
    private TextView mTvTopRightSubmit;
    private TextView mTvAnswerCount;
    private ImageView mIvAuthorAvatar;
    private TextView mTvAuthorSchool;
    private LinearLayout mLlQuestionFavBtn;
    /**
     * Stays 0 when the extra is absent, and onCreate treats any id of 0 or below as invalid.
     */
    private long mQuestionId = 0;
    /**
     * Request codes that onHttpResponse matches; only the favorites code gets handling of its own
     * there.
     */
    public static final int CODE_GET_ANSWERS_OF_QUESTION = 1002;
    public static final int CODE_GET_QUESTION_FAVORITES = 1003;
    private ImageView mIvFavIcon;
    /**
     * Whether the current user has favorited this question; false until a favorites lookup or a
     * post callback says otherwise, and it decides what the favorite button does.
     */
    private boolean mIsFav = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.question_activity, this);

        intent = getIntent();
        mRange = intent.getIntExtra(INTENT_RANGE, mRange);
        mQuestionId = intent.getLongExtra("INTENT_ID", mQuestionId);
        // An invalid id ends the activity before any cache or view setup, so no request is sent
        // with a bad id.
        if (mQuestionId <= 0) {
            finishWithError("用户不存在！");
            return;
        }

        initCache(this);
        // Views must be bound before initData, because the cached question is written into these
        // fields as soon as it loads.
        initView();
        initData();
        initEvent();

        // Runs alongside the cache load; its result sets the favorite icon and flag in
        // onHttpResponse.
        HttpRequest.getQuestionFavorites(WenoteApplication.getInstance().getCurrentUserId(), mQuestionId, CODE_GET_QUESTION_FAVORITES, this);
    }

    @Override
    public void initView() {
        super.initView();
        mTvAuthorName = (TextView) findViewById(R.id.tv_author_name);
        mTvAuthorName.setOnClickListener(this);
        mTvQuestionTitle = (TextView) findViewById(R.id.tv_question_title);
        mTvQuestionTitle.setOnClickListener(this);
        mTvAuthorFollow = (TextView) findViewById(R.id.tv_author_follow);
        mTvAuthorFollow.setOnClickListener(this);
        mIvFavIcon = (ImageView) findViewById(R.id.iv_fav_icon);
        mLlQuestionFavBtn = (LinearLayout) findViewById(R.id.ll_question_fav_btn);
        mLlQuestionFavBtn.setOnClickListener(this);
        mTvTopRightSubmit = (TextView) findViewById(R.id.tv_top_right_submit);
        mTvTopRightSubmit.setOnClickListener(this);
        mTvAnswerCount = (TextView) findViewById(R.id.tv_answer_count);
        mIvAuthorAvatar = (ImageView) findViewById(R.id.iv_author_avatar);
        mTvAuthorSchool = (TextView) findViewById(R.id.tv_author_school);
    }

    @Override
    public void initData() {
        super.initData();

        // The cache read runs off the UI thread; setView then posts the view updates back to the
        // UI thread.
        runThread("initData", new Runnable() {
            @Override
            public void run() {
                // Questions are cached under their id as a string, so the key for question 42 is
                // "42". A cache miss gives null and setView leaves the views empty.
                setView(CacheManager.getInstance().get(Question.class, "" + mQuestionId));
            }
        });
    }

    private void setView(final Question question) {
        // Stored even when null, so later clicks pass a null title instead of reading a question
        // that never loaded.
        mQuestion = question;

        if (mQuestion == null) {
            Log.w(TAG, "setView  mQuestion == null >> mQuestion = new User();");
            return;
        }

        runUiThread(new Runnable() {
            @Override
            public void run() {
                Profile profile = mQuestion.get_userProfile();
                // Author name, school, follow label and avatar all come from the profile, so
                // without one only the title is shown.
                if (profile != null) {
                    mTvAuthorName.setText(profile.getNickname());
                    mTvAuthorSchool.setText(Utils.formatUserSchool(profile));

                    // The follow state is read from the question, not from the profile, and picks
                    // both the label text and its color.
                    if (question.is_followed()) {
                        mTvAuthorFollow.setText("已关注");
                        mTvAuthorFollow.setTextColor(BMapManager.getContext().getColor(R.color.gray_text_3));
                    } else {
                        mTvAuthorFollow.setText("+ 关注");
                        mTvAuthorFollow.setTextColor(BMapManager.getContext().getColor(R.color.title_bar_text_slt));
                    }

                    AppUtil.setProfileAvatar(profile, context, mIvAuthorAvatar);
                }

                mTvQuestionTitle.setText(mQuestion.getTitle());
            }
        });
    }

    /**
     * The base list activity calls this with parsed answers; the callback creates the adapter and
     * refreshes it with the new list.
     */
    @Override
    public void setList(final List<Answer> answers) {
        setList(new AdapterCallBack<AnswerAdapter>() {

            @Override
            public AnswerAdapter createAdapter() {
                return new AnswerAdapter(QuestionActivity2.this.context);
            }

            @Override
            public void refreshAdapter() {
                adapter.refresh(answers);
                // Counts only the answers in this list, so a null or empty list shows a count of
                // 0.
                if (answers != null && answers.size() > 0) {
                    mTvAnswerCount.setText(answers.size() + " 个回答");
                } else {
                    mTvAnswerCount.setText("0" + " 个回答");
                }
            }
        });
    }

    @Override
    public void getListAsync(int page) {
        // The page argument is not used; the request always carries RANGE_ALL.
        HttpRequest.getAnswersOfQuestion(mQuestionId, RANGE_ALL, this);
    }

    @Override
    public List<Answer> parseArray(String json) {
        return JSON.parseArray(json, Answer.class);
    }

    @Override
    public Class<Answer> getCacheClass() {
        return Answer.class;
    }

    /**
     * The group depends on mQuestionId and mRange, so answers of different questions are kept in
     * separate groups.
     */
    @Override
    public String getCacheGroup() {
        // For question 42 with the default range the group is "questionId=42&range=0".
        return "questionId=" + mQuestionId + "&range=" + mRange;
    }

    @Override
    public String getCacheId(Answer bean) {
        // A null answer gets a null id; others are keyed by their numeric id as a string.
        return bean == null ? null : "" + bean.getId();
    }

    @Override
    public int getCacheCount() {
        return 10;
    }

    @Override
    public void initEvent() {
        super.initEvent();
    }

    @Override
    public void onDragBottom(boolean rightToLeft) {
        // Only a left-to-right drag closes the screen; the other direction does nothing.
        if (!rightToLeft) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.d(TAG + " onItemClick id " + id);

        // The list row id is passed as the answer id, along with the question title, or null if
        // the question has not loaded.
        toActivity(AnswerActivity.createIntent(context, id, mQuestion == null ? null : mQuestion.getTitle()));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_question_fav_btn:
                addQuestionFav();
                break;

            case R.id.tv_author_follow:

                break;
            case R.id.tv_top_right_submit:
                // Opens the answer editor for this question; onResume reloads the answers when the
                // user comes back.
                toActivity(AnswerEditActivity.createIntent(context, mQuestionId, mQuestion == null ? null : mQuestion.getTitle()));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads answers on each return to the screen, so answers written in the editor show up.
        HttpRequest.getAnswersOfQuestion(mQuestionId, RANGE_ALL, this);
    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        // The base class handles the response first; the code below only adds handling for the
        // favorites lookup.
        super.onHttpResponse(requestCode, resultJson, e);

        LogUtil.d("resultJson=" + resultJson);

        if (resultJson == null) {
            // A failed favorites lookup is shown as not favorited; other failed requests need
            // nothing here.
            if (requestCode == CODE_GET_QUESTION_FAVORITES) {
                mIvFavIcon.setImageResource(R.drawable.icon_sc);
                mIsFav = false;

            }
            return;
        }

        if (requestCode == CODE_GET_QUESTION_FAVORITES) {
            List<QuestionFav> questionFavs = JSON.parseArray(resultJson, QuestionFav.class);
            // Only a non-empty list with a non-null first entry marks the question as favorited;
            // an empty list leaves the current state unchanged.
            if (questionFavs != null && !questionFavs.isEmpty() && questionFavs.get(0) != null) {
                QuestionFav questionFav = questionFavs.get(0);
                mIvFavIcon.setImageResource(R.drawable.icon_sc_1);
                mIsFav = true;
            }
        }
    }

    private void addQuestionFav() {
        // Toggles on mIsFav: a favorited question is removed, otherwise it is added; icon and flag
        // change only in the server callbacks.
        if (mIsFav) {
            deleteFav(mQuestion);
        } else {
            postFav(mQuestion);
        }
    }

    private void postFav(final Question question) {
        HttpRequest.postQuestionFavoritesByToken(WenoteApplication.getInstance().getCurrentUserToken(), mQuestionId, 1, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                LogUtil.d("resultJson=" + resultJson);

                // On a null reply nothing changes, so the icon keeps showing the old state.
                if (resultJson == null) {
                    return;
                }

                // The icon and flag switch on any non-null reply, before the body is parsed, so a
                // reply that parses to nothing still counts as favorited.
                mIvFavIcon.setImageResource(R.drawable.icon_sc_1);
                mIsFav = true;

                // the response is a single object, wrap it to parse as an array
                List<QuestionFav> questionFavs = JSON.parseArray("[" + resultJson + "]", QuestionFav.class);
                if (questionFavs != null && !questionFavs.isEmpty() && questionFavs.get(0) != null) {
                    QuestionFav questionFav = questionFavs.get(0);
                    showShortToast("收藏了问题ID  " + questionFav.getId());
                }
            }
        });
    }

    private void deleteFav(final Question question) {
        HttpRequest.deleteQuestionFavoritesByToken(WenoteApplication.getInstance().getCurrentUserToken(), mQuestionId, 1, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                LogUtil.d("resultJson=" + resultJson);

                // As in postFav, a null reply leaves the state alone and any other reply marks the
                // question as not favorited.
                if (resultJson == null) {
                    return;
                }

                mIvFavIcon.setImageResource(R.drawable.icon_sc);
                mIsFav = false;

                // Here the reply is parsed as it is, without wrapping, so the toast shows only
                // when the body is already a JSON array with a first entry.
                List<QuestionFav> questionFavs = JSON.parseArray(resultJson, QuestionFav.class);
                if (questionFavs != null && !questionFavs.isEmpty() && questionFavs.get(0) != null) {
                    QuestionFav questionFav = questionFavs.get(0);
                    showShortToast("取消收藏了问题ID  " + questionFav.getId());
                }
            }
        });
    }
}
