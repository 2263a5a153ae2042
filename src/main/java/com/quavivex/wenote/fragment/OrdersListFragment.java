/*
 * Shows the current user's orders in a RecyclerView, one instance per pager page, where the page
 * position chooses which order states appear. The layout is inflated, bound and initialised only
 * on the first onCreateView, but the order request is sent on every call. Responses reach
 * onHttpResponse, which parses the JSON inside runThread and passes the result through onResponse
 * to onLoadSucceed or onLoadFailed. setList sorts newest first, filters by position and replaces
 * the adapter contents. Pull-to-refresh and load-more only close their indicators after two
 * seconds and fetch nothing.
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
import com.quavivex.wenote.adapter.WenoteOrderAdapter;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.fragment.base.WeBaseCompatFragment;
import com.quavivex.wenote.model.Order;
import com.quavivex.wenote.util.HttpRequest;
import com.quavivex.wenote.util.LogUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 订单列表组件
 */
public class OrdersListFragment extends WeBaseCompatFragment<Order>
        implements OnHttpResponseListener {
    public static final int RANGE_ALL = 0;
    public static final int CODE_BANNER = 2000;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    private WenoteOrderAdapter adapter;

    /**
     * Set by setPagePosition. 0 shows every order, and 1 to 5 show only orders whose
     * getOrderStatus result equals it.
     */
    private int position;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtil.d("SmartPagerAdapter onCreateView=" + position);
        // The view is kept when the fragment is recreated in the pager, so binding and the three
        // init calls run once per view.
        if (view == null) {
            setContentView(R.layout.wenote_order_list_fragment);
            unbinder = ButterKnife.bind(this, view);
            initView();
            initData();
            initEvent();
        }
        // This is outside the null check, so returning to a page whose view is reused still
        // requests the order list again.
        HttpRequest.getOrdersListByToken(WenoteApplication.getInstance().getCurrentUserToken(), 0, 0, 0, this);
        return view;
    }

    /**
     * 初始化控件
     */
    @Override
    public void initView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new WenoteOrderAdapter(context);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
    }

    /**
     * 初始化事件
     */
    @Override
    public void initEvent() {
    }

    private void toast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public List<Order> parseArray(String json) {
        return JSON.parseArray(json, Order.class);
    }

    //刷新
    @Override
    public void onRefresh(final RefreshLayout refreshLayout) {
        // Only ends the refresh animation after 2000 ms and re-enables load-more; the list is not
        // reloaded here.
        refreshLayout.getLayout().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.finishRefresh();
                refreshLayout.resetNoMoreData();//恢复上拉状态
            }
        }, 2000);
    }

    //加载更多
    @Override
    public void onLoadMore(final RefreshLayout refreshLayout) {
        refreshLayout.getLayout().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Load-more is stopped for good once the adapter holds more than 60 items, for
                // example 61. With 60 or fewer it just closes the indicator, since nothing is
                // fetched.
                if (adapter.getItemCount() > 60) {
                    Toast.makeText(getContext(), "数据全部加载完毕", Toast.LENGTH_SHORT).show();
                    refreshLayout.finishLoadMoreWithNoMoreData();//将不会再次触发加载更多事件
                } else {
                    refreshLayout.finishLoadMore();
                }
            }
        }, 2000);
    }

    /**
     * 设置该列表所属的页面位置（不同的页面需要展示的数据不同）
     *
     * @param position
     */
    public void setPagePosition(int position) {
        LogUtil.d("SmartPagerAdapter setPagePosition=" + position);
        this.position = position;
    }

    /**
     * 向列表中设置数据列表，此时列表应该已经创建完毕
     *
     * @param list 从服务器获取到的列表，或从缓存中加载的列表
     */
    public void setList(List<Order> list) {
        LogUtil.d("SmartPagerAdapter setList=" + position);

        // Sorts the given list in place, newest first, by comparing the created_at strings as
        // text. Empty or missing values are treated as empty text and sort last. The list must not be null.
        list.sort(new Comparator<Order>() {
            @Override
            public int compare(Order o1, Order o2) {
                String c1 = TextUtils.isEmpty(o1.getCreated_at()) ? "" : o1.getCreated_at();
                String c2 = TextUtils.isEmpty(o2.getCreated_at()) ? "" : o2.getCreated_at();
                return c2.compareTo(c1);
            }
        });
        // Both branches clear the adapter before adding, so each call replaces the list rather
        // than appending to it. For example, position 3 keeps only orders with status 1 and
        // process_status 0.
        if (position > 0) {
            List<Order> filterList = new ArrayList<>();
            for (Order order : list) {
                if (getOrderStatus(order) == position) {
                    filterList.add(order);
                }
            }
            adapter.removeAll();
            adapter.addAll(filterList);
        } else {
            adapter.removeAll();
            adapter.addAll(list);
        }
    }

    // 将订单状态映射为对应的页面位置
    private int getOrderStatus(Order order) {
        // Combinations not matched below stay 0, so they appear only on the all-orders page. For
        // example, status 1 with process_status 2 returns 0. Statuses 2 and 3 both map to 5, so
        // page 5 shows both.
        int p = 0;
        int status = order.getStatus();
        int process_status = order.getProcess_status();
        if (status == 0) {
            p = 1;
        } else if (status == 1) {
            if (process_status == -1) {
                p = 2;
            } else if (process_status == 0) {
                p = 3;
            } else if (process_status == 1) {
                p = 4;
            }
        } else if (status == 2) {
            p = 5;
        } else if (status == 3) {
            p = 5;
        }
        return p;
    }

    @Override
    public void getListAsync(int page) {
        LogUtil.d("****getListAsync page=" + page);
        // Passes -page, the form that onHttpResponse expects as its requestCode. For example, page
        // 2 is sent as -2 and read back as 2.
        HttpRequest.getOrdersListByToken(WenoteApplication.getInstance().getCurrentUserToken(), 0, page, -page, this);
    }

    @Override
    public void onHttpResponse(final int requestCode, final String resultJson, final Exception e) {
        // A null body is reported through onLoadFailed.
        if (resultJson == null) {
            // The page is recovered as -requestCode, or as 0 when the code is positive. For
            // example, -3 fails page 3.
            onLoadFailed(requestCode > 0 ? 0 : -requestCode, e);
            return;
        }
        // Parsing and the result handoff run through runThread rather than directly in this
        // callback.
        runThread(TAG + ": onHttpResponse", new Runnable() {
            @Override
            public void run() {
                int page = 0;
                // A positive code cannot encode a page, so it is logged and handled as page 0.
                if (requestCode > 0) {
                    Log.w(TAG, "requestCode > 0, 应该用BaseListFragment#getListAsync(int page)中的page的负数作为requestCode!");
                } else {
                    page = -requestCode;
                }

                onResponse(page, parseArray(resultJson), e);
            }
        });
    }

    /**
     * @param requestCode
     * @param resultList
     * @param e
     */
    public void onResponse(final int requestCode, final List<Order> resultList, final Exception e) {
        // && binds tighter than ||, so any result with e == null counts as success, even a null or
        // empty list. A non-empty list also succeeds when an exception is present. Only an empty
        // or null list together with an exception fails.
        if (resultList != null && !resultList.isEmpty() || e == null) {
            this.onLoadSucceed(requestCode, resultList);
        } else {
            this.onLoadFailed(requestCode, e);
        }
    }

}
