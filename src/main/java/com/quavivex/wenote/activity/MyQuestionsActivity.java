/*
 * Shows three tabs of MyQuestionsListFragment pages in a ViewPager under a MagicIndicator title
 * strip, with one SmartRefreshLayout around them. ButterKnife.bind fills refreshLayout and
 * viewPager in onCreate, so it has to run before initView and initEvent touch them.
 * Pull-to-refresh and load-more events from that layout are forwarded to whichever page is
 * current, provided it is a WeBaseCompatFragment; the activity itself displays no loaded data.
 * Intent extras set the range and the starting tab.
 */
package com.quavivex.wenote.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import butterknife.ButterKnife;

import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.manager.SystemBarTintManager;
import com.elranex.library.util.JSON;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.base.BaseHttpActivity;
import com.quavivex.wenote.adapter.ComFragmentAdapter;
import com.quavivex.wenote.fragment.MyQuestionsListFragment;
import com.quavivex.wenote.fragment.base.WeBaseCompatFragment;
import com.quavivex.wenote.model.Question;
import com.quavivex.wenote.view.ColorFlipPagerTitleView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * 我的问题
 */
public class MyQuestionsActivity extends BaseHttpActivity<Question> implements OnHttpResponseListener, OnRefreshListener, OnLoadMoreListener {
    private static final String TAG = "MyQuestionsActivity";

    /**
     * Filled by the ButterKnife binding, not by findViewById; null before bind and after unbind.
     */
    SmartRefreshLayout refreshLayout;

    /**
     * Titles in tab order; getFragments must return the same number of pages, since the indicator
     * counts these titles.
     */
    private String[] mTitles = new String[]{"提问", "回答", "收藏"};
    private List<String> mDataList = Arrays.asList(mTitles);
    private MagicIndicator magicIndicator;
    ViewPager viewPager;
    private ComFragmentAdapter mAdapter;
    /**
     * Starting tab, taken from INTENT_INDEX with 0 as default.
     */
    private int mCurrentPageIndex = 0;
    /**
     * Read from INTENT_RANGE, keeping 0 when the extra is absent.
     */
    private int mRange = 0;
    public static final int RANGE_ALL = 0;
    public static final int RANGE_RECOMMEND = 1;
    public static final String INTENT_RANGE = "INTENT_RANGE";
    public static final String INTENT_INDEX = "INTENT_INDEX";

    public static Intent createIntent(Context context) {
        final Intent intent = new Intent(context, MyQuestionsActivity.class);
        return intent;
    }

    /**
     * Opens the screen on a given range and tab; index is the pager position, 0 to 2.
     */
    public static Intent createIntent(Context context, int range, int index) {
        final Intent intent = new Intent(context, MyQuestionsActivity.class)
                .putExtra(INTENT_RANGE, range)
                .putExtra(INTENT_INDEX, index);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_questions_activity);
        // Must precede initView, which calls viewPager.setAdapter.
        ButterKnife.bind(this);
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.white);
        intent = getIntent();
        mRange = intent.getIntExtra(INTENT_RANGE, mRange);
        mCurrentPageIndex = intent.getIntExtra(INTENT_INDEX, 0);
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        mAdapter = new ComFragmentAdapter(getSupportFragmentManager(), getFragments());
        // The pager gets its adapter first, the indicator is then bound, and only then is the
        // starting tab selected, so the indicator follows that selection.
        viewPager.setAdapter(mAdapter);
        initMagicIndicator();
        viewPager.setCurrentItem(mCurrentPageIndex);
    }

    private List<Fragment> getFragments() {
        List<Fragment> mList = new ArrayList<>();
        // Three separate instances, one per title, in title order.
        mList.add(MyQuestionsListFragment.createInstance());
        mList.add(MyQuestionsListFragment.createInstance());
        mList.add(MyQuestionsListFragment.createInstance());
        return mList;
    }

    @Override
    public void setList(List<Question> list) {
        // Only ends the refresh animation; the list itself is not shown by the activity.
        refreshLayout.finishRefresh();
    }

    /**
     * Parses a JSON array reply into Question objects.
     */
    public List<Question> parseArray(String json) {
        return JSON.parseArray(json, Question.class);
    }

    @Override
    public void initEvent() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
    }

    @Override
    public void onHttpResponse(int requestCode, String json, Exception e) {

    }


    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Looks up the visible page by pager position and forwards the event with the activity's
        // own layout; pages of other types get nothing.
        final Fragment fragment = mAdapter.getItem(viewPager.getCurrentItem());
        if (fragment != null && fragment instanceof WeBaseCompatFragment) {
            ((WeBaseCompatFragment) fragment).onLoadMore(this.refreshLayout);
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Same forwarding as onLoadMore, for a pull-to-refresh.
        final Fragment fragment = mAdapter.getItem(viewPager.getCurrentItem());
        if (fragment != null && fragment instanceof WeBaseCompatFragment) {
            ((WeBaseCompatFragment) fragment).onRefresh(this.refreshLayout);
        }
    }

    private void initMagicIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(context);
        commonNavigator.setScrollPivotX(0.65f);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Tab count comes from the titles list.
                return mDataList == null ? 0 : mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ColorFlipPagerTitleView(context);
                simplePagerTitleView.setText(mDataList.get(index));
                simplePagerTitleView.setNormalColor(ContextCompat.getColor(context, R.color.gray_text_3));
                simplePagerTitleView.setSelectedColor(ContextCompat.getColor(context, R.color.app_text));
                simplePagerTitleView.setTextSize(16);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a title jumps to its page without the slide animation.
                        viewPager.setCurrentItem(index, false);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY keeps the line at the fixed 20dp width rather than the title width;
                // the accelerating start and decelerating end interpolators move its two ends at
                // different rates during a swipe.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, 3f));
                indicator.setLineWidth(UIUtil.dip2px(context, 20f));
                indicator.setRoundRadius(UIUtil.dip2px(context, 3f));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(ContextCompat.getColor(context, R.color.title_bar_text_slt));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Keeps the indicator in step with swipes and selections of the pager.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    @Override
    public void getListAsync(int page) {

    }

    @Override
    public void initData() {

    }
}
