/*
 * Shows one of three per-user question lists in a RecyclerView, picked by the tab index given
 * through setPagePosition: 0 for questions the user submitted, 1 for questions the user answered,
 * 2 for favorites. getPageData sends the current tab's request when the user is logged in, and
 * onHttpResponse parses the reply inside a runThread task and hands the list to onResponse. The
 * submitted tab takes two requests. Its question list is held in mQuestionList and mPage while a
 * second request fetches answers for those ids, and that reply attaches a top answer to each
 * question before the list goes on. setList sorts and shows the list, or a per-tab empty view.
 */
package com.quavivex.wenote.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elranex.library.interfaces.CacheCallBack;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.manager.CacheManager;
import com.elranex.library.util.JSON;
import com.elranex.library.util.Log;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.quavivex.wenote.R;
import com.quavivex.wenote.adapter.MyQuestionAdapter;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.fragment.base.WeBaseCompatFragment;
import com.quavivex.wenote.model.Answer;
import com.quavivex.wenote.model.Question;
import com.quavivex.wenote.util.HttpRequest;
import com.quavivex.wenote.util.LogUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class MyQuestionsListFragment extends WeBaseCompatFragment<Question>
		implements CacheCallBack<Question>, OnHttpResponseListener {

	/**
	 * Initial value of mRange, so the cache group built by getCacheGroup reads "range=0".
	 */
	public static final int RANGE_ALL = 0;
	public static final int CODE_BANNER = 2000;
	/**
	 * Request codes tell onHttpResponse which reply it got. All of them are positive, so the page
	 * derived from them is always 0.
	 */
	public static final int CODE_MY_QUESTION_SUBMITTED = 1001;
	public static final int CODE_MY_QUESTION_ANSWERED = 1002;
	public static final int CODE_MY_QUESTION_FAVORITES = 1003;
	/**
	 * Code for the follow-up answers request that getAnswersList sends after a submitted-questions
	 * reply. A failed reply with this code shows no toast.
	 */
	public static final int CODE_GET_ANSWER_LIST = 2002;

	@BindView(R.id.recyclerView)
	RecyclerView recyclerView;
	private MyQuestionAdapter adapter;
	/**
	 * Tab index from setPagePosition. initView passes it to the adapter, so it must be set before
	 * the view is created, and getPageData and setNoContentView branch on it. Values other than 0,
	 * 1 or 2 send no request and set no empty-state text.
	 */
	private int mPageIndex;

	private LinearLayout mFlContentRoot;
	private TextView mTvNoContent;
	private ImageView mIvNoContent;
	private LinearLayout mLlNoContent;

	private int mRange = RANGE_ALL;
	/**
	 * Questions from the submitted-tab reply, held until the follow-up answers reply fills in
	 * their top answers. mPage holds their page, and favorites replies reuse it.
	 */
	private List<Question> mQuestionList;
	private int mPage;

	/**
	 * The returned fragment has tab index 0 until setPagePosition changes it.
	 */
	public static MyQuestionsListFragment createInstance() {
		MyQuestionsListFragment fragment = new MyQuestionsListFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		LogUtil.d("SmartPagerAdapter onCreateView=" + mPageIndex);
		// Setup runs only while view is still null, so a later call reuses the existing view and
		// skips binding and cache setup. The data request below runs on every call.
		if (view == null) {
			setContentView(R.layout.my_questions_list_fragment);
			unbinder = ButterKnife.bind(this, view);
			// Passes this fragment as the CacheCallBack, whose methods at the end of the class
			// describe the cached questions.
			initCache(this);
			initView();
			initData();
			initEvent();

		}
		getPageData();
		return view;
	}

	@Override
	public void initView() {
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		// The adapter gets a copy of mPageIndex at creation, so a later setPagePosition call does
		// not reach it.
		adapter = new MyQuestionAdapter(context, mPageIndex);
		recyclerView.setAdapter(adapter);
		mIvNoContent = (ImageView) view.findViewById(R.id.iv_no_content);
		mTvNoContent = (TextView) view.findViewById(R.id.tv_no_content);
		mLlNoContent = (LinearLayout) view.findViewById(R.id.ll_no_content);
		mFlContentRoot = (LinearLayout) view.findViewById(R.id.fl_root);

	}

	public List<Question> parseArray(String json) {
		return JSON.parseArray(json, Question.class);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A logged-out user gets an emptied list and the empty-state container, with no request
		// sent. When logged in, the current tab is fetched again, so every resume reloads the
		// list.
		if (!WenoteApplication.getInstance().isLoggedIn()) {
			adapter.clear();
			mLlNoContent.setVisibility(View.VISIBLE);
		} else {
			getPageData();
		}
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
	 * Waits 2000 ms, then starts a new request and ends the refresh animation at once without
	 * waiting for the reply. resetNoMoreData lets load-more fire again after it was closed off.
	 */
	@Override
	public void onRefresh(final RefreshLayout refreshLayout) {
		// 执行刷新
		refreshLayout.getLayout().postDelayed(new Runnable() {
			@Override
			public void run() {
				getPageData();
				refreshLayout.finishRefresh();
				refreshLayout.resetNoMoreData();
			}
		}, 2000);
	}

	/**
	 * Fetches nothing. After 2000 ms it only checks the adapter size: with 61 or more items
	 * load-more is closed for good with a toast, otherwise the load-more state just ends.
	 */
	@Override
	public void onLoadMore(final RefreshLayout refreshLayout) {
		// 执行加载
		refreshLayout.getLayout().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (adapter.getItemCount() > 60) {
					showShortToast("数据全部加载完毕");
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
	public void setList(final List<Question> requestArray) {
		LogUtil.d("SmartPagerAdapter setList=" + mPageIndex);
		// A null or empty list clears the adapter and shows the tab's empty-state text and image
		// instead.
		if (requestArray != null && requestArray.size() > 0) {
			// Newest first, by comparing created_at as plain strings. Null entries, or entries
			// without created_at, go last.
			requestArray.sort(new Comparator<Question>() {
				@Override
				public int compare(Question o1, Question o2) {
					String c1 = o1 == null ? null : o1.getCreated_at();
					String c2 = o2 == null ? null : o2.getCreated_at();
					// The arguments are swapped to get descending order, and a missing value
					// becomes the empty string, which compares lowest. For example, created_at "b"
					// and "a" come out as "b", "a", and a null entry follows both.
					return (c2 == null ? "" : c2).compareTo(c1 == null ? "" : c1);
				}
			});
			// The sorted list replaces the adapter contents rather than being appended.
			adapter.clear();
			adapter.addAll(requestArray);
			adapter.notifyDataSetChanged();
			mLlNoContent.setVisibility(View.GONE);
		} else {
			adapter.clear();
			setNoContentView();
		}

	}

	/**
	 * Makes the empty-state container visible and sets its text and image for tabs 0, 1 and 2. Any
	 * other index keeps whatever the layout already shows.
	 */
	private void setNoContentView() {
		mLlNoContent.setVisibility(View.VISIBLE);
		if (mPageIndex == 0) {
			mTvNoContent.setText("没有任何提问");
			mIvNoContent.setImageResource(R.drawable.img_qs_3);
		} else if (mPageIndex == 1) {
			mTvNoContent.setText("没有任何回答");
			mIvNoContent.setImageResource(R.drawable.img_qs_4);
		} else if (mPageIndex == 2) {
			mTvNoContent.setText("没有收藏任何问题");
			mIvNoContent.setImageResource(R.drawable.img_sc_2);
		}
	}

	/**
	 * Each tab uses its own request and code and passes this fragment as the listener, so every
	 * reply comes back to onHttpResponse. Only the submitted-questions request carries the user
	 * token.
	 */
	private void getPageData() {
		LogUtil.d("getPageData mPageIndex=" + mPageIndex);
		// No tab sends anything when logged out.
		if (mPageIndex == 0) { // 我的提问
			if (WenoteApplication.getInstance().isLoggedIn()) {
				HttpRequest.getQuestionsOfUserByToken(WenoteApplication
						.getInstance().getCurrentUserToken(), WenoteApplication
						.getInstance().getCurrentUserId(),
						CODE_MY_QUESTION_SUBMITTED, this);
			}
		} else if (mPageIndex == 1) { // 我的回答
			if (WenoteApplication.getInstance().isLoggedIn()) {
				HttpRequest.getAnswersOfUser(
						WenoteApplication.getInstance().getCurrentUserId(),
						CODE_MY_QUESTION_ANSWERED, this);
			}
		} else if (mPageIndex == 2) { // 我的收藏
			if (WenoteApplication.getInstance().isLoggedIn()) {
				HttpRequest.getQuestionFavoritesOfUser(WenoteApplication
						.getInstance().getCurrentUserId(),
						CODE_MY_QUESTION_FAVORITES, this);
			}
		}
	}

	/**
	 * Ignores page and reloads the current tab.
	 */
	@Override
	public void getListAsync(int page) {
		getPageData();
	}

	@Override
	public void onHttpResponse(final int requestCode, final String resultJson,
			final Exception e) {
		// With no body, an exception shows a tab-specific toast (none for the follow-up answers
		// code), and no exception shows the empty-state view. Neither path reaches onLoadFailed.
		if (resultJson == null) {
			if (e != null) {
				switch (requestCode) {
				case CODE_MY_QUESTION_SUBMITTED:
					showShortToast("获取提交的问题错误");
					break;
				case CODE_MY_QUESTION_ANSWERED:
					showShortToast("获取回答的问题错误");
					break;
				case CODE_MY_QUESTION_FAVORITES:
					showShortToast("获取收藏的问题错误");
					break;
				default:
					break;
				}
			} else {
				setNoContentView();
			}
			return;
		}

		runThread(
				TAG + ": onHttpResponse",
				new Runnable() {
					@Override
					public void run() {
						// Every code used here is positive, so page is 0 and the warning is logged
						// on each reply. For example, 1001 gives page 0, while a code of -3 would
						// give page 3.
						int page = requestCode > 0 ? 0 : -requestCode;
						if (requestCode > 0) {
							Log.w(TAG,
									"requestCode > 0, 应该用BaseListFragment#getListAsync(int page)中的page的负数作为requestCode!");
						}
						// The submitted list is not passed on yet. Its ids go into the follow-up
						// answers request, and the CODE_GET_ANSWER_LIST branch finishes the work.
						// A null parse is treated as empty, which ends in the empty-state view.
						if (requestCode == CODE_MY_QUESTION_SUBMITTED) {
							List<Question> list = JSON.parseArray(resultJson,
									Question.class);
							if (list == null) {
								list = new ArrayList<Question>();
							}
							List<Long> list_ids = new ArrayList<Long>();
							for (Question q : list) {
								list_ids.add(q.getId());
							}
							mQuestionList = list;
							mPage = page;
							getAnswersList(list_ids);

						} else if (requestCode == CODE_MY_QUESTION_ANSWERED) {
							// 搜索回答中包含的问题
							List<Answer> alist = JSON.parseArray(resultJson,
									Answer.class);
							List<Question> question_list = new ArrayList<Question>();
							// A null first entry makes the whole answer list count as empty.
							if (alist != null && !alist.isEmpty() && alist.get(0) != null) {
								for (Answer a : alist) {
									if (a != null
											&& !TextUtils.isEmpty(a
													.getQuestion_id())) {
										// Only the first answer seen for a question is kept, and
										// later answers with the same question_id are skipped. For
										// answers to questions 5, 5 and 7, the list holds question
										// 5 with the first of its answers, then question 7.
										boolean bFlag = false;
										for (Question question : question_list) {
											if (a.getQuestion_id().equals(
													String.valueOf(question
															.getId()))) {
												bFlag = true;
												break;
											}
										}
										if (!bFlag) {
											// The cache key is the question_id string, the same
											// form getCacheId builds ("" + id), so a question
											// cached by id is reused. On a miss, a Question
											// holding only the id is built.
											Question q = CacheManager
													.getInstance()
													.get(Question.class,
															a.getQuestion_id()
																	+ "");
											LogUtil.d("ANSWERED Question_id="
													+ a.getQuestion_id()
													+ ", question=" + q);
											if (q == null) {
												q = new Question(Long
														.valueOf(a
																.getQuestion_id()));
											}
											q.set_top_answer(a);
											question_list.add(q);
										}
									}
								}
							}
							onResponse(page, question_list, e);
						} else if (requestCode == CODE_MY_QUESTION_FAVORITES) {
							List<Question> question_list = JSON.parseArray(
									resultJson, Question.class);
							// Favorites use mPage, which keeps its value from the last submitted
							// reply, or 0 if none has arrived yet.
							onResponse(mPage, question_list, e);
						} else if (requestCode == CODE_GET_ANSWER_LIST) {
							List<Answer> alist = JSON.parseArray(resultJson,
									Answer.class);
							// Top answers are attached only when both lists are non-empty and
							// start with a non-null entry. Otherwise mQuestionList is passed on
							// unchanged.
							if (alist != null && !alist.isEmpty() && alist.get(0) != null
									&& mQuestionList != null
									&& !mQuestionList.isEmpty()
									&& mQuestionList.get(0) != null) {
								// Each question takes the first answer, in reply order, whose
								// question_id matches its id. A question with no match is passed
								// on without a new top answer.
								for (Question q : mQuestionList) {
									for (Answer a : alist) {
										if (Long.valueOf(a.getQuestion_id()) == q
												.getId()) {
											q.set_top_answer(a);
											break;
										}
									}
								}
							}

							onResponse(mPage, mQuestionList, e);
						}
					}
				});

	}

	/**
	 * With no ids, the follow-up request is skipped and the list is cleared on the UI thread, so
	 * an empty submitted reply never reaches onResponse.
	 */
	private void getAnswersList(List<Long> question_ids) {
		if (question_ids == null || question_ids.size() <= 0) {
			runUiThread(new Runnable() {
				@Override
				public void run() {
					adapter.clear();
					setNoContentView();
				}
			});
			return;
		}
		HttpRequest.getAnswersOfMoreQuestions(question_ids,
				CODE_GET_ANSWER_LIST, this);

	}

	/**
	 * Failure is reported only for a null or empty list together with an exception. An empty list
	 * without an exception, or a non-empty list with one, counts as success.
	 */
	public void onResponse(int page, List<Question> data, Exception e) {
		if (data == null || data.isEmpty()) {
			if (e != null) {
				onLoadFailed(page, e);
				return;
			}
		}
		onLoadSucceed(page, data);
	}

	@Override
	public Class<Question> getCacheClass() {
		return Question.class;
	}

	/**
	 * mRange is never reassigned in this class, so the group is always "range=0".
	 */
	@Override
	public String getCacheGroup() {
		return "range=" + mRange;
	}

	/**
	 * Keys are the id as a string, matching the lookup in the answered branch. A null question has
	 * no key.
	 */
	@Override
	public String getCacheId(Question t) {
		return t == null ? null : "" + t.getId();
	}

	@Override
	public int getCacheCount() {
		return 10;
	}

}
