/*
 * Shows orders in six tabs, one OrdersListFragment per tab, under a shared pull-to-refresh layout.
 * onCreate binds the views with ButterKnife and reads a range and a status, where the status picks
 * the starting tab. It then builds the pager and tabs and wires the refresh layout's listeners.
 * Refresh and load-more gestures go to the fragment on the current tab, which is handed the
 * activity's refresh layout. getListAsync and onHttpResponse carry the page as a negated request
 * code, and onResponse routes parsed Orders to onLoadSucceed or onLoadFailed.
 */
package com.quavivex.wenote.activity.v1;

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
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.fragment.OrdersListFragment;
import com.quavivex.wenote.model.Order;
import com.quavivex.wenote.util.HttpRequest;
import com.quavivex.wenote.util.LogUtil;

import java.util.List;

public class OrderActivity extends BaseHttpActivity<Order> implements OnHttpResponseListener,  OnRefreshListener, OnLoadMoreListener {

    private static final String TAG = "OrderListActivity";

    public static final String INTENT_RANGE = "INTENT_RANGE";
    public static final String INTENT_STATUS = "INTENT_INDEX";


    public static final int RANGE_ALL = 0;
    public static final int RANGE_RECOMMEND = 1;
    /**
     * Holds the tab index to open; the default 0 selects the first tab, NestedInner0.
     */
    private int mCurrentPageOrderStatus = RANGE_ALL;

    private int mRange = RANGE_ALL;

    /**
     * status is a tab position, valid from 0 to 5 for the six Item values.
     */
    public static Intent createIntent(Context context, int range,int status) {
        return new Intent(context, OrderActivity.class)
                .putExtra(INTENT_RANGE, range)
                .putExtra(INTENT_STATUS,status);
    }

    private SmartPagerAdapter mAdapter;

    @BindView(R.id.refreshLayout) SmartRefreshLayout refreshLayout;
    @BindView(R.id.tableLayout)TabLayout tableLayout;
    @BindView(R.id.viewPager) ViewPager viewPager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_activity);
        // Must run before initView and initEvent, which use the bound refreshLayout, tableLayout
        // and viewPager.
        ButterKnife.bind(this);

        intent = getIntent();
        mRange = intent.getIntExtra(INTENT_RANGE, mRange);
        mCurrentPageOrderStatus = intent.getIntExtra(INTENT_STATUS,RANGE_ALL);


        initView();
        initData();
        initEvent();

    }

    @Override
    public void initView() {

        // Every Item value becomes a page, so the tab order follows the enum's declaration order.
        viewPager.setAdapter(mAdapter = new SmartPagerAdapter(context.getSupportFragmentManager(), Item.values()));
        viewPager.setCurrentItem(mCurrentPageOrderStatus);
        // Tabs take their labels from getPageTitle; the true argument makes the TabLayout follow
        // later adapter changes.
        tableLayout.setupWithViewPager(viewPager,true);
    }

    @Override
    public void setList(final List<Order> list) {
        // Only ends the refresh animation; the list contents live in the fragments.
        refreshLayout.finishRefresh();
    }

    @Override
    public void initData() {

    }

    @Override
    public void getListAsync(int page) {
        // The request code is the negated page. For example, page 2 sends -2, which onHttpResponse
        // turns back into page 2.
        HttpRequest.getOrdersListByToken(WenoteApplication.getInstance().getCurrentUserToken(),mRange, page, 0-page, this);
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
        // With no body, only a set e is reported.
        if (resultJson == null) {
            if (e != null) {
                // Page recovery matches the Runnable below; a response with neither a body nor an
                // exception is dropped without any callback.
                onLoadFailed(requestCode > 0 ? 0 : -requestCode, e);
            }
            return;
        }

        runThread(TAG + ": onHttpResponse", new Runnable() {
            @Override
            public void run() {
                // For example, code -3 gives page 3 and code 0 gives page 0. Any positive code is
                // logged as a misuse and treated as page 0.
                int page = requestCode > 0 ? 0 : -requestCode;
                if (requestCode > 0) {
                    Log.w(TAG, "requestCode > 0, 应该用BaseListFragment#getListAsync(int page)中的page的负数作为requestCode!");
                }
                onResponse(page, parseArray(resultJson), e);
            }
        });

    }

    public void onResponse(int page, List<Order> array, Exception e) {
        // A non-empty list wins over an exception, and a null or empty list with no exception
        // still counts as success.
        if (array == null || array.isEmpty()) {
            if (e != null) {
                onLoadFailed(page, e);
                return;
            }
        }

        onLoadSucceed(page, array);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {

        // The fragment is looked up by the pager's current position in the adapter's array. It
        // receives this activity's shared refreshLayout, not the parameter.
        mAdapter.fragments[viewPager.getCurrentItem()].onLoadMore(this.refreshLayout);

    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {

        mAdapter.fragments[viewPager.getCurrentItem()].onRefresh(this.refreshLayout);
    }


    public enum Item {
        /**
         * Declaration order is the tab order, and the status value maps to the ordinal. All six
         * tabs use OrdersListFragment, which the casts in SmartPagerAdapter rely on.
         */
        NestedInner0(R.string.order_tab_title_1, OrdersListFragment.class),
        NestedInner1(R.string.order_tab_title_2, OrdersListFragment.class),
        NestedInner2(R.string.order_tab_title_3, OrdersListFragment.class),
        NestedInner3(R.string.order_tab_title_4, OrdersListFragment.class),
        NestedInner4(R.string.order_tab_title_5, OrdersListFragment.class),
        NestedInner5(R.string.order_tab_title_6, OrdersListFragment.class);


        public int nameResId;
        public Class<? extends Fragment> clazz;

        Item(int nameResId, Class<? extends Fragment> clazz) {
            this.nameResId = nameResId;
            this.clazz = clazz;

        }
    }

    private class SmartPagerAdapter extends FragmentPagerAdapter {

        private final Item[] items;
        /**
         * Entries stay null until instantiateItem first creates or restores the fragment for that
         * position.
         */
        private final OrdersListFragment[] fragments;

        /**
         * The fragments array gets one slot per item.
         */
        SmartPagerAdapter(FragmentManager supportFragmentManager, Item... items) {
            super(supportFragmentManager);
            this.items = items;
            this.fragments = new OrdersListFragment[items.length];
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter returns a fragment the FragmentManager already holds, for
            // example after recreation, instead of calling getItem. Recording it here keeps the
            // array pointing at the live fragment.
            OrdersListFragment fragment = (OrdersListFragment) super.instantiateItem(container, position);
            fragments[position] = fragment;
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(items[position].nameResId);
        }

        @Override
        public Fragment getItem(int position) {
            LogUtil.d("SmartPagerAdapter getItem position=" + position);
            // A fragment is created only for an empty slot, and it is told its tab position.
            if (fragments[position] == null) {
                LogUtil.d("SmartPagerAdapter getItem position2=" + position);
                fragments[position] = new OrdersListFragment();
                fragments[position].setPagePosition(position);
            }
            return fragments[position];
        }
    }

}
