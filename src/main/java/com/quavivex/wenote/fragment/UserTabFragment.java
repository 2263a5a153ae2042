/*
 * Shows a profile header and, below it, the signed-in user's notebooks in a scrolling list, with
 * toolbar and parallax effects driven by the pull-down and scroll offsets. getListAsync starts a
 * load in three steps: it replays a response stored in the app's content provider, then requests
 * both the notebook list and the profile over HTTP. onHttpResponse stores the raw list, caches
 * each notebook and note, and hands the parsed list to onResponse. onResponse picks between the
 * base class's success and failure paths, and setList fills the adapter. A profile response
 * replaces the application's profile and redraws the header through initData, while header clicks
 * and returning screens are handled by onClick and onActivityResult.
 */
package com.quavivex.wenote.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.elranex.library.interfaces.CacheCallBack;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.manager.CacheManager;
import com.elranex.library.util.JSON;
import com.elranex.library.util.Log;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;
import com.scwang.smartrefresh.layout.util.SmartUtil;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.AllUsersListActivity;
import com.quavivex.wenote.activity.FollowActivity;
import com.quavivex.wenote.activity.LoginActivity;
import com.quavivex.wenote.activity.QRCodeActivity;
import com.quavivex.wenote.activity.QRScanActivity;
import com.quavivex.wenote.activity.SoldOrderActivity;
import com.quavivex.wenote.activity.UserProfileActivity;
import com.quavivex.wenote.activity.WenoteAboutActivity;
import com.quavivex.wenote.activity.WenoteMainTabActivity;
import com.quavivex.wenote.activity.WenoteOrderActivity;
import com.quavivex.wenote.activity.WenoteUserInfoActivity;
import com.quavivex.wenote.adapter.ProfileNotebookQuickAdapter;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.fragment.base.WeBaseCompatFragment;
import com.quavivex.wenote.manager.EventManager;
import com.quavivex.wenote.manager.event.NoteChangeEvent;
import com.quavivex.wenote.model.Note;
import com.quavivex.wenote.model.Notebook;
import com.quavivex.wenote.model.Profile;
import com.quavivex.wenote.util.AppUtil;
import com.quavivex.wenote.util.HttpRequest;
import com.quavivex.wenote.util.StatusBarUtil;
import com.quavivex.wenote.util.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own HTTP listener, click listener and cache callback, so every network reply, header
 * tap and cache query for this screen comes back through methods of this class.
 */
public class UserTabFragment extends WeBaseCompatFragment<Notebook> implements OnHttpResponseListener, View.OnClickListener, CacheCallBack<Notebook> {

    public static final int REQUEST_TO_ABOUT_ACTIVITY = 31;
    public static final int REQUEST_TO_SCAN_ACTIVITY = 32;
    /**
     * This code and CODE_GET_NOTEBOOK_LIST are passed to HttpRequest and compared again in
     * onHttpResponse, which is the only thing that tells the two replies apart.
     */
    private final static int CODE_GET_USER_PROFILE = 1020;
    private final static int CODE_GET_NOTEBOOK_LIST = 2001;
    private int position;
    /**
     * Registered on every onCreateView and unregistered in onDestroyView; its refresh callback is
     * what onResume, onHiddenChanged and onMessageEvent use to reload the list.
     */
    private EventManager.EventRefreshClient mEventRefreshClient = new EventManager.EventRefreshClient(Arrays.asList(
            1,
            4));
    private CircleImageView mCivAvatar;
    private CircleImageView mCivToolbarAvatar;
    private TextView mNickname;
    private TextView mTvUserBjid;
    private TextView mTvUserSchool;
    private TextView mTvUserBio;
    private TextView mTvOption1;
    private TextView mTvOption2;
    private TextView mTvOption3;
    private ProfileNotebookQuickAdapter mAdapter;
    private List<Notebook> mDataList;
    private List<Notebook> mNotebookList;
    private int mPage;
    private String mNotebookListUri;
    private TextView mTvNoteLabel;
    private TextView mTvNoteCountLabel;
    private Button mBtnOption;
    private TextView mTvTopBarTitle;
    /**
     * Half of the refresh header's current pull distance, so the parallax image moves at half the
     * finger's speed.
     */
    private int mOffset = 0;//下拉的距离
    /**
     * Vertical list offset clamped to the scroll threshold; both the toolbar fade and the parallax
     * shift are computed from it.
     */
    private int mScrollY = 0;//滚动的距离
    /**
     * Stays 0 in this class, so getCacheGroup always returns "range=0".
     */
    private int mRange = 0;

