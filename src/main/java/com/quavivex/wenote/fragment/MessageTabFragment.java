/*
 * Shows the current user's push messages as a list, read from a content provider on a worker
 * thread and passed to setList on the UI thread. A load runs once during creation through
 * initData, and again each time the fragment is shown. Each load goes through onHiddenChanged,
 * which shows the empty view for a logged-out user and otherwise calls loadData. setList switches
 * between the list and an empty view, changing the root background to match. Refresh and load-more
 * only close their indicators after a delay, and HTTP responses are parsed and routed to
 * onLoadFailed or onLoadSucceed.
 */
package com.quavivex.wenote.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.util.JSON;
import com.elranex.library.util.Log;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.quavivex.wenote.R;
import com.quavivex.wenote.adapter.MessageQuickAdapter;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.fragment.base.WeBaseCompatFragment;
import com.quavivex.wenote.model.Order;
import com.quavivex.wenote.model.PushMessage;
import com.quavivex.wenote.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明：消息
 */
public class MessageTabFragment extends WeBaseCompatFragment<PushMessage> implements OnHttpResponseListener {

    public final static int CODE_BANNER = 2000;
    public static final int RANGE_ALL = 0;

    /**
     * Filled by ButterKnife.bind in onCreateView, which has to run before initView uses it.
     */
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    private int position = 2;

    private MessageQuickAdapter adapter;

    private LinearLayout mLlNoContent;
    private LinearLayout mFlContentRoot;
    public static boolean isNeedUpdate = false;

    public MessageTabFragment() {
    }

    public static MessageTabFragment createInstance() {
        return new MessageTabFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtil.d("SmartPagerAdapter onCreateView="+position);
        // The view is built and bound only once, so later calls reuse it without binding again.
        if (this.view == null) {
            setContentView(R.layout.message_tab_fragment);
            unbinder = ButterKnife.bind(this, view);
            initView();
            initData();
            initEvent();
        }
        return view;
    }

