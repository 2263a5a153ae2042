/*
 * Hosts a two-tab pager of sold-order lists under one shared pull-to-refresh layout. The starting
 * tab comes from the "INTENT_INDEX" extra, and refresh or load-more gestures on the shared layout
 * go to the list fragment of the tab currently shown. The pager adapter keeps its own array of
 * those fragments so the gestures can reach them. HTTP responses with a body are parsed into
 * orders on a worker thread and passed to the base class's success or failure handling, with the
 * page number recovered from a negated request code.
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

import butterknife.BindView;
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
import com.quavivex.wenote.fragment.SoldOrdersListFragment;
import com.quavivex.wenote.model.Order;
import com.quavivex.wenote.util.LogUtil;

import java.util.List;

public class SoldOrderActivity extends BaseHttpActivity<Order> implements OnHttpResponseListener, OnRefreshListener, OnLoadMoreListener {
    /**
     * Holds the tab index to open first; createIntent sets it.
     */
    public static final String INTENT_STATUS = "INTENT_INDEX";
    public static final String INTENT_RANGE = "INTENT_RANGE";

    /**
     * Values read from the INTENT_RANGE extra into mRange.
     */
    public static final int RANGE_ALL = 0;
    public static final int RANGE_RECOMMEND = 1;

    private static final String TAG = "SoldOrderActivity";

    public static Intent createIntent(Context context, int index) {
        return new Intent(context, SoldOrderActivity.class).putExtra(INTENT_STATUS, index);
    }

    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.tableLayout)
    TabLayout tableLayout;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    private SmartPagerAdapter mAdapter;

    /**
     * Tab shown first, used directly as the ViewPager position, so 0 and 1 follow the Item order.
     */
    private int mCurrentPageOrderStatus = 0;
    private int mRange = RANGE_ALL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sold_order_activity);
        ButterKnife.bind(this);

        intent = getIntent();
        // If an extra is absent, the field keeps its default value.
        mRange = intent.getIntExtra(INTENT_RANGE, mRange);
        mCurrentPageOrderStatus = intent.getIntExtra(INTENT_STATUS, 0);

        initView();
        initData();
        initEvent();
    }

    /**
     * 两个TAB的订单页面
     */
    public enum Item {
        /**
         * Declaration order sets tab order. Both tabs use SoldOrdersListFragment and are told
         * apart by the position the adapter gives each one.
         */
        NestedInner0(R.string.sold_order_tab_title_0, SoldOrdersListFragment.class),
        NestedInner1(R.string.sold_order_tab_title_1, SoldOrdersListFragment.class);

        public int nameResId;
        public Class<? extends Fragment> clazz;

        Item(int nameResId, Class<? extends Fragment> clazz) {
            this.nameResId = nameResId;
            this.clazz = clazz;
        }
    }


    @Override
    public void initView() {
        // The adapter is set before setCurrentItem so the start position exists.
        // setupWithViewPager then creates the tabs from getPageTitle.
        viewPager.setAdapter(mAdapter = new SmartPagerAdapter(context.getSupportFragmentManager(), Item.values()));
        viewPager.setCurrentItem(mCurrentPageOrderStatus);
        tableLayout.setupWithViewPager(viewPager, true);
    }

    @Override
    public void initData() {
    }

    @Override
    public void setList(List<Order> list) {
    }

    @Override
    public void getListAsync(int page) {

    }

    public List<Order> parseArray(String json) {
        return JSON.parseArray(json, Order.class);
    }

    @Override
    public void initEvent() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
    }

    /**
     * 公用的 HTTP 响应回调
     */
    @Override
    public void onHttpResponse(int requestCode, final String resultJson, final Exception e) {
        if (resultJson == null) {
            return;
        }

        runThread(TAG + ": onHttpResponse", new Runnable() {
            @Override
            public void run() {

                // Request codes are expected to be the negated page number, so -2 means page 2. A
                // positive code logs a warning and is treated as page 0.
                int page = requestCode;
                if (page > 0) {
                    Log.w(TAG, "requestCode > 0, 应该用BaseListFragment#getListAsync(int page)中的page的负数作为requestCode!");
                    page = 0;
                } else {
                    page = -page;
                }

                onResponse(page, parseArray(resultJson), e);
            }
        });
    }

    public void onResponse(int page, List<Order> list, Exception e) {
        // Counts as success when the list has items or no exception came, so an empty list without
        // an error still loads. It fails only when an exception arrives with a null or empty list.
        if ((list != null && ! list.isEmpty()) || e == null) {
            onLoadSucceed(page, list);
        } else {
            onLoadFailed(page, e);
        }
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Both gesture callbacks pass this activity's own layout to the visible tab's fragment.
        // They rely on instantiateItem having already stored that fragment in the array.
        mAdapter.fragments[viewPager.getCurrentItem()].onLoadMore(this.refreshLayout);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        mAdapter.fragments[viewPager.getCurrentItem()].onRefresh(this.refreshLayout);
    }

    private class SmartPagerAdapter extends FragmentPagerAdapter {
        private final Item[] items;
        private final SoldOrdersListFragment[] fragments;

        SmartPagerAdapter(FragmentManager fm, Item... items) {
            super(fm);
            this.items = items;
            fragments = new SoldOrdersListFragment[items.length];
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(items[position].nameResId);
        }

        @Override
        public Fragment getItem(int position) {
            LogUtil.d("SmartPagerAdapter getItem position=" + position);
            // Creates each position's fragment once and tells it which tab it serves.
            if (fragments[position] == null) {
                LogUtil.d("SmartPagerAdapter getItem position2=" + position);
                fragments[position] = new SoldOrdersListFragment();
                fragments[position].setPagePosition(position);
            }
            return fragments[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The FragmentManager may return an existing fragment, such as one restored after
            // recreation, without calling getItem. Storing whatever it returns keeps gestures
            // going to the fragment actually on screen.
            Object fragment = super.instantiateItem(container, position);
            fragments[position] = (SoldOrdersListFragment) fragment;
            return fragment;
        }
    }

}
