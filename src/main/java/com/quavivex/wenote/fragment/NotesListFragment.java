/*
 * Shows one pager tab's list of notes: position 0 is a timeline, 1 is recommendations, and 3 or
 * more is a channel, while position 2 issues no request. getNoteData picks the HttpRequest call
 * for the tab, and onHttpResponse receives every answer keyed by request code. List answers are
 * filtered by status, deduplicated when paging, and handed to onResponse, with their profiles and
 * notebooks cached on the way. On a tab's first load, the last saved raw response for its API path
 * is read from a content provider table and shown early, and later first-page answers overwrite
 * it. Like, favourite, share, follow and payment answers patch matching adapter rows in place and
 * re-cache the changed notes.
 */
package com.quavivex.wenote.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elranex.library.interfaces.CacheCallBack;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.manager.CacheManager;
import com.elranex.library.util.JSON;
import com.elranex.library.util.Log;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.quavivex.wenote.R;
import com.quavivex.wenote.adapter.NoteAdapter;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.fragment.base.WeBaseCompatFragment;
import com.quavivex.wenote.manager.CacheHelper;
import com.quavivex.wenote.manager.EventManager;
import com.quavivex.wenote.model.Channel;
import com.quavivex.wenote.model.Follow;
import com.quavivex.wenote.model.Note;
import com.quavivex.wenote.model.NoteFavorites;
import com.quavivex.wenote.model.NoteLike;
import com.quavivex.wenote.model.NoteShare;
import com.quavivex.wenote.model.Notebook;
import com.quavivex.wenote.model.NotesList;
import com.quavivex.wenote.model.Profile;
import com.quavivex.wenote.util.AppUtil;
import com.quavivex.wenote.util.HttpRequest;
import com.quavivex.wenote.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as its own refresh listener, load-more listener, cache callback and HTTP listener, so
 * every request it starts passes `this` and comes back through onHttpResponse.
 */
