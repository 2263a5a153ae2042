/*
 * Shows the current user's follow list (page index 0) or follower list (page index 1) in a
 * RecyclerView, fetching it over HTTP each time the view is created or refreshed. The page index
 * must be set through setPagePosition before the view is built, because both the adapter and the
 * request choice read it. A response arrives in onHttpResponse, is parsed off the main thread and
 * passed through onResponse to the base class's onLoadSucceed or onLoadFailed, while setList sorts
 * the items, caches each user profile in the application and fills the adapter.
 */
package com.quavivex.wenote.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.util.JSON;
import com.elranex.library.util.Log;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.quavivex.wenote.R;
import com.quavivex.wenote.adapter.FollowAdapter;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.fragment.base.WeBaseCompatFragment;
import com.quavivex.wenote.model.Follow;
import com.quavivex.wenote.model.Profile;
import com.quavivex.wenote.util.HttpRequest;
import com.quavivex.wenote.util.LogUtil;

import java.util.Comparator;
import java.util.List;

public class FollowListFragment extends WeBaseCompatFragment<Follow>
        implements OnHttpResponseListener {

    public static final int RANGE_ALL = 0;

    /**
     * Request codes tell the two responses apart: follows use 1021 and followers 1022.
     */
    public static final int CODE_GET_MY_ALL_FOLLOWS = 1021;
    public static final int CODE_GET_MY_ALL_FOLLOWERS = CODE_GET_MY_ALL_FOLLOWS + 1;
    public static final int CODE_BANNER = 2000;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    private FollowAdapter adapter;
    private int mPageIndex;

    public FollowListFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        LogUtil.d("SmartPagerAdapter " + "onCreateView=" + mPageIndex);

        // The content view and bindings are built only once; a later call reuses the existing view
        // but still sends a new request below.
        if (view == null) {
            setContentView(R.layout.order_list_fragment);
            unbinder = ButterKnife.bind(this, view);
            initView();
            initData();
            initEvent();
        }
        getFollowData();
        return view;
    }

    @Override
    public void initView() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is given the page index, so setPagePosition must already have run.
        adapter = new FollowAdapter(context, mPageIndex);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initEvent() {
    }

    private void toast(String text) {
        android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_LONG).show();
    }

    public List<Follow> parseArray(String json) {
        List<Follow> list = JSON.parseArray(json, Follow.class);
        return list;
    }

    @Override
    public void onRefresh(final RefreshLayout refreshLayout) {
        // After a two-second delay the data is requested again, and the refresh indicator stops at
        // once rather than waiting for the response.
        refreshLayout.getLayout().postDelayed(new Runnable() {
            @Override
            public void run() {
                getFollowData();
                refreshLayout.finishRefresh();
                //下面这个方法是忽略掉之前的footer状态
                refreshLayout.resetNoMoreData();//避免在无更多数据状态时刷新丢失footer刷新状态
            }
        }, 2000);
    }

    @Override
    public void onLoadMore(final RefreshLayout refreshLayout) {
        refreshLayout.getLayout().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Load-more sends no request; it only checks the count, so with 61 or more items
                // the footer is marked as having no more data.
                if (adapter.getItemCount() > 60) {
                    Toast.makeText(getContext(), "数据全部加载完毕", Toast.LENGTH_SHORT).show();
                    refreshLayout.finishLoadMoreWithNoMoreData();//完成加载并标记没有更多数据
                } else {
                    refreshLayout.finishLoadMore();
                }
            }
        }, 2000);
    }

    @Override
    public void setPagePosition(int index) {
        LogUtil.d("SmartPagerAdapter " + "setPagePosition=" + index);
        mPageIndex = index;
    }

    @Override
    public void setList(List<Follow> list) {
        LogUtil.d("SmartPagerAdapter " + "setList=" + mPageIndex);
        // sort by string type
        list.sort(new Comparator<Follow>() {
            @Override
            public int compare(Follow follow1, Follow follow2) {
                if (TextUtils.isEmpty(follow1.getCreated_at()) || TextUtils.isEmpty(follow2.getCreated_at())) {
                    return Boolean.compare(TextUtils.isEmpty(follow1.getCreated_at()), TextUtils.isEmpty(follow2.getCreated_at()));
                } else {
                    return follow2.getCreated_at().compareTo(follow1.getCreated_at());
                }
            }
        });
        for (Follow follow : list
        ) {
            Profile userProfile = follow.get_userProfile();
            // Only profiles with a non-empty uid are cached, keyed by the uid parsed with
            // Long.valueOf, so the uid must be a decimal number or that call throws.
            if (!TextUtils.isEmpty(userProfile.getUid())) {
                userProfile.set_followed(follow.is_followed());
                WenoteApplication.getInstance().addUserProfile(Long.valueOf(userProfile.getUid()), userProfile);
            }
        }
        // The adapter contents are replaced, not appended to.
        adapter.clear();
        adapter.addAll(list);
    }

    /**
     * 0：关注列表 1：粉丝列表
     */
    private void getFollowData() {
        LogUtil.d("getFollowData mPageIndex=" + mPageIndex);
        // Any index other than 0 or 1 sends no request, so no response arrives.
        if (mPageIndex == 0) {
            HttpRequest.getAllFollowsOfUserByToken(WenoteApplication.getInstance().getCurrentUserToken(), WenoteApplication.getInstance().getCurrentUserId(), CODE_GET_MY_ALL_FOLLOWS, this);
        } else if (mPageIndex == 1) {
            HttpRequest.getAllFollowersOfUserByToken(WenoteApplication.getInstance().getCurrentUserToken(), WenoteApplication.getInstance().getCurrentUserId(), CODE_GET_MY_ALL_FOLLOWERS, this);
        }
    }

    @Override
    public void getListAsync(int page) {
        LogUtil.d("****getListAsync page=" + page);
        getFollowData();//异步会回调onHttpResponse
    }

    @Override
    public void onHttpResponse(final int requestCode, final String resultJson, final Exception e) {

        LogUtil.d("onHttpResponse resultJson=" + resultJson);
        // A null body skips parsing and is reported to page 0 together with its exception.
        if (resultJson == null) {
            onResponse(0, null, e);
            return;
        }
        runThread(TAG + ": onHttpResponse", new Runnable() {
            @Override
            public void run() {
                int page = requestCode;
                // Both request codes here are positive, so a follows response with code 1021 takes
                // this branch and is reported as page 0.
                if (requestCode > 0) {
                    Log.w(TAG, "requestCode > 0, 应该用BaseListFragment#getListAsync(int page)中的page的负数作为requestCode!");
                    page = 0;
                } else {
                    page = -page;
                }
                List<Follow> list = parseArray(resultJson);
                // Only the follows list is stored in the application; followers are just shown.
                if (requestCode == CODE_GET_MY_ALL_FOLLOWS) {
                    WenoteApplication.getInstance().setMyAllFollows(list);
                }
                onResponse(page, list, e);
            }
        });
    }

    public void onResponse(int page, List<Follow> list, Exception e) {
        // A null or empty list counts as success when there is no exception, and a non-empty list
        // counts as success even if an exception is present.
        if (list == null || list.isEmpty()) {
            if (e == null) {
                onLoadSucceed(page, list);
            } else {
                onLoadFailed(page, e);
            }
        } else {
            onLoadSucceed(page, list);
        }
    }
}
