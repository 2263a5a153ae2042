/*
 * Hosts three notebook tabs in a ViewPager linked to a TabLayout, with one SmartRefreshLayout
 * shared by all of them. The pager adapter creates a NotebooksListFragment for each tab, gives it
 * its position as page index, and keeps it in an array. Pull-to-refresh and load-more events on
 * the shared layout are then forwarded to the fragment of the visible tab, which ends the refresh
 * or load-more on the shared layout itself. This fragment's own list hooks do little: setList only
 * ends the refresh and getListAsync does nothing.
 */
package com.quavivex.wenote.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.elranex.library.interfaces.CacheCallBack;
import com.elranex.library.util.JSON;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.quavivex.wenote.R;
import com.quavivex.wenote.fragment.base.WeBaseCompatFragment;
import com.quavivex.wenote.model.Notebook;
import com.quavivex.wenote.util.LogUtil;
import com.youth.banner.Banner;

import java.util.List;

public class NotesTabFragment extends
		WeBaseCompatFragment<Notebook> implements OnRefreshListener,
		OnLoadMoreListener, CacheCallBack<Notebook> {

	public static final int CODE_BANNER = 2000;
	public static final int CODE_DATA_LIST = 2001;
	public static final int CODE_USER_INFO = 2002;
	public static final String INTENT_RANGE = "INTENT_RANGE";
	public static final String INTENT_STATUS = "INTENT_INDEX";

	SmartRefreshLayout refreshLayout;
	private Banner banner;
	TabLayout tableLayout;
	private NoteSmartPagerAdapter mAdapter;
	/**
	 * Never reassigned, so the pager always opens on TAB_1.
	 */
	private int mCurrentPageIndex = 0;
	ViewPager viewPager;

	/**
	 * Never reassigned, so the cache group is always "range=0".
	 */
	private int mRange = 0;

	public static NotesTabFragment createInstance() {
		NotesTabFragment fragment = new NotesTabFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Setup runs only while view is null, so a later call returns the existing view unchanged.
		if (view == null) {
			setContentView(R.layout.notes_tab_fragment);
			unbinder = ButterKnife.bind(this, view);
			initCache(this);
			initView();
			initData();
			initEvent();
		}
		return view;

	}


	@Override
	public void initView() {
		FragmentManager fm = getChildFragmentManager();
		LogUtil.d("getFragmentManager fm=" + fm);
		// Item.values() lists the three tabs in declaration order, so each tab's position equals
		// its enum ordinal and becomes its child fragment's page index.
		viewPager.setAdapter(mAdapter = new NoteSmartPagerAdapter(
				fm, Item.values()));
		viewPager.setCurrentItem(mCurrentPageIndex);
		// Passing true makes the tabs rebuild their titles from getPageTitle whenever the adapter
		// reports a change.
		tableLayout.setupWithViewPager(viewPager, true);
	}

	private void toast(String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	@Override
	public void initEvent() {
		// The shared layout reports its events to this fragment, not to the child tabs directly.
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setOnLoadMoreListener(this);
	}

	@Override
	public Class<Notebook> getCacheClass() {
		return Notebook.class;
	}

	@Override
	public String getCacheGroup() {
		return "range=" + mRange;
	}

	@Override
	public String getCacheId(Notebook t) {
		return t == null ? null : "" + t.getId();
	}

	public List<Notebook> parseArray(String json) {
		return JSON.parseArray(json, Notebook.class);
	}

	@Override
	public void setList(List<Notebook> list) {
		// Only ends the refresh animation. The lists themselves are shown by the child tabs.
		refreshLayout.finishRefresh();

	}

	@Override
	public int getCacheCount() {
		return 10;
	}

	/**
	 * Does nothing, because data loading happens in the child fragments.
	 */
	@Override
	public void getListAsync(final int page) {
	}

	@Override
	public void initData() {
		// Currently nothing
	}

	// Forwards to the list fragment of the current tab, passing this fragment's refresh layout
	@Override
	public void onLoadMore(RefreshLayout layout) {
		mAdapter.fragments[viewPager.getCurrentItem()].onLoadMore(refreshLayout);
	}

	/**
	 * The child waits 2000 ms, re-requests its data and then calls finishRefresh on this shared
	 * layout.
	 */
	@Override
	public void onRefresh(RefreshLayout layout) {
		mAdapter.fragments[viewPager.getCurrentItem()].onRefresh(refreshLayout);
	}

	/**
	 * FragmentStatePagerAdapter can destroy and recreate pages. To cope, a tab's array entry is
	 * set both when getItem builds a new fragment and when instantiateItem returns one, so it
	 * points at the fragment the pager holds.
	 */
	private class NoteSmartPagerAdapter extends FragmentStatePagerAdapter {
		private final Item[] items;
		private final NotebooksListFragment[] fragments;

		NoteSmartPagerAdapter(FragmentManager fm, Item... items) {
			super(fm);
			this.items = items;
			fragments = new NotebooksListFragment[items.length];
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
			LogUtil.d("NoteSmartPagerAdapter getItem position=" + position);
			// A fragment is built only once per position, and setPagePosition runs before the
			// pager attaches it, so its view is created with the right tab index.
			if (fragments[position] == null) {
				fragments[position] = new NotebooksListFragment();
				fragments[position].setPagePosition(position);
			}
			return fragments[position];
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The super call either returns a fragment the pager already holds for this position
			// or calls getItem. Either way, the array is updated to match.
			NotebooksListFragment fragment = (NotebooksListFragment) super
					.instantiateItem(container, position);
			fragments[position] = fragment;
			return fragment;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged treat every page as removed, so the pager
			// rebuilds all of them.
			return POSITION_NONE;
		}
	}

	/**
	 * Declaration order fixes the tab order and the page index each tab's fragment gets: TAB_1 is
	 * 0, TAB_2 is 1, TAB_3 is 2. nameResId supplies the tab title through getPageTitle.
	 */
	public enum Item {
		TAB_1(R.string.notebook_tab_title_1, NotebooksListFragment.class), TAB_2(
				R.string.notebook_tab_title_2, NotebooksListFragment.class), TAB_3(
				R.string.notebook_tab_title_3, NotebooksListFragment.class);
		public int nameResId;
		public Class<? extends Fragment> clazz;

		Item(int nameResId, Class<? extends Fragment> clazz) {
			this.nameResId = nameResId;
			this.clazz = clazz;
		}
	}

}