    public static UserTabFragment createInstance() {
        return new UserTabFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is kept across onCreateView calls, so binding, cache setup and listeners are
        // built only on the first call; later calls reuse the existing header and adapter.
        if (view == null) {
            setContentView(R.layout.user_tab_fragment);
            unbinder = ButterKnife.bind(this, view);
            initCache(this);
            initView();
            initData();
            initEvent();
        }
        // Both registrations run on every onCreateView and must stay paired with the unregisters
        // in onDestroyView, since EventBus rejects registering a subscriber that is already
        // registered.
        mEventRefreshClient.register();
        EventBus.getDefault().register(this); //注册EventBus
        // The page argument is ignored by getListAsync; the whole list is fetched each time.
        getListAsync(0);

        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mEventRefreshClient.unregister();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initView() {
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        RefreshLayout refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        mAdapter = new ProfileNotebookQuickAdapter(context);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                // The spinner is closed after a fixed 2000 ms, whether or not the request has
                // answered by then.
                getListAsync(0);
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshlayout.finishRefresh();
                    }
                }, 2000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                // Load-more always reports no further data, so the notebook list is a single page.
                refreshlayout.finishLoadMoreWithNoMoreData();
            }
        });
        // Inflated against the RecyclerView but not attached; it becomes the adapter's header view
        // further down, so all header fields are looked up inside it.
        FrameLayout headerView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.user_tab_fragment_header, mRecyclerView, false);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_setting)
                    toActivity(WenoteAboutActivity.createIntent(context), REQUEST_TO_ABOUT_ACTIVITY, true);
                return true;
            }
        });
        StatusBarUtil.immersive(context);

        final View buttonBarLayout = findViewById(R.id.buttonBarLayout);
        final View parallax = (View) headerView.findViewById(R.id.parallax);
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
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight) {
                // Example: a 200 px pull gives mOffset 100, and with mScrollY 0 the parallax image
                // moves down 100 px.
                mOffset = offset / 2;
                parallax.setTranslationY(mOffset - mScrollY);
                // percent is capped at 1, so the toolbar is fully transparent once the header is
                // pulled to or past its full height and never gets a negative alpha.
                toolbar.setAlpha(1 - Math.min(percent, 1));
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int lastScrollY = 0;
            // 170 dp converted to pixels for this screen; the fade goes from transparent to opaque
            // over this distance.
            private int scrollThreshold = SmartUtil.dp2px(170);
            // Masking with 0x00ffffff drops the resource colour's alpha byte and keeps only its
            // RGB, so a computed alpha can be ORed into the top byte.
            private int color = ContextCompat.getColor(context.getApplicationContext(), R.color.title_bar_text_slt) & 0x00ffffff;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int scrollY = mRecyclerView.computeVerticalScrollOffset();
                mRecyclerView.computeHorizontalScrollOffset();
                super.onScrolled(recyclerView, dx, dy);
                // Updates stop after a callback whose clamped offset reached the threshold,
                // because lastScrollY then equals it; that skipped callback stores the raw offset,
                // and updates resume after the next callback whose offset is below the threshold.
                if (lastScrollY < scrollThreshold) {
                    int alpha = mScrollY * 255 / scrollThreshold << 24;
                    String.format("#%08X", alpha | color);
                    scrollY = Math.min(scrollThreshold, scrollY);
                    mScrollY = scrollY <= scrollThreshold ? scrollY : scrollThreshold;
                    buttonBarLayout.setAlpha(1.0f * mScrollY / scrollThreshold);
                    // Multiplication and division bind tighter than the shift, and the shift
                    // tighter than OR. Example: with a 510 px threshold and mScrollY 255, the
                    // alpha is 255 * 255 / 510 = 127, giving 0x7F000000 | color, half-opaque, and
                    // the button bar alpha is 0.5.
                    toolbar.setBackgroundColor(mScrollY * 255 / scrollThreshold << 24 | color);
                    parallax.setTranslationY(mOffset - mScrollY);
                }
                lastScrollY = scrollY;
            }
        });


        // Starts fully transparent, so the bar and toolbar only appear once the scroll listener
        // raises the alpha.
        buttonBarLayout.setAlpha(0);
        toolbar.setBackgroundColor(0);

        mAdapter.addHeaderView(headerView);
        mAdapter.openLoadAnimation();

        mNickname = (TextView) headerView.findViewById(R.id.nickname);
        mTvUserBjid = (TextView) headerView.findViewById(R.id.tv_user_bjid);
        mTvUserSchool = (TextView) headerView.findViewById(R.id.tv_user_school);
        mTvUserBio = (TextView) headerView.findViewById(R.id.tv_user_bio);
        mTvOption1 = (TextView) headerView.findViewById(R.id.tv_option_1);
        mTvOption2 = (TextView) headerView.findViewById(R.id.tv_option_2);
        mTvOption3 = (TextView) headerView.findViewById(R.id.tv_option_3);
        mTvNoteLabel = (TextView) headerView.findViewById(R.id.tv_note_label);
        mTvNoteCountLabel = (TextView) headerView.findViewById(R.id.tv_note_count_label);
        mBtnOption = (Button) headerView.findViewById(R.id.btn_option);
        mBtnOption.setOnClickListener(this);
        mCivAvatar = (CircleImageView) headerView.findViewById(R.id.civ_avatar);
        mCivAvatar.setOnClickListener(this);
        mCivToolbarAvatar = (CircleImageView) findViewById(R.id.civ_toolbar_avatar);
        mTvTopBarTitle = (TextView) findViewById(R.id.tv_top_bar_title);

        headerView.findViewById(R.id.iv_qrcode_icon).setOnClickListener(this);
        headerView.findViewById(R.id.iv_qrcode_icon2).setOnClickListener(this);
        headerView.findViewById(R.id.tv_option_label_1).setOnClickListener(this);
        headerView.findViewById(R.id.tv_option_label_2).setOnClickListener(this);
        headerView.findViewById(R.id.tv_option_label_3).setOnClickListener(this);

        headerView.findViewById(R.id.ll_all_orders).setOnClickListener(this);
        headerView.findViewById(R.id.ll_order_tab_0).setOnClickListener(this);
        headerView.findViewById(R.id.ll_order_tab_1).setOnClickListener(this);
        headerView.findViewById(R.id.ll_order_tab_2).setOnClickListener(this);
        headerView.findViewById(R.id.ll_order_tab_3).setOnClickListener(this);
        headerView.findViewById(R.id.ll_sale_order_tab_0).setOnClickListener(this);
        headerView.findViewById(R.id.ll_sale_order_tab_1).setOnClickListener(this);

        // The order panel is hidden, but the click listeners wired to its rows above stay in
        // place.
        headerView.findViewById(R.id.ll_order_panel).setVisibility(View.GONE);
    }

    private void toast(String mes) {
        Toast.makeText(context, mes, Toast.LENGTH_LONG).show();;
    }

    @Override
    public void initData() {
        // Reads the profile held by the application rather than fetching one; profile responses
        // call this again after storing a new profile.
        if (WenoteApplication.getInstance().isLoggedIn()) {
            Profile mProfile = WenoteApplication.getInstance().getProfile();
            // An id of 0 is treated the same as a missing profile, and the header falls back to
            // values built from the token.
            if (mProfile != null && mProfile.getId() != 0) {
                String nickname = mProfile.getNickname();
                mNickname.setText(nickname);
                mTvTopBarTitle.setText(mProfile.getNickname());
                String bjid = mProfile.getBjid();
                if (!TextUtils.isEmpty(bjid)) {
                    // A 14-character id shows its first 12 characters, while a 13-character id is
                    // shown in full because the test is greater than 13.
                    if (bjid.length() > 13)
                        mTvUserBjid.setText("笔记号：" + bjid.substring(0, 12));
                    else mTvUserBjid.setText("笔记号：" + bjid);
                }
                if (!TextUtils.isEmpty(mProfile.getSchool())) {
                    mTvUserSchool.setText("  |  " + Utils.formatUserSchool(mProfile));
                } else {
                    mTvUserSchool.setText("  |  " + "学校 · 专业");
                }
                // The leading space separates each count from its label. The three counts sit
                // under the labels whose clicks open the user list and the two follow lists.
                mTvOption1.setText(" " + mProfile.get_like_count());
                mTvOption2.setText(" " + mProfile.get_followed_count());
                mTvOption3.setText(" " + mProfile.get_followers_count());
                if (!TextUtils.isEmpty(mProfile.getBio())) mTvUserBio.setText(mProfile.getBio());
            } else {
                String token = WenoteApplication.getInstance().getCurrentUserToken();
                mNickname.setText("请检查网络连接后，下拉刷新重试");
                mTvTopBarTitle.setText(token.substring(0, 10));
                mTvUserBjid.setText("笔记号：" + token.substring(0, 12));
                mTvUserSchool.setText("  |  " + "学校 · 专业");
            }

            // Shown in both logged-in branches and hidden again only in the logged-out branch.
            mTvUserBjid.setVisibility(View.VISIBLE);

            AppUtil.setProfileAvatar(mProfile, this, mCivAvatar);
            AppUtil.setProfileAvatar(mProfile, this, mCivToolbarAvatar);
            mBtnOption.setVisibility(View.VISIBLE);
        } else {
            // The logged-out state clears the avatars to the default image and hides the edit
            // button; tapping the avatar then opens login (see onClick).
            mNickname.setText("登 录");
            mTvTopBarTitle.setText("个人中心");
            mTvUserBjid.setVisibility(View.GONE);
            mTvUserSchool.setVisibility(View.GONE);
            mCivAvatar.setImageResource(R.drawable.default_avatar);
            mCivToolbarAvatar.setImageResource(R.drawable.default_avatar);
            mBtnOption.setVisibility(View.GONE);
        }

    }

    @Override
    public void initEvent() {
    }

    @Override
    public void onClick(View v) {
        // Each case is keyed on a view id wired in initView; only the QR scan launch uses a
        // request code, so only its result reaches onActivityResult besides the about screen's.
        switch (v.getId()) {
            case R.id.iv_qrcode_icon:
                toActivity(QRCodeActivity.createIntent(context));
                break;
            case R.id.iv_qrcode_icon2:
                toActivity(QRScanActivity.createIntent(context), REQUEST_TO_SCAN_ACTIVITY, true);
                break;
            case R.id.tv_option_label_1:
                toActivity(AllUsersListActivity.createIntent(context, 0));
                break;
            case R.id.tv_option_label_2:
                toActivity(FollowActivity.createIntent(context, 0, 0));
                break;
            case R.id.tv_option_label_3:
                toActivity(FollowActivity.createIntent(context, 0, 1));
                break;
            case R.id.civ_avatar:
                // The avatar goes to login when logged out, while btn_option goes straight to user
                // info because it is hidden whenever the user is logged out.
                if (!WenoteApplication.getInstance().isLoggedIn())
                    toActivity(LoginActivity.createIntent(context));
                else
                    toActivity(WenoteUserInfoActivity.createIntent(context));
                break;
            case R.id.btn_option:
                toActivity(WenoteUserInfoActivity.createIntent(context));
                break;
            case R.id.ll_all_orders:
                // The all-orders row and the first tab both open the order screen on tab 0.
                launchOrderActivity(0);
                break;
            case R.id.ll_order_tab_0:
                launchOrderActivity(0);
                break;
            case R.id.ll_order_tab_1:
                launchOrderActivity(1);
                break;
            case R.id.ll_order_tab_2:
                launchOrderActivity(2);
                break;
            case R.id.ll_order_tab_3:
                launchOrderActivity(3);
                break;
            case R.id.ll_sale_order_tab_0:
                toActivity(SoldOrderActivity.createIntent(context, 0));
                break;
            case R.id.ll_sale_order_tab_1:
                toActivity(SoldOrderActivity.createIntent(context, 1));
                break;
        }
    }

    private void launchOrderActivity(int tab) {
        // Every order tab goes through this login check first, and a logged-out tap opens the
        // login screen instead.
        if (WenoteApplication.getInstance().isLoggedIn()) {
            toActivity(WenoteOrderActivity.createIntent(context, 0, tab));
        } else {
            toActivity(LoginActivity.createIntent(context));
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The header is rebuilt from the application's current profile on every resume, and the
        // list reload is handed to the refresh client.
        initData();
        mEventRefreshClient.refresh(() -> getListAsync(0));
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fragments switched by show/hide don't get onResume, so becoming visible goes through the
        // same refresh path.
        if (!hidden) mEventRefreshClient.refresh(() -> getListAsync(0));

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NoteChangeEvent event) {
        // Events that arrive while the fragment is not resumed are dropped; onResume's refresh
        // call covers the reload once the fragment comes back.
        if (isResumed()) {
            mAdapter.notifyDataSetChanged();
            mEventRefreshClient.refresh(() -> getListAsync(0));
        }
    }

    @Override
    public Class<Notebook> getCacheClass() {
        return Notebook.class;
    }

    @Override
    public String getCacheGroup() {
        // Cache entries for this screen are grouped under this key, and getCacheCount caps the
        // group at 10 items.
        return "range=" + mRange;
    }

    @Override
    public int getCacheCount() {
        return 10;
    }

    @Override
    public String getCacheId(Notebook data) {
        // A notebook is keyed by its numeric id as a string, for example id 42 becomes "42"; a
        // null notebook has no key.
        return data == null ? null : "" + data.getId();
    }

    public List<Notebook> parseArray(String json) {
        return JSON.parseArray(json, Notebook.class);
    }

    /**
     * Upserts the raw JSON into the provider's request table, keyed by the api column. Example:
     * for user 42 the condition is api='/notebooks/bundle/42', and the row is updated if hasApi
     * finds it, otherwise inserted with the api value added.
     */
    private void saveNotebookList(String result) {
        if (TextUtils.isEmpty(mNotebookListUri)) {
            return;
        }
        Uri uri = Uri.parse("content://com.quavivex.wenote/request");
        String condition = "api='" + mNotebookListUri + "'";
        ContentValues cv = new ContentValues();
        cv.put("response", result);
        if (hasApi(uri, mNotebookListUri)) {
            getContext().getContentResolver().update(uri, cv, condition, null);
        } else {
            cv.put("api", mNotebookListUri);
            getContext().getContentResolver().insert(uri, cv);

        }
    }

    /**
     * Runs on a worker thread and feeds any stored response into onResponse as page 0, so a
     * previous list can show before the HTTP reply. Both paths end in onResponse, so whichever
     * finishes last sets the list.
     */
    private void getNotebookListFromStoreCache() {
        if (TextUtils.isEmpty(mNotebookListUri)) {
            return;
        }
        runThread("ReadStoreCache", () -> {
            Uri uri = Uri.parse("content://com.quavivex.wenote/request");
            String condition = "api='" + mNotebookListUri + "'";
            String[] columns = new String[]{"response"};
            Cursor cursor = getContext().getContentResolver().query(uri, columns, condition, null, null);
            if (cursor != null) {
                try {
                    // Only the first matching row is read, and an empty stored response is
                    // skipped.
                    if (cursor.moveToFirst()) {
                        String response = cursor.getString(0);
                        if (!TextUtils.isEmpty(response)) {
                            onResponse(0, parseArray(response), null);
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        });
    }

    /**
     * Counts rows whose api column equals the given value; a null cursor or no first row counts as
     * absent.
     */
    private boolean hasApi(Uri uri, String api) {
        String condition = new StringBuilder()
                .append("api")
                .append("=")
                .append('\'')
                .append(api)
                .append('\'')
                .toString();
        Cursor cursor = getContext().getContentResolver().query(uri, new String[]{"COUNT(*)"}, condition, null, null);
        if (cursor == null) {
            return false;
        }
        try {
            if (!cursor.moveToFirst()) {
                return false;
            }
            return cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    // 数据处理
    @Override
    public void onHttpResponse(final int requestCode, final String resultJson, Exception e) {
        // A null body ends handling here, so the exception passed with it never reaches
        // onResponse.
        if (resultJson == null) return;
        if (requestCode == CODE_GET_NOTEBOOK_LIST) {
            // Parsing, caching and the provider write run off the main thread; the profile branch
            // below runs on whatever thread delivered the callback.
            runThread(TAG + ": " + "onHttpResponse", new Runnable() {
                @Override
                public void run() {
                    // 保存返回的数据列表
                    saveNotebookList(resultJson);
                    // 解析数据列表
                    int page;
                    if (requestCode > 0) {
                        Log.w(TAG, "requestCode > 0" + ", 应该用BaseListFragment#getListAsync(int page)中的page" + "的负数作为requestCode!");
                        page = 0;
                    } else {
                        page = -requestCode;
                    }
                    List<Notebook> list = parseArray(resultJson);
                    // These fields record the most recent parse, but the list itself is passed on
                    // through onResponse.
                    mNotebookList = list;
                    mPage = page;
                    if (list != null && list.size() > 0) {
                        for (Notebook item : list) {
                            if (item != null) {
                                // Each notebook is cached under its id, and each note under its
                                // own id after receiving the notebook's user profile, so later
                                // lookups of a single note carry its owner's profile.
                                CacheManager.getInstance().save(Notebook.class, item, String.valueOf(item.id));
                                List<Note> notes = item.getNotes();
                                if (notes != null && notes.size() > 0) {
                                    for (Note note: notes) {
                                        // 笔记继承所属笔记本的用户信息
                                        if (note != null) {
                                            note.set_userProfile(item.get_userProfile());
                                            CacheManager.getInstance().save(Note.class, note, String.valueOf(note.id));
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The page passed on is 0, not the local page value.
                    UserTabFragment.this.onResponse(0, list, e);
                }
            });
        } else if (requestCode == CODE_GET_USER_PROFILE) {
            // The profile endpoint's reply is parsed as an array, and only its first element is
            // used; a null first element or an empty array leaves the stored profile and header
            // unchanged.
            List<Profile> _userProfile = JSON.parseArray(resultJson, Profile.class);
            if (_userProfile != null && !_userProfile.isEmpty() && _userProfile.get(0) != null) {
                Profile pf = _userProfile.get(0);
                WenoteApplication.getInstance().setProfile(pf);
                initData();
            }
        }

    }

    /**
     * Counts as success when the list has items or there is no exception. Example: an empty list
     * with no error succeeds and clears the list, a null list with an error fails, and a non-empty
     * list with an error still succeeds.
     */
    public void onResponse(int page, List<Notebook> list, Exception e) {
        //数据处理
        if ((list != null && !list.isEmpty()) || e == null) {
            onLoadSucceed(page, list);
        } else {
            onLoadFailed(page, e);
        }
    }

    @Override
    public void setList(List<Notebook> list) {
        if (list != null && list.size() > 0) {
            // Sorts newest updated_at first. The sort compares the strings, so the order follows
            // time only when all timestamps share one fixed-width format. Notebooks with an empty
            // timestamp go last. The caller's list is sorted in place.
            AppUtil.sortDataList(list);
            mAdapter.replaceData(list);
            mAdapter.notifyDataSetChanged();
            mTvNoteCountLabel.setVisibility(View.VISIBLE);
            // Example: three notebooks show as 已创建 3 个笔记本.
            mTvNoteCountLabel.setText("已创建 " + list.size() + " 个笔记本");
        } else {
            // Clears the adapter's own data list in place and hides the count label, which keeps
            // its space because it is INVISIBLE rather than GONE.
            mAdapter.getData().clear();
            mAdapter.notifyDataSetChanged();
            mTvNoteCountLabel.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void getListAsync(final int page) {
        // A logged-out user gets no request, and the list keeps whatever it already shows.
        if (WenoteApplication.getInstance().isLoggedIn()) {
            if (WenoteApplication.getInstance().getCurrentUserAccount() != null) {
                // Built per user id, this string is the api key under which saveNotebookList
                // stores the response and getNotebookListFromStoreCache reads it back.
                mNotebookListUri = "/notebooks/bundle/" + WenoteApplication.getInstance().getCurrentUserId();
                getNotebookListFromStoreCache();
                HttpRequest.getNotebooksNoteOfUser(WenoteApplication.getInstance().getCurrentUserToken(), WenoteApplication.getInstance().getCurrentUserId(), CODE_GET_NOTEBOOK_LIST, this);
                // Both requests use the same token and user id and answer independently, so the
                // list and the header can update in either order.
                HttpRequest.getUserProfileByToken(WenoteApplication.getInstance().getCurrentUserToken(), WenoteApplication.getInstance().getCurrentUserId(), CODE_GET_USER_PROFILE, this);
            } else {
                // 账户信息尚未加载，先更新账户
                WenoteApplication.getInstance().updateUserAccount(this);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; a cancelled scan or about screen changes nothing.
        if (resultCode != Activity.RESULT_OK) return;
        switch(requestCode) {
            case REQUEST_TO_ABOUT_ACTIVITY:
                // If the user is no longer logged in on return from the about screen, a host
                // WenoteMainTabActivity is switched to its first fragment.
                if (!WenoteApplication.getInstance().isLoggedIn()) {
                    if (context instanceof WenoteMainTabActivity) {
                        ((WenoteMainTabActivity)context).changeToFragment(0);
                    }
                }
                break;
            case REQUEST_TO_SCAN_ACTIVITY:
                // Assumes data is present when the result is OK; the scanned text is parsed as a
                // URI, and empty text is ignored.
                String resultMessage = data.getStringExtra("RESULT_QRCODE_STRING");
                if (TextUtils.isEmpty(resultMessage)) break;
                Uri uri = Uri.parse(resultMessage);
                String userId = null;
                String scheme = uri.getScheme();
                String domain = uri.getHost();
                Integer port = uri.getPort();
                String path = uri.getPath();
                // Only these two hosts are accepted, and any other scanned URI is ignored.
                // Example: user_id=42 on either host opens profile 42, while a missing or
                // non-numeric user_id such as abc is dropped without a message.
                if ("api.notes-app.example".equals(domain) || "dev.sample-lib.example".equals(domain)){
                    userId = uri.getQueryParameter("user_id");
                    if (TextUtils.isEmpty(userId)) break;
                    long userIdLong;
                    try {
                        userIdLong = Long.valueOf(userId);
                    } catch (NumberFormatException ex) {
                        break;
                    }
                    toActivity(UserProfileActivity.createIntent(context, userIdLong));
                }
                break;
        }
    }
}
