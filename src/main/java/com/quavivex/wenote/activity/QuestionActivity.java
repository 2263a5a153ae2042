/*
 * Shows one question, chosen by a long id from the launching intent, as a header (author, title,
 * time, favorite state) above a RecyclerView of its answers. onCreate rejects ids of zero or less,
 * then sets up the cache and views, builds mAnswerCacheHelper and asks the server whether the
 * current user favorited the question. onResume and getListAsync fetch the answers, sending the
 * user's token when logged in. Server replies arrive in onHttpResponse, which picks a branch by
 * request code. Like and follow replies patch the matching answers in the adapter's data and save
 * them again through mAnswerCacheHelper, while favoriting has its own listeners that share the
 * mIsFav flag.
 */
package com.quavivex.wenote.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.elranex.library.base.BaseHttpListActivity;
import com.elranex.library.interfaces.CacheCallBack;
import com.elranex.library.interfaces.OnBottomDragListener;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.manager.CacheManager;
import com.elranex.library.util.JSON;
import com.elranex.library.util.Log;
import com.quavivex.wenote.R;
import com.quavivex.wenote.adapter.AnswerAdapter;
import com.quavivex.wenote.adapter.AnswerQuickAdapter;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.manager.CacheHelper;
import com.quavivex.wenote.model.Answer;
import com.quavivex.wenote.model.AnswerLike;
import com.quavivex.wenote.model.Follow;
import com.quavivex.wenote.model.Profile;
import com.quavivex.wenote.model.Question;
import com.quavivex.wenote.model.QuestionFav;
import com.quavivex.wenote.util.AppUtil;
import com.quavivex.wenote.util.HttpRequest;
import com.quavivex.wenote.util.LogUtil;
import com.quavivex.wenote.util.TimeUtil;
import com.quavivex.wenote.util.Utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Although the base class is typed with ListView and AnswerAdapter, the answers on screen go
 * through the RecyclerView and AnswerQuickAdapter built in initView.
 */
