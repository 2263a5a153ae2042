/*
 * Shows recommended questions under a header with the user's profile, an ask button and a
 * my-questions button; logged-out users are sent to login instead. getQuestionData chooses the
 * logged-in or anonymous recommendation request and, for load-more, pages by a timestamp taken
 * from the last shown item. onHttpResponse routes each response by request code, drops
 * already-shown questions on load-more and hands lists to onLoadSucceed or onLoadFailed through
 * onResponse. Like and unlike responses update the matching top answer in place and store it in a
 * separate answer cache. The fragment itself supplies the question cache's class, group, id and
 * count, and an event client is registered for as long as the view exists.
 */
package com.quavivex.wenote.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.elranex.library.interfaces.CacheCallBack;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.util.JSON;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.LoginActivity;
import com.quavivex.wenote.activity.MyQuestionsActivity;
import com.quavivex.wenote.activity.QuestionSubmitActivity;
import com.quavivex.wenote.adapter.QuestionsQuickAdapter;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.fragment.base.WeBaseCompatFragment;
import com.quavivex.wenote.manager.CacheHelper;
import com.quavivex.wenote.manager.EventManager;
import com.quavivex.wenote.model.Answer;
import com.quavivex.wenote.model.AnswerLike;
import com.quavivex.wenote.model.Profile;
import com.quavivex.wenote.model.Question;
import com.quavivex.wenote.util.AppUtil;
import com.quavivex.wenote.util.HttpRequest;
import com.quavivex.wenote.util.LogUtil;
import com.quavivex.wenote.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 问题列表组件
 */
