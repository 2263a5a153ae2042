/*
 * Shows one user's profile page: the header with nickname, note id, school, counters, bio and
 * avatars, plus a list of that user's notebooks that contain notes. onCreate reads the user id and
 * range from the intent, then sets up views and starts two requests: the profile, shown first from
 * the app's stored copy if one exists, and the notebook list. Every HTTP reply comes back through
 * onHttpResponse, which branches on the request code; notebook lists pass through onResponse to
 * the inherited load handlers and end in setList. The follow button flips between follow and
 * unfollow using the shared isFollowed flag, which setView and the two follow callbacks keep in
 * step. The pull-header listener and the scroll listener share mOffset and mScrollY to move the
 * parallax view and fade the toolbar.
 */
package com.quavivex.wenote.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.elranex.library.interfaces.CacheCallBack;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.ui.AlertDialog;
import com.elranex.library.util.JSON;
import com.elranex.library.util.Log;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;
import com.scwang.smartrefresh.layout.util.SmartUtil;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.base.BaseHttpActivity;
import com.quavivex.wenote.adapter.ProfileNotebookQuickAdapter;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.model.Follow;
import com.quavivex.wenote.model.Note;
import com.quavivex.wenote.model.Notebook;
import com.quavivex.wenote.model.Profile;
import com.quavivex.wenote.util.AppUtil;
import com.quavivex.wenote.util.HttpRequest;
import com.quavivex.wenote.util.LogUtil;
import com.quavivex.wenote.util.StatusBarUtil;
import com.quavivex.wenote.util.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class UserProfileActivity extends BaseHttpActivity<Notebook> implements OnHttpResponseListener, CacheCallBack<Notebook>, View.OnClickListener, AlertDialog.OnDialogButtonClickListener {

    /**
     * Request codes passed to HttpRequest and used by onHttpResponse to tell replies apart.
     */
    public static final int CODE_GET_NOTES_LIST = 2000;
    public static final int CODE_GET_NOTEBOOK_LIST = 2001;

    public static final int    CODE_USER_PROFILE = 2003;
    /**
     * Range values; the chosen one only feeds the cache group key, and createIntent never sets it,
     * so it stays RANGE_ALL unless a caller adds the extra itself.
     */
    public static final int    RANGE_ALL         = 0;
    public static final int    RANGE_RECOMMEND   = 1;
    public static final String INTENT_RANGE      = "INTENT_RANGE";

    /**
     * Last parsed notebook list and its page, kept so a later notes reply can attach notes to
     * these notebooks and re-report them.
     */
    private List<Notebook>            mNotebookList;
    private ProfileNotebookQuickAdapter mAdapter;
    private int                       mPage;
    private long                      mUserId   = 0;
    /**
     * True when the logged-in user is viewing their own profile; this hides the follow button.
     */
    private boolean                   mIsMyNote = false;

    private CircleImageView mCivAvatar;
    private CircleImageView mCivToolbarAvatar;

    private TextView     mNickname;
    private TextView     mTvTopBarTitle;
    private TextView     mTvUserBjid;
    private TextView     mTvUserSchool;
    private TextView     mTvNoteLabel;
    private TextView     mTvNoteCountLabel;
    private TextView     mTvUserBio;
    private TextView     mTvOption1, mTvOption2, mTvOption3;
    private Button       mBtnOption;
    private LinearLayout mLlNoContent;
    private LinearLayout mLlNotebookLabel;

    /**
     * mOffset is half the pull-down distance of the refresh header and mScrollY is the list scroll
     * clamped to the header height; the parallax view is moved by their difference.
     */
    private int mOffset  = 0;
    private int mScrollY = 0;
    private int mRange   = RANGE_ALL;
    /**
     * Whether the viewer follows this user; decides whether a button press follows directly or
     * asks to unfollow first.
     */
    private boolean isFollowed = false;
    private Profile mProfile;

    private final int REQUEST_CODE_DELETE_FOLLOW = 0;

    /**
     * The id goes under "INTENT_ID", the same key onCreate reads; ids of 0 or below close the
     * screen with an error.
     */
    public static Intent createIntent(Context context, long userId) {
        return new Intent(context, UserProfileActivity.class)
                .putExtra("INTENT_ID", userId);
    }

    /**
     * extra:
     * @see #INTENT_RANGE
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_profile);
        ButterKnife.bind(this);

        intent = getIntent();
        mRange = intent.getIntExtra(INTENT_RANGE, mRange);
        mUserId = intent.getLongExtra("INTENT_ID", mUserId);
        // Returning here skips every later setup step, so no view or request is created for a
        // missing user.
        if (mUserId <= 0) {
            finishWithError("用户不存在！");
            return;
        }
        if (WenoteApplication.getInstance().isLoggedIn()) {
            Profile profile = WenoteApplication.getInstance().getProfile();
            // The profile uid is a string, so the id is compared as text: uid "42" matches mUserId
            // 42.
            mIsMyNote = (profile != null && TextUtils.equals(profile.getUid(), String.valueOf(mUserId)));
        }

        // initView runs before initData, so the header views exist by the time setView fills them.
        initCache(this);
        initView();
        initData();
        initEvent();
        getListAsync(0);
    }

    @Override
    public void initView() {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        RefreshLayout refreshLayout = findViewById(R.id.refreshLayout);
        mAdapter = new ProfileNotebookQuickAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);
        // A pull-down reloads the notebook list and closes the refresh indicator after 2 seconds
        // whether or not the reply has arrived.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                getListAsync(0);
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();
                    }
                }, 2000);
            }

        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The list is fetched in one request, so loading more ends at once with no more
                // data.
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        });

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated against the RecyclerView for layout params but not attached; it joins the list
        // later as the adapter header.
        FrameLayout headerView = (FrameLayout) inflater.inflate(R.layout.activity_user_profile_header, recyclerView, false);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        StatusBarUtil.immersive(this);
        // The toolbar gets top padding so its content sits below the transparent status bar.
        StatusBarUtil.setPaddingSmart(this, toolbar); //透明状态栏需要设置留白区域View
        StatusBarUtil.setMargin(this, findViewById(R.id.header));

        View buttonBar = findViewById(R.id.buttonBarLayout);
        final View parallax = headerView.findViewById(R.id.parallax);

        refreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshLayout.finishRefresh(3000);
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                refreshLayout.finishLoadMore(2000);
            }

            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
                LogUtil.d("toolbar.setAlpha=" + (1 - Math.min(percent, 1)));
                // Only half the pull distance is applied to give the parallax effect; subtracting
                // mScrollY keeps the view in line with the current scroll.
                mOffset = offset / 2;
                parallax.setTranslationY(mOffset - mScrollY);
                // The toolbar fades as the header is pulled: percent 0.4 gives alpha 0.6, and any
                // percent of 1 or more gives 0.
                toolbar.setAlpha(1 - Math.min(percent, 1));

            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int lastScrollY = 0;
            // Scroll distance over which the button bar and toolbar background fade from clear to
            // solid.
            private int headerHeight = SmartUtil.dp2px(170);
            // The alpha byte is cleared so the scroll position can supply its own alpha below.
            private int toolbarColor = ContextCompat.getColor(getApplicationContext(), R.color.title_bar_text_slt) & 0x00ffffff;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int h = headerHeight;
                int rgb = toolbarColor;
                int offset = recyclerView.computeVerticalScrollOffset();
                recyclerView.computeHorizontalScrollOffset();
                super.onScrolled(recyclerView, dx, dy);
                // The check uses the previous offset, so the event that first passes h still runs
                // and clamps to h; later events beyond h are skipped until the list scrolls back.
                if(lastScrollY < h) {
                    LogUtil.d("----------buttonBar.setAlpha=" + (float) mScrollY / h + ", verticalOffset = <" + offset + "> " +
                                    " , mScrollY = " + mScrollY
                                    + ", h = " + h);
                    // These logs print mScrollY before it is updated for this event.
                    LogUtil.d("toolbar.setBackgroundColor=" + String.format("#%08X", (0xFF * mScrollY / h) << 24 | rgb) +
                            ", mScrollY = " + mScrollY + ", h = " + h + ", color = " + rgb);
                    mScrollY = Math.min(h, offset);
                    buttonBar.setAlpha(1f * mScrollY / h);
                    // The scroll fraction becomes the alpha byte: with h = 510 and offset 255,
                    // alpha is 0xFF * 255 / 510 = 127, giving 0x7F over the color; a full byte
                    // shifted to the top yields a negative int, which is still a valid ARGB color.
                    toolbar.setBackgroundColor((((0xFF * mScrollY / h) << 24) | rgb));
                    parallax.setTranslationY(mOffset - mScrollY);
                }
                lastScrollY = offset;
            }
        });
        // Start fully transparent so the bar and toolbar appear only as the list scrolls.
        buttonBar.setAlpha(0);
        toolbar.setBackgroundColor(0);

        mAdapter.addHeaderView(headerView);
        mAdapter.openLoadAnimation();

        mNickname = headerView.findViewById(R.id.nickname);
        mTvUserBjid = headerView.findViewById(R.id.tv_user_bjid);
        mTvUserSchool = headerView.findViewById(R.id.tv_user_school);
        mTvUserBio = headerView.findViewById(R.id.tv_user_bio);
        mTvOption1 = headerView.findViewById(R.id.tv_option_1);
        mTvOption2 = headerView.findViewById(R.id.tv_option_2);
        mTvOption3 = headerView.findViewById(R.id.tv_option_3);
        mTvNoteLabel = headerView.findViewById(R.id.tv_note_label);
        mTvNoteCountLabel = headerView.findViewById(R.id.tv_note_count_label);
        mBtnOption = headerView.findViewById(R.id.btn_option);
        mBtnOption.setOnClickListener(this);
        // INVISIBLE rather than GONE keeps the button's space in the header layout.
        mBtnOption.setVisibility(mIsMyNote ? View.INVISIBLE : View.VISIBLE);

        mCivAvatar = headerView.findViewById(R.id.civ_avatar);
        // These views come from the activity layout, not the list header, so they stay fixed while
        // the list scrolls.
        mCivToolbarAvatar = findViewById(R.id.civ_toolbar_avatar);
        mTvTopBarTitle = findViewById(R.id.tv_top_bar_title);
        mLlNoContent = findViewById(R.id.ll_no_content);
        mLlNotebookLabel = headerView.findViewById(R.id.ll_notebook_label);
    }

    private void toast(String str) {
        Toast.makeText(context, str, Toast.LENGTH_LONG).show();
    }

    /**
     * 获取User信息并加载
     */
    @Override
    public void initData() {
        // Runs off the main thread; setView moves the view updates back onto the UI thread itself.
        runThread("initData", new Runnable() {
            @Override
            public void run() {
                // A stored copy of the profile is shown at once; the network request follows
                // either way and replaces it when the reply arrives.
                Profile profile = WenoteApplication.getInstance().getUserProfile(mUserId);
                if (profile != null) {
                    setView(profile);
                }
                getProfile();
            }
        });
    }

    private void getProfile() {
        // The reply comes back to onHttpResponse under CODE_USER_PROFILE.
        HttpRequest.getUserProfileByToken(WenoteApplication.getInstance().getCurrentUserToken(), mUserId, CODE_USER_PROFILE, UserProfileActivity.this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_option:
                // A user who is not logged in is sent to the login screen; a press before any
                // profile has loaded does nothing.
                if(isLoggedIn() && mProfile != null) {
                    doFollow(mProfile);
                }
                break;
        }
    }

    private boolean isLoggedIn() {
        // Has the side effect of opening the login screen when it returns false.
        if (! WenoteApplication.getInstance().isLoggedIn()) {
            toActivity(LoginActivity.createIntent(context));
            return false;
        }
        return true;
    }

    /**
     * 设置用户信息
     *
     * @param profile
     */
    private void setView(Profile profile) {
        // Stored before the null check, so a null profile also clears mProfile and blocks follow
        // presses.
        mProfile = profile;
        if (mProfile == null) {
            Log.w(TAG, "setView  mProfile == null >> mProfile = new User();");
            return;
        }

        runUiThread(new Runnable() {
            @Override
            public void run() {

                mNickname.setText(profile.getNickname());
                mTvTopBarTitle.setText(profile.getNickname());
                String bjid = profile.getBjid();
                if (! TextUtils.isEmpty(bjid)) {
                    // Ids longer than 13 characters show only their first 12: a 14-character id
                    // shows 12, while a 13-character id shows in full.
                    if (bjid.length() > 13) {
                        mTvUserBjid.setText("笔记号：" + bjid.substring(0, 12));
                    } else {
                        mTvUserBjid.setText("笔记号：" + bjid);
                    }
                }
                mTvUserSchool.setText(Utils.formatUserSchool(profile));
                // The button text and isFollowed are set together from the server's follow state
                // so later presses pick the right action.
                if (profile.is_followed()) {
                    mBtnOption.setText("取消关注");
                    isFollowed = true;
                } else {
                    mBtnOption.setText("+ 关注");
                    isFollowed = false;
                }
                mTvOption1.setText(" " + profile.get_like_count());
                mTvOption2.setText(" " + profile.get_followed_count());
                mTvOption3.setText(" " + profile.get_followers_count());
                // An empty bio leaves whatever text the view already shows.
                if (! TextUtils.isEmpty(profile.getBio())) {
                    mTvUserBio.setText(profile.getBio());
                }
                AppUtil.setProfileAvatar(profile, UserProfileActivity.this.context, mCivAvatar);
                AppUtil.setProfileAvatar(profile, UserProfileActivity.this.context, mCivToolbarAvatar);
            }
        });
    }

    @Override
    public Class<Notebook> getCacheClass() {
        return Notebook.class;
    }

    @Override
    public String getCacheGroup() {
        // Each user and range value gets its own cache group, so lists cached under one user or
        // range are never served for another.
        return "userId=" + mUserId + "&range=" + mRange;
    }

    @Override
    public String getCacheId(Notebook item) {
        // Cached items are keyed by notebook id as text; a null item has no key.
        return item == null ? null : item.getId() + "";
    }

    @Override
    public int getCacheCount() {
        return 10;
    }

    public List<Notebook> parseArray(String json) {
        return JSON.parseArray(json, Notebook.class);
    }

    @Override
    public void onHttpResponse(final int requestCode, final String resultJson, final Exception e) {
        // A failed request shows the empty-content view only for the notebook list; failed profile
        // and notes requests change nothing on screen.
        if (resultJson == null) {
            if (requestCode == CODE_GET_NOTEBOOK_LIST) {
                mLlNotebookLabel.setVisibility(View.INVISIBLE);
                mLlNoContent.setVisibility(View.VISIBLE);
            }
            return;
        }
        if (requestCode == CODE_GET_NOTEBOOK_LIST) {
            runThread(TAG + ": onHttpResponse", new Runnable() {

                @Override
                public void run() {
                    int page = 0;
                    // requestCode in this branch is CODE_GET_NOTEBOOK_LIST, which is positive, so
                    // this path runs and the page is always 0.
                    if (requestCode > 0) {
                        Log.w(TAG, "requestCode > 0, 应该用BaseListFragment#getListAsync(int page)中的page的负数作为requestCode!");
                        page = 0;
                    } else {
                        page = -requestCode;
                    }
                    List<Notebook> allData = parseArray(resultJson);
                    mNotebookList = allData;
                    mPage = page;
                    // The reply is reported as type 0 through onResponse, which hands it to the
                    // inherited success or failure handler.
                    UserProfileActivity.this.onResponse(0, allData, e);
                }
            });
        } else if(requestCode == CODE_GET_NOTES_LIST) {
            List<Note> allData = JSON.parseArray(resultJson, Note.class);
            // Notes are only spread over notebooks when both lists are non-empty and start with a
            // non-null entry; otherwise the stored notebooks are re-reported unchanged.
            if(allData != null && !allData.isEmpty() && allData.get(0) != null
                    && mNotebookList != null && !mNotebookList.isEmpty() && mNotebookList.get(0) != null) {
                for (Notebook notebook: mNotebookList) {
                    // Each notebook gets a fresh list, so one with no matching book_id ends up
                    // with an empty list and is dropped by setList.
                    List<Note> notes = new ArrayList<>();
                    for (Note note: allData) {
                        if(Long.valueOf(note.getBook_id()).longValue() == notebook.getId()) {
                            notes.add(note);
                        }
                    }
                    notebook.setNotes(notes);
                }
            }
            // Passes a null exception, so this always reaches onLoadSucceed, even with a null
            // list.
            this.onResponse(mPage, mNotebookList, null);
        } else if(requestCode == CODE_USER_PROFILE) {
            List<Profile> allData = JSON.parseArray(resultJson, Profile.class);
            // The profile reply is an array; only its first element is used.
            if (allData != null && !allData.isEmpty() && allData.get(0) != null) {
                Profile profile = allData.get(0);
                mProfile = profile;
                setView(profile);
            }
        }
    }

    public void onResponse(int type, List<Notebook> allData, Exception e) {
        // Counts as a failure only when the list is null or empty and an exception is present; an
        // empty list with no exception is a success and shows the empty state in setList.
        if ((allData == null || allData.isEmpty()) && e != null) {
            onLoadFailed(type, e);
        } else {
            onLoadSucceed(type, allData);
        }
    }

    @Override
    public void initEvent() {
    }

    @Override
    public void setList(List<Notebook> result) {
        if (result != null && result.size() > 0) {
            // Only notebooks holding at least one note are listed and counted: 5 notebooks with
            // notes in 2 of them give a label of 2.
            List<Notebook> notebookWithNotes = new ArrayList<>();
            for (Notebook notebook : result) {
                List<Note> noteList = notebook.getNotes();
                if(noteList != null && noteList.size() > 0) {
                    notebookWithNotes.add(notebook);
                }
            }
            // Updated_at values are compared as strings in reverse, so this is newest first only
            // while the timestamps share one fixed-width format. Notebooks with an empty value go
            // last.
            AppUtil.sortDataList(notebookWithNotes);
            mAdapter.replaceData(notebookWithNotes);
            mAdapter.notifyDataSetChanged();
            mTvNoteCountLabel.setText("已创建 " + notebookWithNotes.size() + " 个笔记本");
            mLlNotebookLabel.setVisibility(View.VISIBLE);
            mLlNoContent.setVisibility(View.GONE);
        } else {
            // The adapter's own list is cleared in place so the header view stays while the rows
            // go.
            mAdapter.getData().clear();
            mAdapter.notifyDataSetChanged();
            mLlNotebookLabel.setVisibility(View.INVISIBLE);
            mLlNoContent.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 获取其他用户可见的所有笔记本以及每一个笔记本中笔记列表
     */
    @Override
    public void getListAsync(final int page) {
        // No page value is sent; each call fetches the user's whole notebook set, and the reply
        // arrives under CODE_GET_NOTEBOOK_LIST.
        HttpRequest.getNotebooksNoteOfUser(WenoteApplication.getInstance().getCurrentUserToken(), mUserId, CODE_GET_NOTEBOOK_LIST, this);
    }


    private void doFollow(Profile profile) {
        // Unfollowing goes through a confirmation dialog; following is sent straight away.
        if(isFollowed) {
            startDeleteAlert(profile);
        } else {
            post(profile);
        }
    }

    private void post(final Profile profile) {
        // The uid string is parsed to a long, so a non-numeric uid throws here.
        HttpRequest.postFollowByToken(WenoteApplication.getInstance().getCurrentUserToken(), Long.valueOf(profile.getUid()), 1, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                LogUtil.d("resultJson=" + resultJson);
                // On a failed request the button and isFollowed keep their old state.
                if(resultJson == null) {
                    return;
                }
                mBtnOption.setText("取消关注");
                isFollowed = true;
                // The reply is a single object; wrapping it in brackets lets parseArray read it as
                // a one-element list.
                String jsonArray = "[" + resultJson + "]";
                List<Follow> allData = JSON.parseArray(jsonArray, Follow.class);
                if (allData != null && !allData.isEmpty() && allData.get(0) != null) {
                    Follow follow = allData.get(0);

                }
            }
        });
    }

    private void startDeleteAlert(final Profile profile) {
        // The dialog reports back through onDialogButtonClick with REQUEST_CODE_DELETE_FOLLOW.
        new AlertDialog(this, null, "不再关注 " + profile.getNickname(), true,
                REQUEST_CODE_DELETE_FOLLOW, this).show();
    }

    @Override
    public void onDialogButtonClick(int requestCode, boolean isPositive) {
        // Cancelling the dialog leaves the follow state as it is.
        if (! isPositive) {
            return;
        }
        if (requestCode == REQUEST_CODE_DELETE_FOLLOW) {
            // Uses mProfile as it is when the button is pressed, which can be newer than the
            // profile the dialog was opened with.
            deleteFollow(mProfile);
        }
    }

    private void deleteFollow(final Profile profile) {
        HttpRequest.deleteFollowByToken(WenoteApplication.getInstance().getCurrentUserToken(), Long.valueOf(profile.getUid()), 1, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                LogUtil.d("resultJson=" + resultJson);
                if(resultJson == null) {
                    return;
                }
                // The button and isFollowed change only after the server replies, so both stay
                // unchanged if the request fails.
                mBtnOption.setText("+ 关注");
                isFollowed = false;
                String jsonArray = "[" + resultJson + "]";
                List<Follow> allData = JSON.parseArray(jsonArray, Follow.class);
                if (allData != null && !allData.isEmpty() && allData.get(0) != null) {
                    Follow follow = allData.get(0);

                }
            }
        });
    }
}
