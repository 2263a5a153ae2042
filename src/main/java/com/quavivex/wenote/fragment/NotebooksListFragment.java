/*
 * Shows the notebooks for one of three tabs in a RecyclerView, the tab chosen by the page index
 * that NotesTabFragment sets right after creating it. getNotebookData sends the tab's request with
 * this fragment as listener. onHttpResponse parses any body inside a runThread task, and
 * onResponse passes the list to the inherited onLoadSucceed or onLoadFailed. setList sorts
 * notebooks newest first and replaces the adapter contents. Pull-to-refresh re-requests data,
 * while load-more only closes itself off once there are more than 60 items.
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

import butterknife.ButterKnife;

import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.util.JSON;
import com.elranex.library.util.Log;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.quavivex.wenote.R;
import com.quavivex.wenote.adapter.NotebookAdapter;
import com.quavivex.wenote.fragment.base.WeBaseCompatFragment;
import com.quavivex.wenote.model.Notebook;
import com.quavivex.wenote.util.HttpRequest;
import com.quavivex.wenote.util.LogUtil;

import java.util.Comparator;
import java.util.List;

public class NotebooksListFragment extends WeBaseCompatFragment<Notebook>
		implements OnHttpResponseListener {

	public static final int RANGE_ALL = 0;
	public static final int CODE_BANNER = 2000;

	RecyclerView recyclerView;
	private NotebookAdapter adapter;
	/**
	 * Tab index from setPagePosition. initView reads it for the adapter and getNotebookData reads
	 * it to pick the request, so it must be set before the view is created.
	 */
	private int mPageIndex;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		LogUtil.d("SmartPagerAdapter onCreateView=" + mPageIndex);
		// Setup runs only while view is null. The notebook request below runs on every call.
		if (view == null) {
			setContentView(R.layout.order_list_fragment);
			unbinder = ButterKnife.bind(this, view);
			initView();
			initData();
			initEvent();
		}
		getNotebookData();
		return view;

	}

	@Override
	public void initView() {
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		// The adapter gets a copy of mPageIndex, so later setPagePosition calls do not reach it.
		adapter = new NotebookAdapter(context, mPageIndex);
		recyclerView.setAdapter(adapter);

	}

	private void toast(String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	public List<Notebook> parseArray(String json) {
		return JSON.parseArray(json, Notebook.class);
	}

	@Override
	public void initData() {
		// Currently nothing
	}

	@Override
	public void initEvent() {
		// Currently nothing
	}

	/**
	 * After 2000 ms it sends a new request and ends the refresh at once, without waiting for the
	 * reply, then re-enables load-more.
	 */
	@Override
	public void onRefresh(final RefreshLayout refreshLayout) {
		// 执行刷新
		refreshLayout.getLayout().postDelayed(new Runnable() {
			@Override
			public void run() {
				getNotebookData();
				refreshLayout.finishRefresh();
				refreshLayout.resetNoMoreData();
			}
		}, 2000);
	}

	/**
	 * Loads nothing. After 2000 ms, 61 or more items close load-more for good with a toast;
	 * otherwise the load-more state just ends.
	 */
	@Override
	public void onLoadMore(final RefreshLayout refreshLayout) {
		// 执行加载
		refreshLayout.getLayout().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (adapter.getItemCount() > 60) {
					Toast.makeText(getContext(), "数据全部加载完毕",
							Toast.LENGTH_SHORT).show();
					refreshLayout.finishLoadMoreWithNoMoreData();// 将不会再次触发加载更多事件
				} else {
					refreshLayout.finishLoadMore();
				}

			}
		}, 2000);

	}

	@Override
	public void setPagePosition(int pageIndex) {
		LogUtil.d("SmartPagerAdapter setPagePosition=" + pageIndex);
		mPageIndex = pageIndex;
	}

	@Override
	public void setList(final List<Notebook> requestArray) {
		LogUtil.d("SmartPagerAdapter setList=" + mPageIndex);
		// Expects a non-null list of non-null notebooks, since both are dereferenced without a
		// check. Entries without created_at sort after dated ones and compare as equal to each other.
		requestArray.sort(new Comparator<Notebook>() {
			@Override
			public int compare(Notebook o1, Notebook o2) {
				boolean empty1 = TextUtils.isEmpty(o1.getCreated_at());
				boolean empty2 = TextUtils.isEmpty(o2.getCreated_at());
				if (empty1 || empty2) {
					return empty1 == empty2 ? 0 : (empty1 ? 1 : -1);
				}
				return o2.getCreated_at().compareTo(o1.getCreated_at());
			}
		});
		// An empty list leaves the adapter empty, and no empty-state view is shown.
		adapter.clear();
		adapter.addAll(requestArray);

	}

	/**
	 * Tabs 0 to 2 each send the same request with their own fixed arguments and request code (201,
	 * 202, 203), and any other index sends nothing. onHttpResponse parses all three replies the
	 * same way.
	 */
	private void getNotebookData() {
		LogUtil.d("getNotebookData mPageIndex=" + mPageIndex);
		if (mPageIndex == 0) {
			HttpRequest.getNotebooksListOfUser(10L, 201, this);
		} else if (mPageIndex == 1) {
			HttpRequest.getNotebooksListOfUser(10L, 202, this);
		} else if (mPageIndex == 2) {
			HttpRequest.getNotebooksListOfUser(9L, 203, this);
		}
	}

	/**
	 * The page argument is only logged. Every call reloads the whole tab.
	 */
	@Override
	public void getListAsync(int page) {
		LogUtil.d("****getListAsync page=" + page);
		getNotebookData();
	}

	@Override
	public void onHttpResponse(final int requestCode, final String resultJson,
			final Exception e) {
		LogUtil.d("onHttpResponse resultJson=" + resultJson);
		// A null body with an exception is reported through onLoadFailed; otherwise it is dropped.
		if (resultJson == null) {
			if (e != null) {
				onLoadFailed(requestCode > 0 ? 0 : -requestCode, e);
			}
			return;
		}
		runThread(TAG + ": onHttpResponse", new Runnable() {
			@Override
			public void run() {
				// Codes 201 to 203 are positive, so page is always 0 and the warning is logged.
				// For example, 202 gives page 0.
				int page = requestCode > 0 ? 0 : -requestCode;
				if (requestCode > 0) {
					Log.w(TAG,
							"requestCode > 0, 应该用BaseListFragment#getListAsync(int page)中的page的负数作为requestCode!");
				}
				List<Notebook> list = parseArray(resultJson);
				onResponse(page, list, e);
			}
		});

	}

	/**
	 * Failure is reported only for a null or empty list together with an exception. Any other
	 * case, including an empty list with no exception, counts as success.
	 */
	public void onResponse(int page, List<Notebook> data, Exception e) {
		if (data == null || data.isEmpty()) {
			if (e != null) {
				onLoadFailed(page, e);
				return;
			}
		}
		onLoadSucceed(page, data);
	}

}