public class NotesListFragment extends WeBaseCompatFragment<Note> implements OnRefreshListener,
		OnLoadMoreListener, CacheCallBack<Note>, OnHttpResponseListener {

	/**
	 * Bound by ButterKnife in onCreateView, so it is null until the view has been inflated once.
	 */
	@BindView(R.id.recycler_view)
	RecyclerView recyclerView;

	/**
	 * Shown until the first cached or network answer arrives; loadFromStoreCache and
	 * onHttpResponse hide it.
	 */
	private LinearLayout mLlProgress;
	private SmartRefreshLayout refreshLayout;
	private NoteAdapter adapter;
	private LinearLayout mLlNoContent;
    private FrameLayout mFlContentRoot;
	private TextView mTvEmptyContent;

	/**
	 * Request codes from 1001 to 1030 are positive, so onHttpResponse cannot turn them into a page
	 * number by negation; only the timeline and recommend codes get a page from mLoadMore.
	 */
	public static final int CODE_USER_PROFILES_LIST = 1023;
	public static final int CODE_POST_FOLLOW = 1025;

	// ---- Timeline ----
	public static final int CODE_TIMELINE_NOTES = 1001;
	// ---- Recommend ----
	public static final int CODE_RECOMMEND_NOTES = 1002;
	// ---- Recommend, when no login ----
	public static final int CODE_RECOMMEND_NOTES_NO_LOGIN = 1003;
	public static final int CODE_CHANNEL_NOTES_DATA = 1030;
	// ---- DELETE Follow ----
	public static final int CODE_DELETE_FOLLOW = 1026;

	/**
	 * Activity request codes handled in onActivityResult, separate from the HTTP request codes
	 * above.
	 */
	public static final int REQUEST_TO_PAY_NOTE = 32;
	public static final int REQUEST_TO_READ_NOTE = 33;

	/**
	 * Used only for the refetch after a paid order; their answers replace single rows through
	 * updateItem instead of reloading the list.
	 */
	public static final int CODE_TIMELINE_NOTES_DATA = 1027;
	public static final int CODE_RECOMMEND_NOTES_DATA = 1028;

	public static final int CODE_BANNER = 2000;
	/**
	 * The like, favourite and share answers carry a single object, which onHttpResponse wraps in
	 * brackets before parsing it as a one-element array.
	 */
	public static final int CODE_POST_LIKE = 2001;
	public static final int CODE_DELETE_LIKE = 2002;
	public static final int CODE_POST_FAVORITES = 2003;
	public static final int CODE_DELETE_FAVORITES = 2004;

	public static final int CODE_POST_SHARED = 2005;

	public static final int RANGE_ALL = 0;

	/**
	 * Created on the thread that builds the fragment; reloadNoteData posts to it, so the reload
	 * runs on that thread's looper.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Registered in onCreateView and unregistered in onDestroyView; setUserVisibleHint and
	 * onResume pass reloadNoteData to its refresh method as the action to run.
	 */
	private EventManager.EventRefreshClient mEventRefreshClient = new EventManager.EventRefreshClient(Arrays.asList(
			1,
			2,
			4));
	/**
	 * Makes the store-cache read happen once per fragment instance, on whichever load first
	 * reaches a cacheable branch; cleared before the network request goes out.
	 */
	private boolean mIsFirstLoad = true;
	/**
	 * Static, so it is shared by every instance of this fragment: ids of paid notes are added in
	 * onActivityResult and drained by updateItem(List) when the refetch answers.
	 */
	private static List<Long> mUpdateNoteIds = new ArrayList<>();
	private Channel mChannel;
	private int mPageIndex;
	/**
	 * One flag for both timeline and recommend requests; it is written just before sending and
	 * read on the worker thread in onHttpResponse to choose page 1 or page 0.
	 */
	private boolean mLoadMore;
	private CacheHelper<Note> mNoteCacheHelper;
	private CacheHelper<Notebook> mNotebookCacheHelper;
	/**
	 * Only read to build the cache group key, which comes out as "range=0" unless this value
	 * changes.
	 */
	private int mRange = 0;

	/**
	 * Takes no arguments; the pager sets the position and, for channel tabs, the channel through
	 * the setters after creation.
	 */
	public static NotesListFragment createInstance() {
		NotesListFragment fragment = new NotesListFragment();
		return fragment;
	}

	/**
	 * The view is kept by the base class, so binding and init run only on the first call; a later
	 * onCreateView reuses the view, posts a reload and registers the event client again. initView
	 * must run before initEvent, since initEvent uses refreshLayout.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		LogUtil.d("NotesListFragment onCreateView, index=" + mPageIndex);
		if (view == null) {
			setContentView(R.layout.note_list_fragment);
			unbinder = ButterKnife.bind(this, view);
			initCache(this);
			initView();
			initData();
			initEvent();
		}
		reloadNoteData();
		mEventRefreshClient.register();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mEventRefreshClient.unregister();
	}

	/**
	 * One fixed instance, so removeCallbacks in reloadNoteData can find and drop an earlier
	 * pending post.
	 */
	private Runnable mReloadNoteDataRunnable = () -> getNoteData();

	/**
	 * Dropping the pending post first merges reloads asked for in the same loop pass, such as
	 * onCreateView followed by onResume, into a single getNoteData call.
	 */
	private void reloadNoteData() {
		mHandler.removeCallbacks(mReloadNoteDataRunnable);
		mHandler.post(mReloadNoteDataRunnable);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Only the change to visible triggers a refresh; hiding the tab does nothing extra.
		if (isVisibleToUser) {
			mEventRefreshClient.refresh(() -> reloadNoteData());
		}
	}

	@Override
	public void initView() {
		// Must run after setContentView and ButterKnife.bind, because every lookup here reads the
		// inflated view.
		refreshLayout = view.findViewById(R.id.refreshLayout);

		recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
		adapter = new NoteAdapter(this);
		recyclerView.setAdapter(adapter);

		mLlNoContent = view.findViewById(R.id.ll_no_content);
        mFlContentRoot = view.findViewById(R.id.fl_root);
        // White while empty; setList switches it to transparent once there are rows.
        mFlContentRoot.setBackgroundResource(R.color.white);

		mTvEmptyContent = view.findViewById(R.id.tv_empty_content);
		mLlProgress = view.findViewById(R.id.ll_progress);
	}

	private void toast(String text) {
		Toast.makeText(this.context, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * Used by loadFromStoreCache to parse the raw cached response, which is stored as a JSON
	 * array.
	 */
	public List<Note> parseArray(String json) {
		return JSON.parseArray(json, Note.class);
	}

	public List<NotesList> parseNotesListArray(String json) {
		return JSON.parseArray(json, NotesList.class);
	}

	@Override
	public void initData() {
		// Both helpers read mRange each time the group is asked for, use the item id as a decimal
		// string (null for a null item) and report a count of 10. They are created only here, so
		// they stay null if onCreateView never inflates.
		mNoteCacheHelper = new CacheHelper<Note>(context, new CacheCallBack<Note>() {
			@Override
			public Class<Note> getCacheClass() {
				return Note.class;
			}

			@Override
			public String getCacheGroup() {
				return "range=" + mRange;
			}

			@Override
			public String getCacheId(Note item) {
				return item == null ? null : "" + item.getId();
			}

			@Override
			public int getCacheCount() {
				return 10;
			}
		});

		mNotebookCacheHelper = new CacheHelper<Notebook>(context, new CacheCallBack<Notebook>() {
			@Override
			public Class<Notebook> getCacheClass() {
				return Notebook.class;
			}

			@Override
			public String getCacheGroup() {
				return "range=" + mRange;
			}

			@Override
			public String getCacheId(Notebook item) {
				return item == null ? null : "" + item.getId();
			}

			@Override
			public int getCacheCount() {
				return 10;
			}
		});
	}

	@Override
	public void initEvent() {
		// Routes pull-down and pull-up to onRefresh and onLoadMore on this fragment.
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setOnLoadMoreListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A logged-out timeline tab is blanked and shows the empty view right away; the refresh
		// below still runs.
		if (mPageIndex == 0 && !WenoteApplication.getInstance().isLoggedIn()) {
			adapter.clear();
			mFlContentRoot.setBackgroundResource(R.color.white);
			mLlNoContent.setVisibility(View.VISIBLE);
		}
		mEventRefreshClient.refresh(() -> reloadNoteData());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null checks cover a fragment destroyed before initData ever ran.
		if (mNoteCacheHelper != null) {
			mNoteCacheHelper.onDestroy();
		}
		if (mNotebookCacheHelper != null) {
			mNotebookCacheHelper.onDestroy();
		}
	}

	@Override
	public void onRefresh(RefreshLayout refreshLayout) {
		LogUtil.i("onRefresh 1 context=" + this.context);
		// Waits 1000 ms, then starts a first-page load and ends the refresh animation right away
		// rather than when the answer arrives; resetNoMoreData lets pull-up paging work again.
		refreshLayout.getLayout().postDelayed(new Runnable() {
			@Override
			public void run() {
				LogUtil.i("onRefresh 2 context=" + String.valueOf(context));
				getNoteData();
				refreshLayout.finishRefresh();
				refreshLayout.resetNoMoreData();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore(RefreshLayout refreshLayout) {
		// The load-more animation is ended in onHttpResponse through finishLoadMore. Channel tabs
		// and the logged-out recommend tab ignore the flag and fetch their whole list again.
		refreshLayout.getLayout().postDelayed(new Runnable() {
			@Override
			public void run() {
				getNoteData(true);
			}
		}, 1000);
	}

	/**
	 * Channel tabs send no request while this is still null.
	 */
	public void setChannel(Channel channel) {
		mChannel = channel;
	}

	@Override
	public void setPagePosition(int position) {
		LogUtil.d("SmartPagerAdapter setPagePosition=" + position);
		// Decides which branch getNoteData takes and which empty-state text setList shows.
		mPageIndex = position;
	}

	@Override
	public void setList(List<Note> noteList) {
		LogUtil.d("SmartPagerAdapter setList=" + mPageIndex);
		// A non-empty list replaces the adapter contents wholesale after AppUtil.sortDataList
		// orders it, so the last row is the one getLoadMoreTime reads.
		if (noteList != null && noteList.size() > 0) {
			// Sort descending
			AppUtil.sortDataList(noteList);

			adapter.clear();
			adapter.addAll(noteList);

			adapter.notifyDataSetChanged();
			mFlContentRoot.setBackgroundResource(R.color.transparent);
			mLlNoContent.setVisibility(View.GONE);
		} else {
			// Null and empty lists clear the rows and show the empty view, with one text for
			// position 0, one for position 1 and a third for every other position.
			adapter.clear();
			mFlContentRoot.setBackgroundResource(R.color.white);
			if (mPageIndex == 0) {
				mTvEmptyContent.setText("还没有任何关注\n快去关注一些学霸吧！");
			} else if (mPageIndex == 1) {
				mTvEmptyContent.setText("没有任何推荐");
			} else {
				mTvEmptyContent.setText("该频道没有匹配的笔记");
			}
			mLlNoContent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Plain first-page load; reloads, refreshes and getListAsync all come through here.
	 */
	public void getNoteData() {
		getNoteData(false);
	}

	public void getNoteData(boolean isLoadMore) {
		LogUtil.d("getNoteData mPageIndex=" + mPageIndex);
		LogUtil.i("onRefresh getNoteData context=" + this.context);
		if (mPageIndex == 0) { // 关注tab页
			if (WenoteApplication.getInstance().isLoggedIn()) {
				getTimelineNotes(isLoadMore);
			} else {
				getTimelineNotes(isLoadMore);
			}
		} else if (mPageIndex == 1) { // 推荐tab页
			if (WenoteApplication.getInstance().isLoggedIn()) {
				getRecommendNotes(isLoadMore);
			} else {
				// The logged-out recommend tab reads the cache once and then fetches every note
				// with no paging.
				if (mIsFirstLoad) {
					mIsFirstLoad = false;
					mFirstLoadUri = new FirstLoadUri();
					mFirstLoadUri.uri = "/notes";
					mFirstLoadUri.requestCode = CODE_RECOMMEND_NOTES_NO_LOGIN;
					loadFromStoreCache();
				}
				HttpRequest.getAllNotes(CODE_RECOMMEND_NOTES_NO_LOGIN, this);
			}
		} else if (mPageIndex >= 3) { // 频道tab页
			// Channel tabs need setChannel first; the cache key path below holds both the channel
			// id and the current user id, so each user gets a separate cached row.
			if (mChannel != null) {
				final long channelId = mChannel.getId();
				if (mIsFirstLoad) {
					mIsFirstLoad = false;
					mFirstLoadUri = new FirstLoadUri();
					mFirstLoadUri.uri = "/notes/channel/" + channelId + "/" + WenoteApplication.getInstance().getCurrentUserId();
					mFirstLoadUri.requestCode = CODE_CHANNEL_NOTES_DATA;
					loadFromStoreCache();
				}
				HttpRequest.getChannelNotesByToken(WenoteApplication.getInstance().getCurrentUserToken(),
						channelId, CODE_CHANNEL_NOTES_DATA, this);
			}
		}
	}

	/**
	 * getLoadMoreTime returns a positive second count only when paging with rows already shown;
	 * otherwise this falls back to a first-page request. mLoadMore is set before sending so the
	 * answer is mapped to the right page.
	 */
	private void getTimelineNotes(boolean isLoadMore) {
		final long olderThan = getLoadMoreTime(isLoadMore);
		if (olderThan > 0) {
			// Load more: request notes older than the last loaded one
			mLoadMore = true;
			HttpRequest.getTimelineNotesByToken(WenoteApplication.getInstance().getCurrentUserToken(),
					CODE_TIMELINE_NOTES, olderThan, this);
		} else { // It's first load data
			mLoadMore = false;
			if (mIsFirstLoad) {
				mIsFirstLoad = false;
				mFirstLoadUri = new FirstLoadUri();
				mFirstLoadUri.uri = "/notes/timeline/" + WenoteApplication.getInstance().getCurrentUserId();
				mFirstLoadUri.requestCode = CODE_TIMELINE_NOTES;
				loadFromStoreCache();
			}
			HttpRequest.getTimelineNotesByToken(WenoteApplication.getInstance().getCurrentUserToken(),
					CODE_TIMELINE_NOTES, this);
		}
	}

	/**
	 * Same flow as getTimelineNotes, using the recommend endpoint, request code and cache path.
	 */
	private void getRecommendNotes(boolean isLoadMore) {
		final long olderThan = getLoadMoreTime(isLoadMore);
		if (olderThan > 0) {
			// Load more: request notes older than the last loaded one
			mLoadMore = true;
			HttpRequest.getRecommendNotesByToken(WenoteApplication.getInstance().getCurrentUserToken(),
					CODE_RECOMMEND_NOTES, olderThan, this);
		} else { // It's first load data
			mLoadMore = false;
			if (mIsFirstLoad) {
				mIsFirstLoad = false;
				mFirstLoadUri = new FirstLoadUri();
				mFirstLoadUri.uri = "/notes/recommend/" + WenoteApplication.getInstance().getCurrentUserId();
				mFirstLoadUri.requestCode = CODE_RECOMMEND_NOTES;
				loadFromStoreCache();
			}
			HttpRequest.getRecommendNotesByToken(WenoteApplication.getInstance().getCurrentUserToken(),
					CODE_RECOMMEND_NOTES, this);
		}
	}

	/**
	 * Pairs a cache key path with the request code whose first-page answer may overwrite that
	 * cached row.
	 */
	private class FirstLoadUri {
		String uri;
		int requestCode;
	}

	/**
	 * Set on the first load and kept after it, so every later first-page answer with the same code
	 * refreshes the cached row.
	 */
	private FirstLoadUri mFirstLoadUri;

	/**
	 * Reads off the UI thread through runThread, then posts the result to the UI thread: it hides
	 * the progress view and calls setList. No row, or an empty stored response, leaves the screen
	 * as it is.
	 */
	private void loadFromStoreCache() {
		if (mFirstLoadUri == null) {
			return;
		}
		runThread("ReadStoreCache", ()->{
			Uri cacheRequestTable = Uri.parse("content://com.quavivex.wenote/request");
			String selection = "api='" + mFirstLoadUri.uri + "'";
			// 查询缓存的response字段
			String[] cols = new String[] { "response" };
			// 获取表数据
			Cursor cursor = getContext().getContentResolver().query(cacheRequestTable, cols, selection, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						final String response = cursor.getString(0);
						if (!TextUtils.isEmpty(response)) {

							// Cached responses are filtered by status like live ones, so notes
							// removed by filterUnpublishedNote never show from the cache either.
							final List<Note> dataList = parseArray(response);
							if (dataList != null) {
								// 过滤未公开笔记
								filterUnpublishedNote(dataList);
							}
							runUiThread(()->{
								mLlProgress.setVisibility(View.GONE);
								setList(dataList);
							});
						}
					}
				} finally {
					cursor.close();
				}
			}
		});
	}

	/**
	 * Upsert keyed by the API path: it updates the response column when a row exists and otherwise
	 * inserts one with both api and response. It stores the raw JSON exactly as received.
	 */
	private void saveToStoreCache(String response) {
		if (mFirstLoadUri == null) {
			return;
		}
		Uri cacheRequestTable = Uri.parse("content://com.quavivex.wenote/request");
		String selection = "api='" + mFirstLoadUri.uri + "'";
		ContentValues contentValues = new ContentValues();
		contentValues.put("response", response);
		if (hasApi(cacheRequestTable, mFirstLoadUri.uri)) {
			getContext().getContentResolver().update(cacheRequestTable, contentValues, selection, null);
		} else {
			contentValues.put("api", mFirstLoadUri.uri);
			getContext().getContentResolver().insert(cacheRequestTable, contentValues);
		}
	}

	/**
	 * Counts rows for the path through a COUNT(*) projection; a null cursor or one with no first
	 * row counts as absent.
	 */
	private boolean hasApi(Uri cacheRequestTable, String api) {
		String selection = "api='" + api + "'";
		String[] cols = new String[] { "COUNT(*)" };
		Cursor cursor = getContext().getContentResolver().query(cacheRequestTable, cols, selection, null, null);
		if (cursor == null) {
			return false;
		}
		try {
			if (!cursor.moveToFirst()) {
				return false;
			}
			int count = cursor.getInt(0);
			return count > 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * get LoadMore Time
	 *
	 * @param isLoadMore
	 *            true加载更多
	 * @return -1表示false不是加载更多
	 */
	private long getLoadMoreTime(boolean isLoadMore) {
		// Example: if the last row's updated_at parses to 5,000,500 ms, the result is 5,000,500 /
		// 1000 - 1 = 4,999 seconds. The result is -1 when not paging, when no rows are shown or
		// when the date fails to parse.
		if (isLoadMore) {
			if (adapter != null) {
				List<Note> dataList = adapter.getAllData();
				if (dataList.size() > 0) {
					Date timeOld = AppUtil.parseDate(dataList.get(dataList.size() - 1).getUpdated_at());
					if (timeOld != null) {
						long olderThan = timeOld.getTime() / 1000 - 1;
						return olderThan;
					}
				}
			}
		}
		return -1;
	}

	@Override
	public void getListAsync(int page) {
		// The page argument is ignored; every call is a first-page load.
		LogUtil.d("****getListAsync page=" + page);
		getNoteData();
	}

	@Override
	public Class<Note> getCacheClass() {
		// These four callbacks give the same values as mNoteCacheHelper's and serve the
		// initCache(this) call in onCreateView.
		return Note.class;
	}

	@Override
	public String getCacheGroup() {
		return "range=" + mRange;
	}

	@Override
	public String getCacheId(Note item) {
		return item == null ? null : "" + item.getId();
	}

	@Override
	public int getCacheCount() {
		return 10;
	}

	// ----
	@Override
	public void onHttpResponse(int requestCode, String resultJson, Exception error) {
		// Entry point for every request code; finishLoadMore and hiding the progress view happen
		// before any check, so a failed or unrelated answer still ends the spinner.
		LogUtil.d("onHttpResponse resultJson=" + resultJson);
		refreshLayout.finishLoadMore();
		mLlProgress.setVisibility(View.GONE);
		// With no body, a list request shows the empty view only when the adapter has no rows, so
		// rows already on screen stay up; any other code is dropped.
		if (resultJson == null) {
			if (requestCode == CODE_TIMELINE_NOTES
					|| requestCode == CODE_RECOMMEND_NOTES
					|| requestCode == CODE_RECOMMEND_NOTES_NO_LOGIN
					|| requestCode == CODE_CHANNEL_NOTES_DATA) {

				if (adapter != null) {
					List<Note> dataList = adapter.getAllData();
					if (dataList == null || dataList.isEmpty()) {
						setList(null);
					}
				}
			}
			return;
		}
		// Parsing, caching and profile registration run on a worker thread; adapter changes go
		// through runUiThread, updateItem or the base class's onResponse.
		runThread(TAG + ": onHttpResponse", new Runnable() {
			@Override
			public void run() {
				// Example: CODE_TIMELINE_NOTES with mLoadMore true gives page 1. Another positive
				// code logs a warning and keeps page 0, and a code of -2 would give page 2.
				int page = 0;
				if (requestCode > 0) {
					if (requestCode == CODE_TIMELINE_NOTES
							|| requestCode == CODE_RECOMMEND_NOTES) {
						page = mLoadMore ? 1 : 0;
					} else {
						Log.w(TAG, "requestCode > 0, 应该用BaseListFragment#getListAsync(int page)中的page的负数作为requestCode!");
					}
				} else {
					page = -requestCode;
				}

				if (requestCode == CODE_TIMELINE_NOTES
						|| requestCode == CODE_RECOMMEND_NOTES
						|| requestCode == CODE_RECOMMEND_NOTES_NO_LOGIN
						|| requestCode == CODE_CHANNEL_NOTES_DATA) {
					final String responseText = "[" + resultJson + "]";
					// Only the first page of the request that set mFirstLoadUri is saved, so paged
					// answers never replace the cached first page.
					if (mFirstLoadUri != null && mFirstLoadUri.requestCode == requestCode && page == 0) {
						saveToStoreCache(resultJson);
					}

					final List<Note> dataList = JSON.parseArray(resultJson, Note.class);

					// An empty or null-headed list never reaches onResponse, so the rows already
					// shown remain.
					if (dataList != null && !dataList.isEmpty() && dataList.get(0) != null) {
						filterUnpublishedNote(dataList);

						// Paged answers lose notes already in the adapter, so the timestamp cutoff
						// cannot add a row twice.
						if (page > 0) {
							// 过滤重复的笔记
							filterDuplicateNote(dataList);
						}

						if (page == 0 && getUserVisibleHint()) {
							// 第一次获取最新数据，并且当前fragment可见, 提示无更多笔记
							showNoNewDataMessage(dataList);
						}

						// Each author's followed flag is copied from the note before the profile
						// is registered app-wide under its numeric uid; only notebooks with a
						// non-empty title are cached.
						final List<Notebook> notebookList = new ArrayList<>();
						for (Note note : dataList) {
							final Profile profile = note.get_userProfile();
							if (!TextUtils.isEmpty(profile.getUid())) {
								profile.set_followed(note.is_followed());
								WenoteApplication.getInstance().addUserProfile(Long.valueOf(profile.getUid()), profile);
							}

							final Notebook notebook = note.getNotebook();
							if (notebook != null && !TextUtils.isEmpty(notebook.getTitle())) {
								notebookList.add(notebook);
							}
						}
						mNotebookCacheHelper.onLoadSucceed(0, notebookList);
						// Reached with the filtered list, which may now be empty; onResponse
						// treats empty with no error as a success.
						onResponse(page, dataList, error);
					}

				} else if (requestCode == CODE_USER_PROFILES_LIST) {
					final List<Profile> profileList = JSON.parseArray("[" + resultJson + "]", Profile.class);

				} else if (requestCode == CODE_POST_FOLLOW) { // 关注
					// The followee id arrives as text and is turned into a long for updateFollow,
					// which runs on the UI thread.
					final List<Follow> followList = JSON.parseArray("[" + resultJson + "]", Follow.class);
					if (followList != null && !followList.isEmpty() && followList.get(0) != null) {
						final Follow follow = followList.get(0);
						runUiThread(new Runnable() {
							@Override
							public void run() {
								updateFollow(Long.valueOf(follow.getFollowee()), true);
							}
						});
					}
				} else if (requestCode == CODE_DELETE_FOLLOW) { // 取消关注
					final List<Follow> followList = JSON.parseArray("[" + resultJson + "]", Follow.class);
					if (followList != null && !followList.isEmpty() && followList.get(0) != null) {
						final Follow follow = followList.get(0);
						List<Note> dataList = adapter.getAllData();
					}

				} else if (requestCode == CODE_TIMELINE_NOTES_DATA || requestCode == CODE_RECOMMEND_NOTES_DATA) {

					// Refetch after payment: rows whose ids are pending in mUpdateNoteIds are
					// replaced and the notes cached. Unlike the list branch, every notebook is
					// cached here, titled or not.
					final List<Note> noteList = JSON.parseArray(resultJson, Note.class);
					if (noteList == null || noteList.isEmpty() || noteList.get(0) == null) {
						return;
					}
					final List<Notebook> notebookList = new ArrayList<>();
					for (Note note : noteList) {
						final Profile profile = note.get_userProfile();
						if (!TextUtils.isEmpty(profile.getUid())) {
							profile.set_followed(note.is_followed());
							WenoteApplication.getInstance().addUserProfile(Long.valueOf(profile.getUid()), profile);
						}

						notebookList.add(note.getNotebook());
					}

					mNotebookCacheHelper.onLoadSucceed(0, notebookList);
					updateItem(noteList);
					mNoteCacheHelper.onLoadSucceed(0, noteList);
				} else if (requestCode == CODE_POST_LIKE) { // 喜欢文章
					// The body is one object, so wrapping it in brackets lets JSON.parseArray
					// return a one-element list.
					final List<NoteLike> noteList = JSON.parseArray("[" + resultJson + "]", NoteLike.class);

					if (noteList != null && !noteList.isEmpty() && noteList.get(0) != null) {
						final NoteLike note = noteList.get(0);
						runUiThread(new Runnable() {
							@Override
							public void run() {
								updateLike(note, true);
							}
						});
					}
				} else if (requestCode == CODE_DELETE_LIKE) {
					final List<NoteLike> noteList = JSON.parseArray("[" + resultJson + "]", NoteLike.class);

					if (noteList != null && !noteList.isEmpty() && noteList.get(0) != null) {
						final NoteLike note = noteList.get(0);
						runUiThread(new Runnable() {
							@Override
							public void run() {
								updateLike(note, false);
							}
						});
					}
				} else if (requestCode == CODE_POST_FAVORITES) {
					final List<NoteFavorites> noteList = JSON.parseArray("[" + resultJson + "]", NoteFavorites.class);

					if (noteList != null && !noteList.isEmpty() && noteList.get(0) != null) {
						final NoteFavorites note = noteList.get(0);
						runUiThread(new Runnable() {
							@Override
							public void run() {
								updateFav(note, true);
							}
						});
					}
				} else if (requestCode == CODE_DELETE_FAVORITES) {
					final List<NoteFavorites> noteList = JSON.parseArray("[" + resultJson + "]", NoteFavorites.class);

					if (noteList != null && !noteList.isEmpty() && noteList.get(0) != null) {
						final NoteFavorites note = noteList.get(0);
						runUiThread(new Runnable() {
							@Override
							public void run() {
								updateFav(note, false);
							}
						});
					}
				} else if (requestCode == CODE_POST_SHARED) {
					final List<NoteShare> noteShareList = JSON.parseArray("[" + resultJson + "]", NoteShare.class);

					if (noteShareList != null && !noteShareList.isEmpty() && noteShareList.get(0) != null) {
						runUiThread(() -> updateShared(noteShareList.get(0)));
					}
				}
			}
		});
	}

	/**
	 * Removes, in place, each new note whose id already appears in the adapter; with no adapter or
	 * no rows nothing is removed.
	 */
	private void filterDuplicateNote(List<Note> dataList) {
		if (adapter == null) {
			return;
		}
		List<Note> localList = adapter.getAllData();
		if (localList ==null || localList.size() <= 0) {
			return;
		}
		Iterator<Note> newDataIterator =  dataList.iterator();
		while(newDataIterator.hasNext()) {
			Note newNote = newDataIterator.next();
			for (Note oldNote : localList) {
				if (newNote.getId() == oldNote.getId()) {
					newDataIterator.remove();
					break;
				}
			}
		}
	}

	/**
	 * Compares the first id of this first-page answer with the previous one. Example: last time
	 * 42, now 42, so the toast shows; now 57, so it stays quiet and 57 is remembered.
	 */
	private void showNoNewDataMessage(List<Note> dataList) {
		long temp = mOldId;
		mOldId = 0;
		if (dataList != null && !dataList.isEmpty()) {
			mOldId = dataList.get(0).getId();
			if (mOldId == temp) {
				// 或者其它气泡提示
				showShortToast("无更多笔记");
			}
		}
	}

	/**
	 * Written only by showNoNewDataMessage; 0 before the first visible first-page answer.
	 */
	private long mOldId = 0;

	/**
	 * 过滤未公开笔记
	 */
	private void filterUnpublishedNote(List<Note> dataList) {
		// Keeps only notes whose status is 1; Iterator.remove is used because removing through the
		// list inside the loop would throw ConcurrentModificationException.
		Iterator<Note> it = dataList.iterator();
		while (it.hasNext()) {
			Note note = it.next();
			if (note.getStatus() != 1) { // 未公开
				it.remove();
			}
		}
	}

	// ----
	public void onResponse(int page, List<Note> dataList, Exception error) {
		// A load counts as failed only when the list is empty and an error is present; everything
		// else, including an empty list with no error, goes to onLoadSucceed with the same page.
		if (dataList == null || dataList.isEmpty()) {
			if (error != null) { // load error
				onLoadFailed(page, error);
				return;
			}
		}
		onLoadSucceed(page, dataList);
	}

	/**
	 * Flags every shown note by that author, caches those notes and registers the last matching
	 * profile with the new state. The list is redrawn only when at least one row matched.
	 */
	public void updateFollow(long followId, boolean isFollowed) {
		List<Note> dataList = adapter.getAllData();
		List<Note> noteList = new ArrayList<>();
		Profile profile = null;
		for (Note note : dataList) {
			if (note == null) {
				continue;
			}
			Profile _profile = note.get_userProfile();
			if (_profile == null || TextUtils.isEmpty(_profile.getUid())) {
				continue;
			}
			if (Long.valueOf(_profile.getUid()) == followId) {
				note.set_followed(isFollowed);
				noteList.add(note);
				profile = _profile;
			}
		}
		mNoteCacheHelper.onLoadSucceed(0, noteList);
		if (profile != null) {
			profile.set_followed(isFollowed);
			WenoteApplication.getInstance().addUserProfile(Long.valueOf(profile.getUid()), profile);
		}
		if (noteList.size() > 0) {
            adapter.notifyDataSetChanged();
		}
	}

	public void updateFav(NoteFavorites thumb, boolean isFavorite) {
		List<Note> dataList = adapter.getAllData();
        int pos = -1;
        for (Note note : dataList) {
			// Only the first matching note changes; an empty note_id matches nothing, so no row is
			// redrawn.
			if (note == null || (TextUtils.isEmpty(thumb.getNote_id())) || (note.getId() != Long.valueOf(thumb.getNote_id()))) {
				continue;
			} else {
				note.set_favorited(isFavorite);
				note.set_favorite_count(thumb.get_favorite_count());
                pos = dataList.indexOf(note);

				List<Note> noteList = new ArrayList<>();
                noteList.add(note);
                mNoteCacheHelper.onLoadSucceed(0, noteList);
                break;
			}
		}

		if (pos >= 0) {
            adapter.notifyItemChanged(pos);
		}
	}

	/**
	 * Same matching as updateFav; the like count comes from the answer, not from a local
	 * increment.
	 */
	public void updateLike(NoteLike thumb, boolean isLikedOne) {
		List<Note> dataList = adapter.getAllData();
		int pos = -1;
		for (Note note : dataList) {
			if (note == null || (TextUtils.isEmpty(thumb.getNote_id())) || (note.getId() != Long.valueOf(thumb.getNote_id()))) {
				continue;
			} else {
                note.set_liked(isLikedOne);
                note.set_like_count(thumb.get_like_count());
				pos = dataList.indexOf(note);

				List<Note> noteList = new ArrayList<>();
				noteList.add(note);
				mNoteCacheHelper.onLoadSucceed(0, noteList);
				break;
			}
		}

		if (pos >= 0) {
            adapter.notifyItemChanged(pos);
		}
	}

	public void updateShared(NoteShare shared) {
		List<Note> dataList = adapter.getAllData();
		int pos = -1;
		for (Note note : dataList) {
			// Matches by comparing the note_id text with the note id written as a decimal string,
			// so no numeric parse is needed.
			if (note == null || !TextUtils.equals(shared.getNote_id(), String.valueOf(note.getId()))) {
				continue;
			} else {
                note.set_shared_count(shared.get_shared_count());
				pos = dataList.indexOf(note);

				List<Note> noteList = new ArrayList<>();
				noteList.add(note);
				mNoteCacheHelper.onLoadSucceed(0, noteList);
				break;
			}
		}

        if (pos >= 0) {
            adapter.notifyItemChanged(pos);
        }
	}

	/**
	 * Applies the same like update as updateLike: it sets the flag and count, caches the note and
	 * redraws that one row.
	 */
	public void updateNoteView(NoteLike thumb, boolean isLiked) {
		List<Note> dataList = adapter.getAllData();
        int pos = -1;
        for (Note note : dataList) {
			if (note == null || (TextUtils.isEmpty(thumb.getNote_id())) || (note.getId() != Long.valueOf(thumb.getNote_id()))) {
				continue;
			} else {
				note.set_liked(isLiked);
				note.set_like_count(thumb.get_like_count());
                pos = dataList.indexOf(note);

				List<Note> noteList = new ArrayList<>();
				noteList.add(note);
				mNoteCacheHelper.onLoadSucceed(0, noteList);
				break;
			}
		}

        if (pos >= 0) {
            adapter.notifyItemChanged(pos);
        }
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored for both request codes.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_TO_PAY_NOTE) {
			if (data != null) {
				final long id = data.getLongExtra("result_item_id", 0);
				int orderStatus = data.getIntExtra("RESULT_ORDER_STATUS", -1);
				LogUtil.d("REQUEST_TO_PAY_NOTE, id=" + id);
				LogUtil.d("REQUEST_TO_PAY_NOTE, status=" + orderStatus);
				// Only order status 1 records the id and refetches; the refetch is sent only on
				// tab 0 or 1, so on other tabs the id waits in mUpdateNoteIds until a later drain.
				if (orderStatus == 1) {
					EventManager.getInstance().notify(7);
					mUpdateNoteIds.add(id);
					if (mPageIndex == 0) {
						HttpRequest.getTimelineNotesByToken(WenoteApplication.getInstance().getCurrentUserToken(),
								CODE_TIMELINE_NOTES_DATA, this);
					} else if (mPageIndex == 1) {
						HttpRequest.getRecommendNotesByToken(WenoteApplication.getInstance().getCurrentUserToken(),
								CODE_RECOMMEND_NOTES_DATA, this);
					}
				}
			}
		} else if (REQUEST_TO_READ_NOTE == requestCode) {
			// Looks the note up in CacheManager by its id as text and replaces the matching row
			// when found.
			final long id = data.getLongExtra("result_item_id", 0);
			Note note = CacheManager.getInstance().get(Note.class, id + "");
			if (note != null) {
				updateItem(note);
			}
		}
	}

	/**
	 * For each pending id it replaces the adapter row with the fetched note when both exist.
	 * Example: pending [7], and the answer holds note 7 while row 3 has id 7, so
	 * adapter.update(newNote, 3) runs. All pending ids are cleared afterwards, found or not.
	 */
	private void updateItem(final List<Note> noteList) {
		runUiThread(new Runnable() {
			@Override
			public void run() {
				if (mUpdateNoteIds == null || mUpdateNoteIds.size() <= 0) {
					return;
				}
				for (long id : mUpdateNoteIds) {
					Note newNote = null;
					for (Note note : noteList) {
						if (note == null) {
							continue;
						}
						if (note.getId() == id) {
							newNote = note;
							break;
						}
					}
					List<Note> dataList = adapter.getAllData();
					Note oldNote = null;
					for (Note note : dataList) {
						if (note == null) {
							continue;
						}
						if (note.getId() == id) {
							oldNote = note;
							break;
						}
					}
					if (newNote != null && oldNote != null) {
						adapter.update(newNote, dataList.indexOf(oldNote));
					}
				}
				mUpdateNoteIds.clear();
			}
		});
	}

	/**
	 * Replaces the first row with the same id on the UI thread; a note not in the list changes
	 * nothing.
	 */
	private void updateItem(final Note note) {
		runUiThread(new Runnable() {
			@Override
			public void run() {
				if (note == null) {
					return;
				}
				List<Note> dataList = adapter.getAllData();
				Note oldNote = null;
				for (Note n : dataList) {
					if (n == null) {
						continue;
					}
					if (n.getId() == note.getId()) {
						oldNote = n;
						break;
					}
				}

				if (oldNote != null) {
					adapter.update(note, dataList.indexOf(oldNote));
				}
			}
		});
	}
}
