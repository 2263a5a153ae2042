/*
 * Hosts two tabs of FollowListFragment in a ViewPager linked to a TabLayout, under one shared
 * SmartRefreshLayout. Pull-to-refresh and load-more on that layout are forwarded to the fragment
 * of the current tab, which the pager adapter caches by position. ButterKnife binds the three view
 * fields in onCreate before initView uses them. HTTP responses are parsed on a worker thread and
 * routed to onLoadSucceed or onLoadFailed. The page number is decoded from a negative requestCode.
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
import android.widget.TextView;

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
import com.quavivex.wenote.fragment.FollowListFragment;
import com.quavivex.wenote.model.Follow;
import com.quavivex.wenote.model.Profile;
import com.quavivex.wenote.util.LogUtil;

import java.util.List;

public class FollowActivity extends BaseHttpActivity<Follow> implements OnHttpResponseListener,
		OnRefreshListener, OnLoadMoreListener
{
	private static final String TAG = "OrderListActivity";
	
	public static final String INTENT_RANGE = "INTENT_RANGE";
	/**
	 * Key for the starting tab position, which onCreate reads into mCurrentPageIndex.
	 */
	public static final String INTENT_STATUS = "INTENT_INDEX";
	/**
	 * Values for the INTENT_RANGE extra; RANGE_ALL is used when the extra is absent.
	 */
	public static final int RANGE_ALL = 0;
	public static final int RANGE_RECOMMEND = 1;

	/**
	 * index is a tab position; for example, 1 opens on TAB_2.
	 */
	public static Intent createIntent(Context context, int range, int index)
	{
		return new Intent(context, FollowActivity.class).putExtra(INTENT_RANGE, range).putExtra(INTENT_STATUS, index);
	}

	/**
	 * Declaration order sets the tab order. The adapter always creates FollowListFragment, so the
	 * tabs differ only in title and page position.
	 */
	public enum Item
	{
		TAB_1(R.string.follow_tab_title_1, FollowListFragment.class),
		TAB_2(R.string.follow_tab_title_2, FollowListFragment.class);

		public int nameResId;
		public Class<? extends Fragment> clazz;

		Item(int id, Class<? extends Fragment> clazz)
		{
			this.nameResId = id;
			this.clazz = clazz;
		}
	}

	/**
	 * Package-private so FollowActivity_ViewBinding can assign them; they are null until
	 * ButterKnife.bind runs.
	 */
	ViewPager viewPager;
	SmartRefreshLayout refreshLayout;
	TabLayout tableLayout;

	private int mCurrentPageIndex = 0;
	private int mRange = RANGE_ALL;

	private SmartPagerAdapter mAdapter;
	private TextView mTvTopTitle;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.follow_activity);
		// Must run before initView, which dereferences viewPager and tableLayout.
		ButterKnife.bind(this);

		intent = getIntent();
		mRange = intent.getIntExtra(INTENT_RANGE, mRange);
		mCurrentPageIndex = intent.getIntExtra(INTENT_STATUS, 0);

		initView();
		initData();
		initEvent();
	}


	@Override
	public void initView()
	{
		
		// The adapter is kept in mAdapter so that onRefresh and onLoadMore can reach its fragments
		// array.
		viewPager.setAdapter(mAdapter = new SmartPagerAdapter(context.getSupportFragmentManager(), Item.values()));
		viewPager.setCurrentItem(mCurrentPageIndex);
		// The second argument makes the tabs rebuild whenever the adapter's data set changes.
		tableLayout.setupWithViewPager(viewPager, true);
		// Not bound by ButterKnife, so it is found here; initData needs it and runs afterwards.
		mTvTopTitle = findViewById(R.id.tv_top_title);
	}

	@Override
	public void setList(List<Follow> list)
	{
		// Only stops the refresh animation; the list argument is not used here.
		refreshLayout.finishRefresh();
	}

	public void initData()
	{
		Profile profile = WenoteApplication.getInstance().getProfile();
		// With no profile, the title keeps whatever text the layout gives it.
		if (profile != null)
		{
			mTvTopTitle.setText(profile.getNickname());
		}
	}

	public List<Follow> parseArray(String json)
	{
		return JSON.parseArray(json, Follow.class);
	}

	public void initEvent()
	{
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setOnLoadMoreListener(this);
	}

	/**处理请求返回的结果
	 */
	public void onHttpResponse(int requestCode, String json, Exception e) {
		// A null body returns immediately, so neither onLoadSucceed nor onLoadFailed is called,
		// even when e is set.
		if (json == null) {
			return;
		}

		runThread(TAG + ": onHttpResponse", new Runnable() {
			@Override
			public void run() {
				final int page;
				// The page is carried as a negated requestCode. For example, -3 gives page 3 and 0
				// gives page 0, while any positive code logs a warning and uses page 0.
				if (requestCode > 0) {
					Log.w(TAG, "requestCode > 0, 应该用BaseListFragment#getListAsync(int page)中的page的负数作为requestCode!");
					page = 0;
				} else {
					page = -requestCode;
				}
				// Parsing and dispatch both happen on the worker thread started by runThread.
				onResponse(page, parseArray(json), e);
			}
		});

	}

	public void onResponse(int page, List<Follow> list, Exception e) {
		// Failure requires both an empty or null list and a non-null exception. A non-empty list
		// with an error, or an empty list with no error, both go to onLoadSucceed.
		if ((list == null || list.isEmpty()) && e != null)
		{
			onLoadFailed(page, e);
			return;
		}

		onLoadSucceed(page, list);
	}

	@Override
	public void onLoadMore(RefreshLayout layout)
	{
		int pos = viewPager.getCurrentItem();
		// This only works once the fragment for this position has been instantiated. The activity's
		// refresh layout is passed, not the callback argument.
		mAdapter.fragments[pos].onLoadMore(refreshLayout);
	}

	@Override
	public void onRefresh(RefreshLayout layout)
	{
		// Has the same requirement as onLoadMore: the fragment at the current position must
		// already be cached in the adapter.
		int pos = viewPager.getCurrentItem();
		mAdapter.fragments[pos].onRefresh(refreshLayout);

	}

	/**
	 * Caches one FollowListFragment per position so the activity can reach the current tab's
	 * fragment directly.
	 */
	private class SmartPagerAdapter extends FragmentPagerAdapter
	{
		private final Item[] items;

		private final FollowListFragment[] fragments;

		SmartPagerAdapter(FragmentManager fm, Item... items)
		{
			super(fm);
			this.items = items;
			this.fragments = new FollowListFragment[items.length];
		}

		@Override
		public int getCount()
		{
			return items.length;
		}
		
		@Override
		public CharSequence getPageTitle(int position)
		{
			return getString(items[position].nameResId);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// FragmentPagerAdapter reuses a fragment already held by the FragmentManager, for
			// example after recreation, without calling getItem. Storing the result here keeps the
			// array pointing at the live fragment.
			Object fragment = super.instantiateItem(container, position);
			fragments[position] = (FollowListFragment) fragment;
			return fragment;
		}

		@Override
		public Fragment getItem(int position)
		{
			LogUtil.d("SmartPagerAdapter getItem position=" + position);
			// Creates a fragment only once per position and tells it its tab index.
			if (fragments[position] == null)
			{
				LogUtil.d("SmartPagerAdapter getItem position2=" + position);
				fragments[position] = new FollowListFragment();
				fragments[position].setPagePosition(position);
			}
			return fragments[position];
		}
	}


	/**
	 * Left empty; list loading is handled by the fragments.
	 */
	@Override
	public void getListAsync(int page)
	{
		
	}
}