public class QuestionActivity extends BaseHttpListActivity<Answer, ListView, AnswerAdapter>
        implements OnHttpResponseListener, OnBottomDragListener, CacheCallBack<Answer>, View.OnClickListener {

    /**
     * Intent extra key for the range; onCreate reads it, and the value becomes part of the cache
     * group.
     */
    public static final String INTENT_RANGE = "INTENT_RANGE";
    public static final int RANGE_ALL = 0;
    public static final int RANGE_RECOMMEND = 1;

    /**
     * Only "INTENT_ID" is put in the intent, so screens opened this way keep the default
     * RANGE_ALL.
     */
    public static Intent createIntent(Context context, long mQuestionId) {

        return new Intent(context, QuestionActivity.class)
                .putExtra("INTENT_ID", mQuestionId);
    }

    /**
     * Request codes passed with HttpRequest calls so that onHttpResponse can tell which reply it
     * is handling.
     */
    public static final int CODE_GET_ANSWERS_OF_QUESTION = 1002;
    public static final int CODE_GET_QUESTION_FAVORITES = 1003;
    public static final int CODE_POST_ANSWER_LIKE = 1004;
    public static final int CODE_DELETE_ANSWER_LIKE = 1005;
    public static final int CODE_POST_FOLLOW = 1025;
    public static final int CODE_DELETE_FOLLOW = 1026;
    public static final int CODE_GET_ANSWER = 1027;
    private static final String TAG = "QuestionActivity";

    private LinearLayout mLlQuestionFavBtn;
    private LinearLayout mLlNoContent;
    private RecyclerView recyclerView;
    private AnswerQuickAdapter mAdapter;

    private ImageView mIvAuthorAvatar;
    private ImageView mIvFavIcon;
    private TextView mTvAuthorFollow;
    private TextView mTvAuthorName;
    private TextView mTvAuthorSchool;
    private TextView mTvQuestionTitle;
    private TextView mTvQuestionTime;
    private TextView mTvTopRightSubmit;
    private TextView mTvAnswerCount;

    private ImageView mIvAddAnswer;

    private FrameLayout mFlContentRoot;
    private Question mQuestion;
    /**
     * Set true by the favorites lookup or by a successful postFav, and false by deleteFav;
     * addQuestionFav reads it to choose which request to send.
     */
    private boolean mIsFav = false;

    private int mRange = RANGE_ALL;

    /**
     * Stays 0 unless the intent carries "INTENT_ID"; onCreate ends the screen for any value of
     * zero or less.
     */
    private long mQuestionId;
    /**
     * Created in initData and released in onDestroy, so it is still null when onCreate returns
     * early on a bad id.
     */
    private CacheHelper<Answer> mAnswerCacheHelper;

    @Override
    public int getCacheCount() {

        return 10;
    }

    /**
     * These defaults are the fallbacks handed to getIntExtra and getLongExtra in onCreate.
     */
    public QuestionActivity() {

        mRange = RANGE_ALL;

        mQuestionId = 0 ;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_question, this);

        intent = getIntent();

        // Both extras have to be read before initCache, because getCacheGroup builds the group
        // name from mQuestionId and mRange.
        mRange = intent.getIntExtra(INTENT_RANGE, mRange);

        mQuestionId = intent.getLongExtra("INTENT_ID", mQuestionId);

        // A missing extra leaves the id at 0, so this catches both an absent and a non-positive
        // id; returning stops any view setup or request.
        if (mQuestionId <= 0) {

            finishWithError("用户不存在！");

            return;

        }

        //缓存始终要初始化
        initCache(this);

        // initView has to run first, since setView, called from initData's worker thread, writes
        // into the header views found there.
        initView();
        initData();
        initEvent();

        //获取我对这个问题是不是收藏过
        HttpRequest.getQuestionFavorites(WenoteApplication.getInstance().getCurrentUserId(),
                mQuestionId, CODE_GET_QUESTION_FAVORITES, this);

    }

    public void initView() {
        super.initView();

        // The answer list is this RecyclerView, fed by AnswerQuickAdapter.
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mAdapter = new AnswerQuickAdapter(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(BMapManager.getContext()));
        recyclerView.setAdapter(mAdapter);

        // The header is inflated against recyclerView without being attached, then handed to the
        // adapter, where it takes position 0; this is why row updates later add 1 to a data index.
        LinearLayout header = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.activity_question_header, recyclerView, false);

        mAdapter.addHeaderView(header);

        mAdapter.openLoadAnimation();

        mTvAuthorName = (TextView) header.findViewById(R.id.tv_author_name);
        mTvAuthorName.setOnClickListener(this);

        mIvAuthorAvatar = (ImageView) header.findViewById(R.id.iv_author_avatar);


        mTvAuthorSchool = (TextView) header.findViewById(R.id.tv_author_school);


        mTvAuthorFollow = (TextView) header.findViewById(R.id.tv_author_follow);
        mTvAuthorFollow.setOnClickListener(this);


        mTvQuestionTitle = (TextView) header.findViewById(R.id.tv_question_title);
        mTvQuestionTitle.setOnClickListener(this);


        mTvQuestionTime = (TextView) header.findViewById(R.id.tv_question_time);


        mIvFavIcon=(ImageView) header.findViewById(R.id.iv_fav_icon);

        mLlQuestionFavBtn=(LinearLayout) header.findViewById(R.id.ll_question_fav_btn);

        mLlQuestionFavBtn.setOnClickListener(this);

        // The submit text, add-answer button and empty-state layout are looked up on the activity
        // rather than in the header.
        mTvTopRightSubmit = (TextView) findViewById(R.id.tv_top_right_submit);
        mTvTopRightSubmit.setOnClickListener(this);

        mTvAnswerCount=(TextView) header.findViewById(R.id.tv_answer_count);

        mIvAddAnswer=(ImageView) findViewById(R.id.iv_add_answer);
        mIvAddAnswer.setOnClickListener(this);

        mLlNoContent=(LinearLayout) findViewById(R.id.ll_no_content);

        mFlContentRoot= (FrameLayout) view.findViewById(R.id.fl_content_root);

        // White by default; setList switches this root to app_bg when there are no answers.
        mFlContentRoot.setBackgroundResource(R.color.white);

    }

    @Override
    public void initData() {
        super.initData();

        // The cached question is read off the main thread, keyed by the id as text (id 42 gives
        // "42"); setView then posts its view work back to the UI thread.
        runThread("initData", new Runnable() {
            @Override
            public void run() {
                setView(CacheManager.getInstance().get(Question.class, mQuestionId + ""));
            }
        });

        // A second cache client with the same group and id rules as the activity's own callbacks;
        // like and follow replies use it to store changed answers.
        mAnswerCacheHelper = new CacheHelper<>(context, new CacheCallBack<Answer>() {
            @Override
            public Class<Answer> getCacheClass() {
                return Answer.class;
            }

            @Override
            public String getCacheGroup() {
                // The cache group includes the question and the range, so answers loaded for
                // different questions or ranges are cached apart.
                return "questionId=" + mQuestionId + "&range=" + mRange;
            }

            @Override
            public String getCacheId(Answer item) {
                // A null answer has no id; otherwise the id becomes text, so answer 7 is stored
                // under "7".
                return item == null ? null : item.getId() + "";
            }

            @Override
            public int getCacheCount() {
                return 10;
            }
        });

    }

    @Override
    protected void onResume() {
        // Answers are fetched every time the screen comes to the front, including right after
        // onCreate, sending the token when the user is logged in.
        super.onResume();

        if (WenoteApplication.getInstance().isLoggedIn()) {

            HttpRequest.getAnswersOfQuestionByToken(WenoteApplication.getInstance().getCurrentUserToken(),
                    mQuestionId, CODE_GET_ANSWERS_OF_QUESTION, this);

        } else {
            HttpRequest.getAnswersOfQuestion(mQuestionId, CODE_GET_ANSWERS_OF_QUESTION, this);
        }


    }

    @Override
    public void initEvent() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mAnswerCacheHelper != null) {
            mAnswerCacheHelper.onDestroy();
        }
    }



    /**
     * Stores the question even when it is null, but a null question leaves the header untouched.
     * Author fields are filled only when the question carries a profile, while the title, time and
     * adapter's question are set in every non-null case.
     */
    private void setView(Question question) {
        this.mQuestion = question;

        if (mQuestion == null) {
            Log.w(TAG, "setView  mQuestion == null >> mQuestion = new User();");
            return;
        }

        runUiThread(new Runnable() {
            @Override
            public void run() {
                Profile userProfile=mQuestion.get_userProfile();
                if (userProfile!=null) {

                    mTvAuthorName.setText(userProfile.getNickname());
                    mTvAuthorSchool.setText(Utils.formatUserSchool(userProfile));

                    Profile profile = WenoteApplication.getInstance().getProfile();

                    // Comparing profile ids tells whether the viewer wrote the question; when no
                    // one is logged in, getProfile gives null and the else branch runs.
                    if (profile != null && userProfile.getId() == profile.getId()) {

                        mTvAuthorFollow.setVisibility(View.INVISIBLE);

                    }
                    else {

                        mTvAuthorFollow.setVisibility(View.INVISIBLE);
                        // The follow label and color follow the question's is_followed flag.
                        if(question.is_followed()) {
                            mTvAuthorFollow.setText("已关注");

                            mTvAuthorFollow.setTextColor(
                                    BMapManager.getContext().getColor(R.color.gray_text_3));

                        }
                        else {

                            mTvAuthorFollow.setText("+ 关注");

                            mTvAuthorFollow.setTextColor(
                                    BMapManager.getContext().getColor(R.color.title_bar_text_slt));

                        }
                    }


                    AppUtil.setProfileAvatar(userProfile,
                    context,mIvAuthorAvatar);
                }

                mAdapter.setQuestion(mQuestion);
                mTvQuestionTitle.setText(mQuestion.getTitle());
                // When the date can't be parsed, the time view keeps its previous text; otherwise
                // the text starts with " | " to separate it from the school.
                Date date= AppUtil.parseDate(mQuestion.getCreated_at());
                if (date!=null) {
                    mTvQuestionTime.setText(" | " + TimeUtil.getTimeFormatText(date));
                }

            }
        });
    }

    /**
     * Turns the answers reply, a JSON array, into Answer objects.
     */
    @Override
    public List<Answer> parseArray(String json) {
        return JSON.parseArray(json, Answer.class);
    }

    @Override
    public Class<Answer> getCacheClass() {
        return Answer.class;
    }

    /**
     * For question 42 in RANGE_ALL this gives "questionId=42&range=0".
     */
    @Override
    public String getCacheGroup() {
        return "questionId=" + mQuestionId + "&range=" + mRange;
    }

    @Override
    public String getCacheId(Answer item) {
        return item == null ? null : item.getId() + "";
    }

    /**
     * Only a left-to-right drag closes the screen; a right-to-left drag is ignored.
     */
    @Override
    public void onDragBottom(boolean rightToLeft) {

        if (rightToLeft) {
            return;
        }

        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        LogUtil.d("QuestionActivity onItemClick id " + id);

        // The row id is passed as the answer id; the title is null when the question has not been
        // loaded.
        toActivity(AnswerActivity.createIntent(context, id, mQuestion == null ? null : mQuestion.getTitle()));
    }

    /**
     * Besides returning false, it opens the login screen, so callers only need to stop.
     */
    private boolean isLoggedIn() {

        if(!WenoteApplication.getInstance().isLoggedIn()) {

            toActivity(LoginActivity.createIntent(context));

            return false;
        }

        return true;
    }


    /**
     * A null or empty list clears the adapter, shows "0 个回答" and the empty-state layout; otherwise
     * the list is sorted, counted and replaces the adapter's data.
     */
    public void setList(List<Answer> list) {

        if (list == null || list.size() <= 0) {

            mTvAnswerCount.setText("0 个回答");
            mAdapter.getData().clear();
            mAdapter.notifyDataSetChanged();

            mFlContentRoot.setBackgroundResource(R.color.app_bg);

            recyclerView.setBackgroundResource(R.color.white);
            mLlNoContent.setVisibility(View.VISIBLE);

        } else {

            //按赞的次数倒序排列
            list.sort(new Comparator<Answer>() {
                @Override
                public int compare(Answer o1, Answer o2) {

                    return o2.get_like_count()-o1.get_like_count();
                }


            });

            // The background colors swap with the empty case so the list area stands out when
            // answers exist.
            recyclerView.setBackgroundResource(R.color.app_bg);

            mLlNoContent.setVisibility(View.GONE);

            mTvAnswerCount.setText(list.size()+" 个回答");

            mAdapter.replaceData(list);

        }
    }

    /**
     * The position argument is not used; every call reloads the whole answer list exactly as
     * onResume does.
     */
    public void getListAsync(int position) {



        if (WenoteApplication.getInstance().isLoggedIn()) {

            HttpRequest.getAnswersOfQuestionByToken(WenoteApplication.getInstance().getCurrentUserToken(),
                    mQuestionId, CODE_GET_ANSWERS_OF_QUESTION, this);

        } else {
            HttpRequest.getAnswersOfQuestion(mQuestionId, CODE_GET_ANSWERS_OF_QUESTION, this);
        }


    }

    public void onHttpResponse(int requestCode, String resultJson, Exception e) {


        LogUtil.d("resultJson=" + resultJson);

        // A null reply ends handling for every request code before the exception is looked at.
        if (resultJson==null) {
            return;
        }

        if(requestCode==CODE_GET_QUESTION_FAVORITES) {

            // The favorites reply is read as a list of questions and only the first entry counts;
            // this branch can set mIsFav but never clears it.
            List<Question> list=JSON.parseArray(resultJson,Question.class);

            if (list!=null&&!list.isEmpty()&&list.get(0)!=null ){

                if (list.get(0).is_favorited()) {

                    mIvFavIcon.setImageResource(R.drawable.icon_sc_1);
                    mIsFav = true;

                }

            }


        }  else if(requestCode==CODE_GET_ANSWERS_OF_QUESTION) {

            List<Answer> list = parseArray(resultJson);

            // Answers always go in at position 0, since the whole list is loaded at once.
            onResponse(0, list, e);



        } else if(requestCode==CODE_POST_ANSWER_LIKE){

            // The reply is a single JSON object, so wrapping it in brackets lets parseArray read
            // it: "{...}" becomes "[{...}]".
            List<AnswerLike> list=JSON.parseArray("["+resultJson+"]",AnswerLike.class);

            if (list!=null&&!list.isEmpty()&&list.get(0)!=null ){

                AnswerLike answerLike=list.get(0);

                int index = -1;
                List<Answer> list_answers= mAdapter.getData();

                for(Answer item : list_answers){

                    // The answer id arrives as text and is parsed for each item; text that isn't a
                    // number makes Long.valueOf throw.
                    if (item == null || TextUtils.isEmpty(answerLike.getAnswer_id()) ||item.getId() != Long.valueOf(answerLike.getAnswer_id())) {
                        continue;
                    }

                    item.set_liked(true);

                    item.set_like_count(answerLike.get_like_count());

                    // The loop breaks after the first match, so only one answer is updated even if
                    // the id appears twice.
                    index = list_answers.indexOf(item);

                    List<Answer> data = new ArrayList<Answer>();

                    data.add(item);

                    // The changed answer is saved on its own so the cached copy shows the new like
                    // state.
                    mAnswerCacheHelper.onLoadSucceed(0, data);

                    break;

                }

                if(index >= 0) {

                    mAdapter.notifyItemChanged(index + 1); // + header
                }

            }

        } else if(requestCode==CODE_DELETE_ANSWER_LIKE){

            // Same steps as the like branch, except that the answer ends up unliked.
            List<AnswerLike> list=JSON.parseArray("["+resultJson+"]",AnswerLike.class);

            if (list!=null&&!list.isEmpty()&&list.get(0)!=null ){

                AnswerLike answerLike=list.get(0);

                int index = -1;
                List<Answer> list_answers= mAdapter.getData();


                for(Answer item : list_answers){

                    if (item == null || TextUtils.isEmpty(answerLike.getAnswer_id()) ||item.getId() != Long.valueOf(answerLike.getAnswer_id())) {
                        continue;
                    }

                    item.set_liked(false);

                    item.set_like_count(answerLike.get_like_count());

                    index = list_answers.indexOf(item);

                    List<Answer> data = new ArrayList<Answer>();

                    data.add(item);

                    mAnswerCacheHelper.onLoadSucceed(0, data);

                    break;

                }

                if(index >= 0) {

                    mAdapter.notifyItemChanged(index + 1); // + header
                }

            }

        } else if (requestCode == CODE_POST_FOLLOW) {

            // The follow reply is one object too; a missing reply or empty followee id ends
            // handling here.
            List<Follow> list = JSON.parseArray("[" + resultJson + "]", Follow.class);
            final Follow follow = list == null || list.isEmpty() || list.get(0) == null ? null : list.get(0);
            if (follow == null || TextUtils.isEmpty(follow.getFollowee())) {
                return;
            }
            // updateFollow notifies the adapter, so it is posted to the UI thread.
            runUiThread(new Runnable() {
                @Override
                public void run() {

                    updateFollow(Long.valueOf(follow.getFollowee()), true);

                }
            });
        }



    }

    /**
     * Counts as success when answers came back or no exception was given; an empty list without an
     * error still succeeds (and in setList shows the empty state), while failure needs both an
     * empty or null list and an exception.
     */
    public void onResponse(int position, List<Answer> list, Exception e) {


        if ((list != null && !list.isEmpty()) || e == null) {
            onLoadSucceed(position, list);
        } else {
            onLoadFailed(position, e);
        }


    }

    /**
     * Marks every answer whose author has the given user id, then stores the last matched profile,
     * carrying the new flag, in the application's profile map.
     */
    public void updateFollow(long followee_id, boolean followed) {

        List<Answer> list = mAdapter.getData();

        List<Answer> data = new ArrayList<>();

        Profile finalProfile = null;

        for (Answer item : list) {

            if (item == null) {
                continue;
            }

            Profile user = item.get_userProfile();

            if (user == null || TextUtils.isEmpty(user.getUid()) || Long.valueOf(user.getUid()) != followee_id) {
                continue;
            }

            //更新该用户的answer
            item.set_followed(followed);

            data.add(item);

            finalProfile = user;

        }

        // Called even when nothing matched, in which case an empty list is handed to the cache.
        mAnswerCacheHelper.onLoadSucceed(0, data);

        if (finalProfile != null) {

            finalProfile.set_followed(followed);

            WenoteApplication.getInstance().addUserProfile(Long.valueOf(finalProfile.getUid()), finalProfile);

        }

        // Several rows can change at once, so the whole adapter is refreshed rather than single
        // rows.
        if (data.size() > 0) {
            mAdapter.notifyDataSetChanged();
        }


    }

    @Override
    public void onClick(View v) {
        // Author name, follow label, title and top-right submit also send clicks here, but only
        // the favorite button and add-answer button have cases; the rest reach default.
        switch (v.getId()) {

            case R.id.ll_question_fav_btn: //收藏
                addQuestionFav();
                break;


            case R.id.iv_add_answer:
                // Writing an answer requires login; isLoggedIn has already opened the login screen
                // when this returns.
                if(!isLoggedIn()) {

                    return;
                }
                toActivity(AnswerEditActivity.createIntent(context, mQuestionId, mQuestion == null ? null : mQuestion.getTitle()));
                break;
            default:
                break;
        }
    }

    /**
     * mIsFav decides whether this click adds or removes the favorite; the question is passed along
     * but both requests use mQuestionId.
     */
    private void addQuestionFav(){
        if(mIsFav){

            deleteFav(mQuestion);

        }else{

            postFav(mQuestion);

        }
    }


    /**
     * Any non-null reply marks the question favorited and swaps the icon, before the reply body is
     * parsed.
     */
    private void postFav(final Question question) {

        HttpRequest.postQuestionFavoritesByToken(WenoteApplication.getInstance().getCurrentUserToken(),
                mQuestionId, 1, new OnHttpResponseListener() {

                    @Override
                    public void onHttpResponse(int requestCode, String resultJson, Exception e) {

                        LogUtil.d("resultJson=" + resultJson);

                        if (resultJson == null) {

                            return;

                        }

                        mIvFavIcon.setImageResource(R.drawable.icon_sc_1);
                        mIsFav = true;

                        List<QuestionFav> list = JSON.parseArray("["+resultJson+"]", QuestionFav.class);
                        if(list!=null&&!list.isEmpty()&&list.get(0)!=null) {
                            QuestionFav questionFav = list.get(0);
                        }

                    }
                });

    }


    /**
     * Any non-null reply clears the favorite and restores the plain icon; a toast with the
     * question id appears only when the reply parses to a non-empty list.
     */
    private void deleteFav(final Question question) {

        HttpRequest.deleteQuestionFavoritesByToken(WenoteApplication.getInstance().getCurrentUserToken(),
                mQuestionId, 1, new OnHttpResponseListener() {

                    @Override
                    public void onHttpResponse(int requestCode, String resultJson, Exception e) {

                        LogUtil.d("resultJson=" + resultJson);

                        if (resultJson == null) {

                            return;

                        }

                        mIvFavIcon.setImageResource(R.drawable.icon_sc);
                        mIsFav = false;

                        List<QuestionFav> list = JSON.parseArray(resultJson, QuestionFav.class);
                        if(list!=null&&!list.isEmpty()&&list.get(0)!=null) {

                            QuestionFav questionFav = list.get(0);

                            showShortToast("取消收藏了问题ID  "+questionFav.getQuestion_id());

                        }

                    }
                });

    }
}
