/*
 * Shows one user's notes in a pull-to-refresh list and animates the header as the list is dragged
 * or scrolled. onCreate reads the user id from the intent, registers this activity as the list's
 * cache callback, then runs initView, initData and initEvent in that order. initData loads a
 * cached Profile on a worker thread. The note list is requested from
 * HttpRequest.getNotesListOfUser, parsed into Note objects and cached under a group built from the
 * user id and range. The two scroll listeners share mOffset and mScrollY, and both write the
 * parallax offset from them; favourite responses switch the star icon and mIsFav together.
 */
package com.quavivex.wenote.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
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
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;
import com.scwang.smartrefresh.layout.util.SmartUtil;
import com.quavivex.wenote.R;
import com.quavivex.wenote.adapter.NoteListAdapter;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.model.Note;
import com.quavivex.wenote.model.Profile;
import com.quavivex.wenote.model.Question;
import com.quavivex.wenote.model.QuestionFav;
import com.quavivex.wenote.util.HttpRequest;
import com.quavivex.wenote.util.LogUtil;
import com.quavivex.wenote.util.StatusBarUtil;

import java.util.List;

public class UserProfileActivity2 extends BaseHttpListActivity<Note, ListView, NoteListAdapter>
        implements OnBottomDragListener, CacheCallBack<Note>, View.OnClickListener {
    private static final String TAG = "UserProfileActivity";
    public static final String INTENT_RANGE = "INTENT_RANGE";
    public static final int RANGE_ALL = 0;
    public static final int RANGE_RECOMMEND = 1;
    public static final int CODE_GET_ANSWERS_OF_QUESTION = 1002; //获取问题的回答列表
    public static final int CODE_GET_QUESTION_FAVORITES = 1003; //获取问题收藏记录

    /**
     * Part of the cache group key, so a different range reads and writes a separate set of cached
     * notes.
     */
    private int mRange = RANGE_ALL;

    private Profile mUserProfile;
    private long mUserId = 0;

    private TextView mTvNotebookTitle;
    private TextView mTvTopTitle;
    private ImageView mIvFavIcon;

    /**
     * Half of the refresh header's drag offset, kept so the scroll listener can combine it with
     * the scroll position.
     */
    private int mOffset = 0;
    /**
     * Scroll position clamped to 0..h, kept so the header listener can subtract it when it moves
     * the parallax view.
     */
    private int mScrollY = 0;
    private boolean mIsFav = false;

    /**
     * Stores the id under "INTENT_ID", the key onCreate reads; INTENT_RANGE is not set here, so
     * the range stays RANGE_ALL unless the caller adds it.
     */
    public static Intent createIntent(Context context, long user_id) {
        return new Intent(context, UserProfileActivity2.class)
                .putExtra("INTENT_ID", user_id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile, this);
        intent = getIntent();
        mRange = intent.getIntExtra(INTENT_RANGE, mRange);
        mUserId = intent.getLongExtra("INTENT_ID", mUserId);
        // An id of zero or below, including a missing extra, ends the activity here, so no cache,
        // views or requests are set up.
        if (mUserId <= 0) {
            finishWithError("用户不存在！");
            return;
        }
        // Must run before initData and list loading, because the cache callbacks below supply the
        // class, group, count and id used for cached notes.
        initCache(this);

        initView();
        initData();
        initEvent();
    }

    public void initView() {
        super.initView();

        //实例化
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        StatusBarUtil.immersive(this);//设置沉浸
        StatusBarUtil.setPaddingSmart(this, toolbar);
        StatusBarUtil.setMargin(this, findViewById(R.id.header));

        final View parallax = findViewById(R.id.parallax);
        final View buttonBar = findViewById(R.id.buttonBarLayout);
        NestedScrollView scrollView = findViewById(R.id.scrollView);

        ((RefreshLayout)findViewById(R.id.srlBaseHttpList)).setOnMultiPurposeListener(new SimpleMultiPurposeListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Ends the refresh animation after a 3000 ms delay; no request is started from
                // this callback.
                refreshLayout.finishRefresh(3000);
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                refreshLayout.finishLoadMore(2000);
            }

            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
                // Halving the offset moves the parallax view at half the drag speed, e.g. a 200 px
                // drag gives mOffset 100, and with mScrollY 40 the view shifts by 60.
                mOffset = offset / 2;
                parallax.setTranslationY(mOffset - mScrollY);
                // Fades the toolbar out as the header is pulled: percent 0.4 gives alpha 0.6, and
                // any percent of 1 or more gives 0.
                toolbar.setAlpha(1 - Math.min(percent, 1));
            }
        });
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            int lastScrollY = 0;
            int h = SmartUtil.dp2px(170);
            // Masking off the top byte leaves only RGB, so a computed alpha can be OR-ed into bits
            // 24 to 31.
            int color = ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary) & 0x00ffffff;

            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Updates stop once the previous position reached h, because the view is then
                // already fully opaque; they resume when the previous position drops below h.
                if (lastScrollY < h) {
                    scrollY = Math.min(h, scrollY);
                    mScrollY = scrollY > h ? h : scrollY;
                    buttonBar.setAlpha(1f * mScrollY / h);
                    // Alpha grows with scroll by integer math: if h were 510 px and mScrollY 255,
                    // the alpha byte is 127 and the button bar alpha 0.5.
                    toolbar.setBackgroundColor(((255 * mScrollY / h) << 24) | color);
                    parallax.setTranslationY(mOffset - mScrollY);
                }
                lastScrollY = scrollY;
            }
        });

        // Both start fully transparent, matching scroll position 0, before any scroll event
        // arrives.
        buttonBar.setAlpha(0);
        toolbar.setBackgroundColor(0);
    }

    public void initData() {
        super.initData();

        runThread("initData", new Runnable() {
            @Override
            public void run() {
                // Profiles are cached under the user id as a string, e.g. "7"; when none is
                // cached, nothing is shown from the cache.
                Profile user = CacheManager.getInstance().get(Profile.class, mUserId + ""); //从缓存中获取数据
                if (user != null) {
                    setView(user);
                }
            }
        });
    }

    private void setView(final Profile profile) {
        mUserProfile = profile;

        if (mUserProfile == null) {
            Log.w(TAG, "setView  mUserProfile == null >> mUserProfile = new User();");
            return;
        }

        runUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void setList(final List<Note> list) {
        // The callback creates a NoteListAdapter when the base class needs one and refreshes it
        // with the list passed to this method.
        setList(new AdapterCallBack<NoteListAdapter>() {
            @Override
            public NoteListAdapter createAdapter() {
                return new NoteListAdapter(context);
            }

            @Override
            public void refreshAdapter() {
                ((NoteListAdapter) adapter).refresh(list);
            }
        });
    }

    @Override
    public void getListAsync(int page) {
        // The page argument is not passed on; the request always sends 0 and reports to this
        // activity's onHttpResponse.
        HttpRequest.getNotesListOfUser(mUserId, 0, this);
    }

    @Override
    public List<Note> parseArray(String json) {
        return JSON.parseArray(json, Note.class);
    }

    @Override
    public Class<Note> getCacheClass() {
        return Note.class;
    }

    /**
     * Each user and range keeps its own cache group, so RANGE_ALL and RANGE_RECOMMEND entries stay
     * separate.
     */
    @Override
    public String getCacheGroup() {
        // For user 7 in RANGE_RECOMMEND this gives "userId=7&range=1".
        return "userId=" + mUserId + "&range=" + mRange;
    }

    @Override
    public int getCacheCount() {
        return 10;
    }

    @Override
    public String getCacheId(Note item) {
        // A null item gets a null id; otherwise the numeric id becomes the key, e.g. 42 becomes
        // "42".
        return item == null ? null : item.getId() + "";
    }

    public void initEvent() {
        super.initEvent();
    }

    @Override
    public void onDragBottom(boolean rightToLeft) {
        // Only a left-to-right bottom drag closes the screen; right-to-left is ignored.
        if (rightToLeft) {
            return;
        }

        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.d("UserProfileActivity onItemClick id " + id);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_question_fav_btn:
                addQuestionFav();
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests the note list again each time the activity returns to the foreground, including
        // right after onCreate.
        HttpRequest.getNotesListOfUser(mUserId, 0, this);
    }

    @Override
    public void onHttpResponse(int code, String resultJson, Exception e) {
        super.onHttpResponse(code, resultJson, e);

        LogUtil.d("resultJson=" + resultJson);

        // A null body for the favourites request resets the icon and flag to "not favourited";
        // other codes only get the base class handling.
        if (resultJson == null) {
            switch (code) {
                case CODE_GET_QUESTION_FAVORITES:
                    mIvFavIcon.setImageResource(R.drawable.icon_sc);
                    mIsFav = false;
                    break;
            }

            return;
        }
        switch (code) {
            case CODE_GET_QUESTION_FAVORITES:
                List<QuestionFav> questionFavList = JSON.parseArray(resultJson, QuestionFav.class);
                // Only a non-empty list with a non-null first entry marks the question as
                // favourited; an empty list leaves the current state unchanged.
                if (questionFavList != null && !questionFavList.isEmpty() && questionFavList.get(0) != null) {
                    QuestionFav questionFav = questionFavList.get(0);
                    mIvFavIcon.setImageResource(R.drawable.icon_sc_1);
                    mIsFav = true;
                }
                break;
        }

    }

    private void postFav(Question question){
        HttpRequest.postQuestionFavoritesByToken(WenoteApplication.getInstance().getCurrentUserToken(), question.getId(), 1, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                LogUtil.d("resultJson=" + resultJson);
                if (resultJson == null) {
                    return;
                }
                // The icon and flag switch as soon as any non-null body arrives, before parsing;
                // parsing only decides whether the toast is shown.
                mIvFavIcon.setImageResource(R.drawable.icon_sc_1);
                mIsFav = true;
                // The response is wrapped in brackets so a single JSON object can be parsed as a
                // one-element array, unlike the delete response below.
                List<QuestionFav> questionFavList = JSON.parseArray("[" + resultJson + "]", QuestionFav.class);
                if (questionFavList != null && !questionFavList.isEmpty() && questionFavList.get(0) != null) {
                    QuestionFav questionFav = questionFavList.get(0);
                    showShortToast("收藏了问题ID " + " " + questionFav.getId());
                }
            }
        });
    }

    private void deleteFav(Question question){
        HttpRequest.deleteQuestionFavoritesByToken(WenoteApplication.getInstance().getCurrentUserToken(), question.getId(), 1, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                LogUtil.d("resultJson=" + resultJson);
                if (resultJson == null) {
                    return;
                }
                mIvFavIcon.setImageResource(R.drawable.icon_sc);
                mIsFav = false;
                List<QuestionFav> questionFavList = JSON.parseArray(resultJson, QuestionFav.class);
                if (questionFavList != null && !questionFavList.isEmpty() && questionFavList.get(0) != null) {
                    QuestionFav questionFav = questionFavList.get(0);
                    showShortToast("取消收藏了问题ID " + " " + questionFav.getId());
                }
            }
        });
    }

    private void addQuestionFav(){
    }
}
