/*
 * Shows the signed-in user's sold orders in a RecyclerView list. Creating the view requests all
 * sold orders with the current user token, and onHttpResponse parses the JSON reply into Order
 * objects. onResponse passes them to the base class through onLoadSucceed or onLoadFailed, and
 * setList sorts them and replaces the adapter's contents. Pull-to-refresh and load-more only end
 * their animations after a delay; they do not fetch data.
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

import java.util.Comparator;
import java.util.List;

public class SoldOrdersListFragment extends WeBaseCompatFragment<Order> implements OnHttpResponseListener {

    /**
     * Created in initView, refilled by setList, and its item count decides when load-more reports
     * no more data.
     */
    private WenoteOrderAdapter adapter;

    @BindView(R.id.contacts_rv)
    RecyclerView recyclerView;

    public static final int CODE_BANNER = 2000;
    public static final int RANGE_ALL = 0;
    /**
     * Set through setPagePosition and used here only in log messages.
     */
    private int position;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        LogUtil.d("SmartPagerAdapter onCreateView=" +position);

        // The view is inflated, bound and initialised only on the first call, so a reused view is
        // not bound twice.
        if (view == null) {

            setContentView(R.layout.wenote_order_list_fragment);
            unbinder = ButterKnife.bind(this, view);
            initView();
            initData();
            initEvent();

        }

        // This request runs on every onCreateView, including when the existing view is reused.
        String token = WenoteApplication.getInstance().getCurrentUserToken();
        HttpRequest.getSoldOrders(token, RANGE_ALL, this);
        return view;
    }

    @Override
    public void initView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new WenoteOrderAdapter(context);
        recyclerView.setAdapter(adapter);
    }

    private void toast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public List<Order> parseArray(String json) {
        List<Order> list = JSON.parseArray(json, Order.class);
        return list;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {

    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // After 2000 ms the refresh animation ends and the no-more-data state is cleared, so
        // load-more works again.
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

                // More than 60 items ends loading for good with a toast; 60 or fewer just closes
                // the loading indicator.
                if (adapter.getItemCount() > 60) {
                    Toast.makeText(getContext(), "数据全部加载完毕", Toast.LENGTH_SHORT).show();
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    refreshLayout.finishLoadMore();
                }
            }
        }, 2000);
    }

    @Override
    public void setPagePosition(int position) {

        LogUtil.d("SmartPagerAdapter setPagePosition=" +position);
        this.position = position;
    }

    @Override
    public void setList(List<Order> list) {
        LogUtil.d("SmartPagerAdapter setList=" +position);
        // newest orders first
        list.sort(new Comparator<Order>() {
            @Override
            public int compare(Order o1, Order o2) {
                // Orders with an empty created_at sort after the others; other timestamps
                // sort newest first by string comparison.
                if (TextUtils.isEmpty(o1.getCreated_at()) || TextUtils.isEmpty(o2.getCreated_at())) {
                    // Here at least one date is empty: with only o1 empty, compare(true, false) is
                    // 1, so o1 goes later; with both empty it is 0.
                    return Boolean.compare(TextUtils.isEmpty(o1.getCreated_at()), TextUtils.isEmpty(o2.getCreated_at()));
                }

                // Arguments are reversed for descending order, which holds by date only if the
                // strings sort lexicographically in time order.
                return o2.getCreated_at().compareTo(o1.getCreated_at());
            }
        });
        // The sorted list replaces the adapter's contents rather than appending to them.
        adapter.removeAll();
        adapter.addAll(list);
    }

    @Override
    public void getListAsync(int pageNum) {

        LogUtil.d("****getListAsync page=" +pageNum);
        // pageNum is only logged; every call requests the full RANGE_ALL list.
        String token = WenoteApplication.getInstance().getCurrentUserToken();
        HttpRequest.getSoldOrders(token, RANGE_ALL, this);
    }

    @Override
    public void onHttpResponse(int requestCode, final String resultJson, final Exception e) {

        // A null result without an exception triggers neither onLoadSucceed nor onLoadFailed.
        if (resultJson == null && e == null) {
            return;
        }

        runThread(TAG + ": onHttpResponse", new Runnable() {
            @Override
            public void run() {

                // the page is passed as the negative requestCode
                boolean isAppend = requestCode <= 0;
                // A requestCode of -3 gives page 3, and 0 gives page 0; a positive code falls back
                // to page 0 and logs the warning below.
                int page = isAppend ? -requestCode : 0;
                if (requestCode > 0) {
                    Log.w(TAG, "requestCode > 0, 应该用BaseListFragment#getListAsync(int page)中的page的负数作为requestCode!");
                }

                // Without a result body, a null list goes on together with the exception.
                onResponse(page, resultJson == null ? null : parseArray(resultJson), e);

            }
        });
    }

    public void onResponse(int page, List<Order> data, Exception e) {
        // && binds before ||, so any call without an exception succeeds, even with an empty list;
        // with an exception it succeeds only for a non-empty list.
        if (data != null && data.isEmpty() == false || e == null) {
            onLoadSucceed(page, data);
        } else {
            onLoadFailed(page, e);
        }
    }

}
