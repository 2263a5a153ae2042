/*
 * Shows orders in a four-tab ViewPager under one SmartRefreshLayout. Pull-to-refresh and load-more
 * gestures are passed to the OrdersListFragment of the visible tab, found through the adapter's
 * fragment cache. The range and first tab come from the extras set by createIntent. The class also
 * carries an order-list request path. getListAsync sends the negated page as the request code, and
 * onHttpResponse turns it back into a page and parses the JSON into Order objects on a worker
 * thread. onResponse then picks the base class's failure or success handler.
 */
package com.quavivex.wenote.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.util.JSON;
import com.elranex.library.util.Log;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.base.BaseHttpActivity;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.fragment.OrdersListFragment;
import com.quavivex.wenote.model.Order;
import com.quavivex.wenote.util.HttpRequest;
import com.quavivex.wenote.util.LogUtil;

import java.util.List;

public class WenoteOrderActivity extends BaseHttpActivity<Order>
        implements OnHttpResponseListener, OnRefreshListener, OnLoadMoreListener {


    private static final String TAG = "WenoteOrderActivity";

    /**
     * Range values are sent with the order request in getListAsync; RANGE_ALL is used when the
     * extra is absent.
     */
    public static final int RANGE_ALL = 0;
    public static final int RANGE_RECOMMEND = 1;

    public static final String INTENT_RANGE = "INTENT_RANGE";
    /**
     * Carries the index of the tab to open first; its key string is "INTENT_INDEX".
     */
    public static final String INTENT_STATUS = "INTENT_INDEX";

    /**
     * These three views are written directly by the view binding during ButterKnife.bind, so they
     * cannot be private.
     */
    SmartRefreshLayout refreshLayout;

    TabLayout tableLayout;

    ViewPager viewPager;

    private SmartPagerAdapter mAdapter;


    public static Intent createIntent(Context context, int range, int index) {
        return new Intent(context, WenoteOrderActivity.class).putExtra(INTENT_RANGE, range).putExtra(INTENT_STATUS, index);
    }

    private int mRange = RANGE_ALL;
    private int mCurrentPageOrderStatus = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wenote_order_activity);
        // Binding must happen before initView, which uses viewPager and tableLayout.
        ButterKnife.bind(this);

        intent = getIntent();
        mRange = intent.getIntExtra(INTENT_RANGE, RANGE_ALL);
        mCurrentPageOrderStatus = intent.getIntExtra(INTENT_STATUS, 0);
        initView();
        initData();

        initEvent();
    }

    @Override
    public void initView() {
        // The starting tab comes from the extra; for example, index 2 opens the third tab.
        viewPager.setAdapter(mAdapter = new SmartPagerAdapter(context.getSupportFragmentManager(), Item.values()));
        viewPager.setCurrentItem(mCurrentPageOrderStatus);
        // Tab titles are taken from the adapter's getPageTitle, and the true flag keeps them in
        // sync when the adapter changes.
        tableLayout.setupWithViewPager(viewPager, true);
    }

    @Override
    public void setList(List<Order> list) {
        // Only ends the refresh animation; the list itself is not shown by this activity.
        refreshLayout.finishRefresh();
    }

    @Override
    public void getListAsync(int page) {
        // The page is sent as its negative request code, for example page 3 becomes -3, which
        // onHttpResponse turns back into page 3.
        HttpRequest.getOrdersListByToken(WenoteApplication.getInstance().getCurrentUserToken(), mRange, page, -page, this);
    }

    public List<Order> parseArray(String json) {
        return JSON.parseArray(json, Order.class);
    }

    @Override
    public void initEvent() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
    }

    @Override
    public void onHttpResponse(final int requestCode, final String resultJson, final Exception e) {
        // A null response is dropped unless it carries an exception.
        if (resultJson == null && e == null) {
            return;
        }

        // JSON parsing and the callbacks run on a worker thread rather than the caller's thread.
        runThread(TAG + ": onHttpResponse", new Runnable() {

            @Override
            public void run() {

                int page = 0;

                // A positive request code cannot be mapped to a page, so page stays 0 and a
                // warning is logged.
                if (requestCode > 0) {
                    Log.w(TAG, "requestCode > 0, 应该用BaseListFragment#getListAsync(int page)中的page的负数作为requestCode!");
                } else {
                    page = -requestCode;
                }

                onResponse(page, resultJson == null ? null : parseArray(resultJson), e);
            }
        });
    }


    public void onResponse(int page, List<Order> list, Exception e) {
        // Failure needs both no items and an exception. An empty list with a null exception counts
        // as success, and so does a non-empty list with an exception.
        if ((list == null || list.isEmpty()) && e != null) {
            onLoadFailed(page, e);
        } else {
            onLoadSucceed(page, list);
        }
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Reaches the cached fragment of the current tab, which the adapter stores when the pager
        // creates or restores it.
        mAdapter.fragments[viewPager.getCurrentItem()].onLoadMore(this.refreshLayout);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        mAdapter.fragments[viewPager.getCurrentItem()].onRefresh(this.refreshLayout);

    }

    @Override
    public void initData() {

    }

    private class SmartPagerAdapter extends FragmentPagerAdapter {
        private final Item[] items;
        /**
         * Cache of each tab's fragment, indexed by pager position, read by onRefresh and
         * onLoadMore.
         */
        private final OrdersListFragment[] fragments;

        SmartPagerAdapter(FragmentManager supportFragmentManager, Item... items) {
            super(supportFragmentManager);
            this.items = items;
            this.fragments = new OrdersListFragment[items.length];
        }

        @Override
        public int getCount() {
            return this.items.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Each tab title is the string resource of the Item at that position.
            return getString(this.items[position].nameResId);
        }

        @Override
        public Fragment getItem(int position) {
            LogUtil.d("SmartPagerAdapter getItem position=" + position);
            // A fragment is created once per position and told its index through setPagePosition.
            if (fragments[position] == null) {
                LogUtil.d("SmartPagerAdapter getItem position2=" + position);
                fragments[position] = new OrdersListFragment();
                fragments[position].setPagePosition(position);
            }

            return fragments[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter may return a fragment already held by the FragmentManager
            // without calling getItem. Storing the result here keeps the cache pointing at the
            // fragment that is actually shown.
            OrdersListFragment fragment = (OrdersListFragment) super.instantiateItem(container, position);
            fragments[position] = fragment;
            return fragment;
        }
    }

    /**
     * Declaration order is the tab order, and the four entries set the pager's count.
     */
    public enum Item {
        NestedInner0(R.string.order_tab_title_1, OrdersListFragment.class),
        NestedInner1(R.string.order_tab_title_2, OrdersListFragment.class),
        NestedInner2(R.string.order_tab_title_3, OrdersListFragment.class),
        NestedInner5(R.string.order_tab_title_6, OrdersListFragment.class);

        public int nameResId;
        public Class<? extends Fragment> clazz;

        Item(int nameResId, Class<? extends Fragment> clazz) {
            this.nameResId = nameResId;
            this.clazz = clazz;
        }
    }
}