public class QuestionsListFragment extends WeBaseCompatFragment<Question>
        implements OnRefreshListener, OnLoadMoreListener, CacheCallBack<Question>, OnHttpResponseListener, View.OnClickListener {
    public static final int RANGE_ALL = 0;
    public static final int CODE_BANNER = 2000;
    /**
     * Request codes let onHttpResponse tell responses apart: 2001 is the anonymous question list
     * and 2006 the logged-in one.
     */
    public static final int CODE_GET_QUESTION_LIST = 2001;
    public static final int CODE_GET_ANSWER_LIST = 2002;
    public static final int CODE_GET_QUESTION_LIST2 = 2006;
    public static final int CODE_POST_ANSWER_LIKE = 1004;
    public static final int CODE_DELETE_ANSWER_LIKE = 1005;

    /**
     * Registered in onCreateView and unregistered in onDestroyView. onResume passes it
     * getQuestionData as the refresh action.
     */
    private EventManager.EventRefreshClient mEventRefreshClient = new EventManager.EventRefreshClient(
            Arrays.asList(3, 5));

    private SmartRefreshLayout refreshLayout;

    private int mPage;
    private QuestionsQuickAdapter mAdapter;

    /**
     * Never reassigned in this class, so both the question and the answer cache use the group
     * "range=0".
     */
    private int mRange = RANGE_ALL;

    private int mPageIndex;
    private List<Question> mQuestionList;

    private FrameLayout mFlContentRoot;
    private LinearLayout mLlProgress;
    private LinearLayout mLlNoContent;
    private Button mBtnOption1;
    private Button mBtnOption2;
    private LinearLayout mLlMyButton;
    private TextView mTvUserName;
    private ImageView mIvAvatar;
    private TextView mTvUserSchool;

    private CacheHelper<Answer> mAnswerCacheHelper;
    /**
     * Written by every getQuestionData call and read when a list response arrives to choose page 1
     * (load-more) or page 0.
     */
    private boolean mLoadMore;

    public static QuestionsListFragment createInstance() {
        QuestionsListFragment fragment = new QuestionsListFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtil.d("QuestionsListFragment onCreateView, index=" + mPageIndex);
        // The built view is kept, so binding, cache setup and the first fetch in initData happen
        // once per view.
        if (view == null) {
            setContentView(R.layout.questions_list_fragment);
            unbinder = ButterKnife.bind(this, view);
            initCache(this);
            initView();
            initData();
            initEvent();
        }
        // This runs on every onCreateView, even when the view is reused, which pairs it with the
        // unregister in onDestroyView.
        mEventRefreshClient.register();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mEventRefreshClient.unregister();
    }

    /**
     * 初始化控件
     */
    @Override
    public void initView() {
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mAdapter = new QuestionsQuickAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter);
        // The header is inflated against the RecyclerView without attaching it, and the adapter
        // shows it as position 0. This is why updateLike notifies index + 1.
        FrameLayout headerView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.questions_list_fragment_header, recyclerView, false);
        mAdapter.addHeaderView(headerView);
        mAdapter.openLoadAnimation();
        mTvUserName = headerView.findViewById(R.id.tv_user_name);
        mTvUserName.setOnClickListener(this);
        mBtnOption1 = headerView.findViewById(R.id.btn_option_1);
        mBtnOption1.setOnClickListener(this);
        mBtnOption2 = headerView.findViewById(R.id.btn_option_2);
        mBtnOption2.setOnClickListener(this);
        mLlMyButton = headerView.findViewById(R.id.ll_my_button);
        mLlMyButton.setOnClickListener(this);

        mIvAvatar = headerView.findViewById(R.id.iv_avatar);
        mTvUserSchool = headerView.findViewById(R.id.tv_user_school);

        mLlNoContent = (LinearLayout) view.findViewById(R.id.ll_no_content);
        mLlProgress = (LinearLayout) view.findViewById(R.id.ll_progress);
        mFlContentRoot = view.findViewById(R.id.fl_root);

        mFlContentRoot.setBackgroundResource(R.color.white);
        // A tap elsewhere on the header only opens login when logged out; when logged in it does
        // nothing.
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isLoggedIn();
            }
        });
    }

    private void toast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public List<Question> parseArray(String json) {
        return JSON.parseArray(json, Question.class);
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        //缓存
        mAnswerCacheHelper = new CacheHelper<>(context, new CacheCallBack<Answer>() {

            @Override
            public Class<Answer> getCacheClass() {
                return Answer.class;
            }

            @Override
            public String getCacheGroup() {
                return "range=" + mRange;
            }

            @Override
            public String getCacheId(Answer item) {
                return item == null ? null : item.getId() + "";
            }

            @Override
            public int getCacheCount() {
                return 10;
            }
        });
        // The first request starts here, before initEvent attaches the refresh listeners.
        getQuestionData();
    }

    /**
     * 初始化事件
     */
    @Override
    public void initEvent() {
        // 刷新监听
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Profile profile = WenoteApplication.getInstance().getProfile();
        // The profile header is shown only when the user is logged in and a profile exists.
        // Otherwise placeholder text is shown and a null profile selects the default avatar.
        if (WenoteApplication.getInstance().isLoggedIn() && profile != null) {
            mTvUserName.setText(profile.getNickname());
            mTvUserSchool.setText(Utils.formatUserSchool(profile));
            AppUtil.setProfileAvatar(profile, context, mIvAvatar);
        } else {
            mTvUserName.setText("未登录");
            mTvUserSchool.setText("请登录后提问和回答问题");
            AppUtil.setProfileAvatar(null, context, mIvAvatar);
        }
        mEventRefreshClient.refresh(() -> getQuestionData());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The answer cache is created once per view in initData but released only when the
        // fragment itself is destroyed.
        mAnswerCacheHelper.onDestroy();
    }

    //刷新
    @Override
    public void onRefresh(final RefreshLayout refreshLayout) {
        // Refetches the first page after 1000 ms. finishRefresh runs right after the request
        // starts, not when its response arrives.
        refreshLayout.getLayout().postDelayed(new Runnable() {
            @Override
            public void run() {
                getQuestionData();

                refreshLayout.finishRefresh();
                refreshLayout.resetNoMoreData();//恢复上拉状态
            }
        }, 1000);
    }

    //加载更多
    @Override
    public void onLoadMore(final RefreshLayout refreshLayout) {
        refreshLayout.getLayout().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A true flag pages from the last shown item's update time. The load-more
                // indicator is closed in onHttpResponse.
                getQuestionData(true);
            }
        }, 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the user name or the second option button has no action.
            case R.id.tv_user_name: {
                break;
            }
            case R.id.btn_option_1: {
                if (isLoggedIn()) {
                    toActivity(QuestionSubmitActivity.createIntent(context));
                }
                break;
            }
            case R.id.btn_option_2: {
                break;
            }
            case R.id.ll_my_button: {
                if (isLoggedIn()) {
                    toActivity(MyQuestionsActivity.createIntent(context));
                }
                break;
            }
        }
    }

    /**
     * When it returns false it has already opened the login screen, so callers only act on true.
     */
    private boolean isLoggedIn() {
        if (!WenoteApplication.getInstance().isLoggedIn()) {
            toActivity(LoginActivity.createIntent(context));
            return false;
        }
        return true;
    }

    /**
     * 设置该列表所属的页面位置（不同的页面需要展示的数据不同）
     *
     * @param position
     */
    public void setPagePosition(int position) {
        LogUtil.d("SmartPagerAdapter setPagePosition=" + position);
        this.mPageIndex = position;
    }

    /**
     * 向列表中设置数据列表，此时列表应该已经创建完毕
     *
     * @param list 从服务器获取到的列表，或从缓存中加载的列表
     */
    public void setList(List<Question> list) {
        LogUtil.d("SmartPagerAdapter setList=" + mPageIndex);

        mLlProgress.setVisibility(View.GONE);

        // The empty branch still passes the possibly null list to replaceData and shows the
        // no-content view on a white background.
        if (list != null && list.size() > 0) {
            // Newest first by text comparison of created_at. When either value is empty,
            // Boolean.compare(false, true) = -1 puts the dated item first, and two empty values
            // compare as equal.
            list.sort(new Comparator<Question>() {
                @Override
                public int compare(Question o1, Question o2) {
                    if (!TextUtils.isEmpty(o1.getCreated_at()) && !TextUtils.isEmpty(o2.getCreated_at())) {
                        return o2.getCreated_at().compareTo(o1.getCreated_at());
                    }
                    return Boolean.compare(TextUtils.isEmpty(o1.getCreated_at()), TextUtils.isEmpty(o2.getCreated_at()));
                }
            });
            mAdapter.replaceData(list);
            mFlContentRoot.setBackgroundResource(R.color.transparent);
            mLlNoContent.setVisibility(View.GONE);
        } else {
            mAdapter.replaceData(list);
            mFlContentRoot.setBackgroundResource(R.color.white);
            mLlNoContent.setVisibility(View.VISIBLE);
        }
    }

    private void getQuestionData() {
        getQuestionData(false);
    }

    private void getQuestionData(boolean loadMore) {
        // A refresh, an empty adapter or an unparsable date all give -1, which leaves mLoadMore
        // false, so the response is treated as a first page.
        long loadTime = getLoadMoreTime(loadMore);
        mLoadMore = loadTime > 0;
        if (WenoteApplication.getInstance().isLoggedIn()) {
            HttpRequest.getRecommendQuestionsList2(WenoteApplication.getInstance().getCurrentUserToken(), CODE_GET_QUESTION_LIST2, loadTime, this);
        } else {
            HttpRequest.getRecommendQuestionsList(CODE_GET_QUESTION_LIST, loadTime, this);
        }
    }

    /**
     * The cursor is one second before the last item's updated_at, in seconds. For example,
     * 1,700,000,000,500 ms becomes 1,700,000,000 after integer division, then 1,699,999,999.
     */
    private long getLoadMoreTime(boolean loadMore) {
        if (loadMore) {
            long dateTime = -1;
            if (mAdapter != null) {
                List<Question> data = mAdapter.getData();
                if (data.size() > 0) {
                    Question question = data.get(data.size() - 1);
                    Date date = AppUtil.parseDate(question.getUpdated_at());
                    if (date != null) {
                        dateTime = date.getTime() / 1000 - 1;
                    }
                }
            }
            return dateTime;
        }
        return -1;
    }

    //获取网络数据
    @Override
    public void getListAsync(int page) {
        getQuestionData();
    }

    /**
     * Removes, through the iterator, every incoming question whose id already appears in the
     * adapter; the inner break stops at the first match. Nothing is removed when the adapter is
     * empty.
     */
    private void filterDuplicate(List<Question> list) {
        if (mAdapter != null) {
            List<Question> data = mAdapter.getData();
            if (data != null && data.size() > 0) {
                Iterator<Question> iterator = list.iterator();
                while (iterator.hasNext()) {
                    Question question = iterator.next();
                    for (Question item : data) {
                        if (question.getId() == item.getId()) {
                            // 去掉重复消息
                            iterator.remove();
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onHttpResponse(final int requestCode, final String resultJson, final Exception e) {
        // This runs for every response, including like responses and failures, so a pending
        // load-more always closes.
        refreshLayout.finishLoadMore();
        mLlProgress.setVisibility(View.GONE);
        LogUtil.d("onHttpResponse resultJson=" + resultJson);
        if (resultJson == null) {
            // Only the two list requests clear the list to show the empty state. A null body for a
            // like request is dropped without a message.
            if (requestCode == CODE_GET_QUESTION_LIST || requestCode == CODE_GET_QUESTION_LIST2) {
                runUiThread(() -> setList(new ArrayList<>()));
            }
            return;
        }

        if (requestCode == CODE_GET_QUESTION_LIST) {
            // 1 marks a load-more page and 0 a first page. The value reaches onLoadSucceed or
            // onLoadFailed as the requestCode.
            int page = 0;
            if (mLoadMore) {
                page = 1;
            }

            List<Question> questionList = parseArray(resultJson);
            // Deduplication runs only for load-more pages, because a first page replaces the whole
            // list.
            if (questionList != null && !questionList.isEmpty() && page > 0) {
                filterDuplicate(questionList);
            }

            onResponse(page, questionList, e);
        } else if (requestCode == CODE_GET_QUESTION_LIST2) {
            List<Question> questionList = JSON.parseArray(resultJson, Question.class);
            int page = 0;
            if (mLoadMore) {
                page = 1;
            }
            if (questionList != null && !questionList.isEmpty() && page > 0) {
                filterDuplicate(questionList);
            }

            onResponse(page, questionList, e);
        } else if (requestCode == CODE_GET_ANSWER_LIST) {
            List<Answer> answerList = JSON.parseArray(resultJson, Answer.class);
            if (answerList != null && !answerList.isEmpty() && answerList.get(0) != null && mQuestionList != null && !mQuestionList.isEmpty() && mQuestionList.get(0) != null) {
                for (Question question : mQuestionList) {
                    for (Answer answer : answerList) {
                        if (Long.valueOf(answer.getQuestion_id()) == question.getId()) {
                            break;
                        }
                    }
                }
            }
            onResponse(mPage, mQuestionList, e);
        } else if (requestCode == CODE_POST_ANSWER_LIKE) { // 点赞/喜欢回答
            // The body is a single JSON object, and wrapping it in brackets lets parseArray read
            // it as a one-element list.
            List<AnswerLike> answerLikeList = JSON.parseArray("[" + resultJson + "]", AnswerLike.class);
            if (answerLikeList != null && !answerLikeList.isEmpty() && answerLikeList.get(0) != null) {
                final AnswerLike answerLike = answerLikeList.get(0);
                // updateLike changes adapter items and notifies the adapter, so it is posted to
                // the UI thread.
                runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateLike(answerLike, true);
                    }
                });
            }
        } else if (requestCode == CODE_DELETE_ANSWER_LIKE) { // 取消点赞/喜欢回答
            List<AnswerLike> answerLikeList = JSON.parseArray("[" + resultJson + "]", AnswerLike.class);
            if (answerLikeList != null && !answerLikeList.isEmpty() && answerLikeList.get(0) != null) {
                final AnswerLike answerLike = answerLikeList.get(0);
                runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateLike(answerLike, false);
                    }
                });
            }
        }
    }

    /**
     * Updates the first question whose top answer has content and whose id equals the response's
     * answer_id. Its liked flag and count are set, the answer is cached and its row is redrawn at
     * index + 1 to skip the header. A non-numeric answer_id makes Long.valueOf throw
     * NumberFormatException.
     */
    public void updateLike(AnswerLike answerLike, boolean isLiked) {
        List<Question> questionList = mAdapter.getData();
        int index = -1;
        for (Question question : questionList) {
            Answer answer = question.get_top_answer();
            if (answer != null && !TextUtils.isEmpty(answer.getContent()) && answer != null
                    && !TextUtils.isEmpty(answerLike.getAnswer_id())
                    && answer.getId() == Long.valueOf(answerLike.getAnswer_id())) {
                answer.set_liked(isLiked);
                answer.set_like_count(answerLike.get_like_count());
                index = questionList.indexOf(question);
                //存储最新的点赞信息
                List<Answer> answerList = new ArrayList<>();
                answerList.add(answer);
                // Hands the single updated answer to the answer cache helper so the stored like
                // state follows the change.
                mAnswerCacheHelper.onLoadSucceed(0, answerList);
                break;
            }
        }
        if (index >= 0) {
            mAdapter.notifyItemChanged(index + 1);
        }
    }

    /**
     * @param requestCode
     * @param resultList
     * @param e
     */
    public void onResponse(final int requestCode, final List<Question> resultList, final Exception e) {
        // As with the list responses, a null error means success even for an empty or null list.
        // Only an empty or null list with an exception is reported through onLoadFailed.
        if (resultList != null && !resultList.isEmpty() || e == null) {
            this.onLoadSucceed(requestCode, resultList);
        } else {
            this.onLoadFailed(requestCode, e);
        }
    }

    /**
     * These four callbacks serve initCache(this). Questions are cached under "range=" + mRange,
     * keyed by their id as text, and getCacheCount returns 10.
     */
    @Override
    public Class<Question> getCacheClass() {
        return Question.class;
    }

    @Override
    public String getCacheGroup() {
        return "range=" + mRange;
    }

    @Override
    public String getCacheId(Question item) {
        return item == null ? null : item.getId() + "";
    }

    private void getAnswersList(List<Long> idList) {

    }

    @Override
    public int getCacheCount() {
        return 10;
    }
}