    @Override
    public void initView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new MessageQuickAdapter(context);
        recyclerView.setAdapter(adapter);
        mLlNoContent = (LinearLayout) view.findViewById(R.id.ll_no_content);
        mFlContentRoot = (LinearLayout) view.findViewById(R.id.fl_root);
        mFlContentRoot.setBackgroundResource(R.color.white);
    }

    private void toast(String content) {
        Toast.makeText(context, content, Toast.LENGTH_LONG).show();
    }

    public List<PushMessage> parseArray(String json) {
        return JSON.parseArray(json, PushMessage.class);
    }

    @Override
    public void initData() {
        // Reuses the visibility handler, so the first display loads data exactly as later reshows
        // do.
        onHiddenChanged(false);
    }

    @Override
    public void initEvent() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(hidden){
            return;
        }
        // For a logged-out user the list is cleared and the empty view shown, without querying.
        if (!WenoteApplication.getInstance().isLoggedIn()) {
            adapter.getData().clear();
            adapter.notifyDataSetChanged();
            mFlContentRoot.setBackgroundResource(R.color.white);
            mLlNoContent.setVisibility(View.VISIBLE);
        } else {
            loadData();
        }
    }

    //loader
    private void loadData() {
        final WenoteApplication app = WenoteApplication.getInstance();
        long userId = app.getCurrentUserId();
        // A user id of zero or below shows the empty state directly.
        if (userId <= 0) {
            setList(null);
            return;
        }
        final Uri uri = Uri.parse("content://com.quavivex.wenote/push");
        // The array is passed in the projection position of query, so the cursor has a single
        // column, content, which the loop reads at index 0.
        final String[] selectionArgs = new String[]{"content"};
        // Limits rows to the current user; the sort order "_ID DESC" puts the newest rows first.
        final String selection = "user_id=" + userId;
        // The query and the JSON parsing run off the UI thread. Results are posted back with
        // runUiThread because setList changes views.
        runThread("LoadData", () -> {
            final Cursor cursor = app.getContentResolver().query(uri, selectionArgs, selection, null, "_ID DESC");
            if (cursor != null) {
                try {
                    final List<PushMessage> orders = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        // Each row holds one JSON object, which is parsed into a PushMessage.
                        orders.add(JSON.parseObject(cursor.getString(0), PushMessage.class));
                    }
                    runUiThread(() -> setList(orders));
                } finally {
                    cursor.close();
                }
            } else {
                runUiThread(() -> setList(null));
            }
        });
    }

    /**
     * Does not reload anything; after 2000 ms it ends the refresh and resets the no-more-data
     * state, so load-more can fire again.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        refreshLayout.getLayout().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.finishRefresh();
                refreshLayout.resetNoMoreData();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        refreshLayout.getLayout().postDelayed(new Runnable() {
            @Override
            public void run() {
                // With more than 60 items the layout is marked as having no more data, so
                // load-more stops firing; otherwise it just ends the current load.
                if (adapter.getItemCount() > 60) {
                    Toast.makeText(getContext(), "数据全部加载完毕", Toast.LENGTH_SHORT).show();
                    refreshLayout.finishLoadMoreWithNoMoreData();//将不会再次触发加载更多事件
                } else {
                    refreshLayout.finishLoadMore();
                }
            }
        }, 2000);
    }

    @Override
    public void setPagePosition(int position) {
        LogUtil.d("SmartPagerAdapter setPagePosition="+position);
        this.position = position;
    }

    public static void needUpdate(){
        isNeedUpdate = true;
    }

    @Override
    public void setList(List<PushMessage> list) {
        LogUtil.d("SmartPagerAdapter setList="+position);
        // A non-empty list replaces the adapter data and hides the empty view. A null or empty
        // list clears the data and shows the empty view on a white background.
        if (list != null && list.size() > 0) {
            if (position > 0) {
                adapter.replaceData(list);
            } else {
                adapter.replaceData(list);
            }
            mFlContentRoot.setBackgroundResource(R.color.app_bg);
            mLlNoContent.setVisibility(View.GONE);
        } else {
            adapter.getData().clear();
            adapter.notifyDataSetChanged();
            mFlContentRoot.setBackgroundResource(R.color.white);
            mLlNoContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps a status and process_status to a number: status 0 gives 1; status 1 with process_status
     * -1, 0 or 1 gives 2, 3 or 4, and any other process_status gives 0; status 2 or 3 gives 5; any
     * other status gives 0. For example, status 1 with process_status 0 gives 3.
     */
    private int getOrderStatus(Order order) {
        int orderStatus = 0;
        int status = order.getStatus();
        int process_status = order.getProcess_status();
        if (status == 0) {
            orderStatus = 1;
        } else if (status == 1) {
            if (process_status == -1) {
                orderStatus = 2;
            } else if (process_status == 0) {
                orderStatus = 3;
            } else if (process_status == 1) {
                orderStatus = 4;
            } else {
                orderStatus = 0;
            }
        } else if (status == 2 || status == 3) {
            orderStatus = 5;
        }
        return orderStatus;
    }

    @Override
    public void onHttpResponse(final int requestCode, final String resultJson, final Exception e) {
        if (resultJson != null) {
            runThread(TAG + ": onHttpResponse", new Runnable() {
                @Override
                public void run() {
                    int code = requestCode;
                    if (code > 0) {
                        code = 0;
                        Log.w(TAG, "requestCode > 0, 应该用BaseListFragment#getListAsync(int page)中的page的负数作为requestCode!");
                    } else {
                        code = -code;
                    }
                    onResponse(code, parseArray(resultJson), e);
                }
            });
        } else {
            setList(null);
        }
    }

    /**
     * Failure is reported only when there are no items and an exception is present. A non-empty
     * list with an exception still counts as success, and a null list without an exception reaches
     * onLoadSucceed as null.
     */
    public void onResponse(int requestCode, List<PushMessage> list, Exception e) {
        if ((list == null || list.isEmpty()) && e != null) {
            onLoadFailed(requestCode, e);
        }
        else {
            onLoadSucceed(requestCode, list);
        }
    }

    @Override
    public void getListAsync(int page) {

    }
}
