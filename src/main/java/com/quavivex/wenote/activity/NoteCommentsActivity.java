/*
 * Shows the comments on one topic in a window that slides up from the bottom, and lets the user
 * post a comment or reply to one. onCreate reads the topic id, and stops with an error if it is
 * not positive. It then sets up the cache, the views and the events, loads the cached Topic on a
 * worker thread and requests the comment list. Replies are parsed by parseArray and handed to
 * setList, which sorts them, shows the count and refreshes the adapter. Tapping a comment makes it
 * the reply target for submit. A post that succeeds reloads the list and resets the input. finish
 * plays an exit animation and only closes the activity 200 ms later, through exitHandler.
 */
package com.quavivex.wenote.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elranex.library.base.BaseHttpListActivity;
import com.elranex.library.interfaces.AdapterCallBack;
import com.elranex.library.interfaces.CacheCallBack;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.manager.CacheManager;
import com.elranex.library.util.JSON;
import com.elranex.library.util.Log;
import com.quavivex.wenote.R;
import com.quavivex.wenote.adapter.TopicCommentAdapter;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.model.Topic;
import com.quavivex.wenote.model.TopicComment;
import com.quavivex.wenote.util.AppUtil;
import com.quavivex.wenote.util.HttpRequest;
import com.quavivex.wenote.util.LogUtil;

import java.util.List;

public class NoteCommentsActivity extends BaseHttpListActivity<TopicComment, ListView,TopicCommentAdapter>
		implements View.OnClickListener, AdapterView.OnItemClickListener ,
		CacheCallBack<TopicComment> {

	private static final String TAG = "BottomMenuWindow";
	public static final String RESULT_TITLE = "RESULT_TITLE";
	public static final String RESULT_ITEM = "RESULT_ITEM";
	public static final String RESULT_ITEM_ID= "RESULT_ITEM_ID";
	public static final String INTENT_ITEMS = "INTENT_ITEMS";
	public static final String INTENT_ITEM_IDS = "INTENT_ITEM_IDS";
	public static final int CODE_POST_QUESTION = 1001;
	public static final int RANGE_ALL = 0;
	public static final int RANGE_RECOMMEND = 1;
	public static final String INTENT_RANGE = "INTENT_RANGE";

	private View vBaseBottomWindowRoot;
	private TextView mTvTopicTitle;
	private TextView mTvTopicContent;
	private ImageView mIvEmojiBtn;
	private EditText mEtCommentContent;
	private TextView mTvSubmitBtn;
	private TextView mTvTopbarTitle;
	private int mRange = RANGE_ALL;

	/**
	 * The id goes under "INTENT_ID", the key onCreate reads. A caller that passes 0 or a negative
	 * id gets an activity that finishes at once with an error.
	 */
	public static Intent createIntent(Context context, long topicId) {
		return new Intent(context, NoteCommentsActivity.class).putExtra("INTENT_ID", topicId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note_comments);
		intent = getIntent();
		// If an extra is missing, the field keeps its current value. So the range falls back to
		// RANGE_ALL and the topic id falls back to 0, which fails the check below.
		mRange = intent.getIntExtra(INTENT_RANGE, mRange);
		mTopicId = intent.getLongExtra("INTENT_ID", mTopicId);

		if (mTopicId <= 0) {
			finishWithError("评论错误");
			return;
		}
		// Registers this activity as the CacheCallBack, so the cache group, ids and count come
		// from the methods at the end of the class.
		initCache(this);
		initView();
		initData();
		initEvent();
		HttpRequest.getCommentsOfTopic(mTopicId, 0, this);
	}

	private Topic mTopic;
	private long mTopicId = 0;

	@Override
	public void initView() {
		super.initView();
		mTvTopicTitle = (TextView) findViewById(R.id.tv_topic_title);
		mTvTopicContent = (TextView) findViewById(R.id.tv_topic_content);
		mIvEmojiBtn = (ImageView) findViewById(R.id.iv_emoji_btn);
		mIvEmojiBtn.setOnClickListener(this);
		mEtCommentContent = (EditText) findViewById(R.id.et_comment_content);
		mTvSubmitBtn = (TextView) findViewById(R.id.tv_submit_btn);
		mTvSubmitBtn.setOnClickListener(this);

		mTvTopbarTitle = (TextView) findViewById(R.id.tv_topbar_title);
		findViewById(R.id.ll_base_view).setOnClickListener(this);


		// Both window animations are set to null_anim. The visible motion comes from
		// bottom_window_enter here and from bottom_window_exit in finish().
		exitAnim = R.anim.null_anim;
		enterAnim = R.anim.null_anim;
		vBaseBottomWindowRoot = findView(R.id.vBaseBottomWindowRoot);

		Animation animation = AnimationUtils.loadAnimation(context,R.anim.bottom_window_enter);
		vBaseBottomWindowRoot.startAnimation(animation);
	}

	@Override
	public void initData() {
		super.initData();

	// Scrolling to the end does not load more comments; the list is only fetched again through
	// getListAsync.
	enableAutoLoadMore(false);

	// CacheManager is read off the main thread. Its result, which may be null, goes to setView.
	runThread("initData",new Runnable() {
		@Override
		public void run() {
			setView(CacheManager.getInstance().get(Topic.class, "" + mTopicId));
		}
	});
}
	/**
	 * Runs the base finish() once the exit animation has had its delay. Calling the superclass
	 * directly bypasses the override below, which would return early because isExit is already
	 * true.
	 */
	public Handler exitHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			NoteCommentsActivity.super.finish();
		}

	};

	@Override
	public void initEvent() {
		super.initEvent();

		/** 点击空白处 finish */
		vBaseBottomWindowRoot.setOnTouchListener(
				new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Any touch on the window root closes the screen. Returning true consumes
						// the touch.
						finish();
						return true;
					}}
		);
	}
	private void setView(Topic topic){
		mTopic = topic;
		// A missing cached topic is only logged; mTopic stays null.
		if (mTopic == null) {
			Log.w(TAG, "setView  mTopic == null >> mTopic = new User();");
		}
	}

	/**
	 * The id of the comment being replied to, or 0 when none is selected.
	 */
	private long mSelectCommentId = 0;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LogUtil.d(TAG + " onItemClick id " + id);
		// submit() sends this id as the comment being replied to. A successful post clears it.
		mSelectCommentId = id;
		TopicComment topicComment = adapter.getItem(position);
		if (topicComment != null && topicComment.get_userProfile() != null) {
			// The hint is only changed when the comment and its profile exist. The id above is
			// stored either way.
			mEtCommentContent.setHint("回复 " + topicComment.get_userProfile().getNickname() + " :");
		}
	}

	@Override
	public void onForwardClick(View v) {
		finish();
	}


	private boolean isExit = false;
	@Override
	public void finish() {
		// Touch events and the forward button can both call finish() more than once; only the
		// first call goes on.
		if (isExit) {//防止多次执行
			return;
		}
		isExit = true;

		// With no root view (it is cleared in onDestroy) there is nothing to animate, so the
		// activity closes at once.
		if (vBaseBottomWindowRoot == null) {
			super.finish();
			return;
		}
		Animation exitAnimation = AnimationUtils.loadAnimation(context, R.anim.bottom_window_exit);
		vBaseBottomWindowRoot.startAnimation(exitAnimation);
		// The root is hidden as soon as the animation starts. The handler message then closes the
		// activity after 200 ms.
		vBaseBottomWindowRoot.setVisibility(View.GONE);
		exitHandler.sendEmptyMessageDelayed(0, 200);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		vBaseBottomWindowRoot = null;
	}




	@Override
	public void getListAsync(int page) {
		HttpRequest.getCommentsOfTopic(mTopicId, 0, this);
	}

	@Override
	public List<TopicComment> parseArray(String json) {
		return JSON.parseArray(json, TopicComment.class);
	}

	@Override
	public void setList(final List<TopicComment> list) {
		// Each time a list arrives, refreshAdapter puts the count in the top bar and sorts the
		// list before passing it on. For example, 3 comments give "3 条评论".
		setList(new AdapterCallBack<TopicCommentAdapter>() {
			@Override
			public TopicCommentAdapter createAdapter() {
				return new TopicCommentAdapter(context);
			}

			@Override
			public void refreshAdapter() {
				if (list != null){
					mTvTopbarTitle.setText(list.size() + " 条评论");
				}
				if (list != null) {
					// The list is sorted in place, so the adapter receives it in the order
					// AppUtil.sortDataList gives.
					AppUtil.sortDataList(list);
				}
				((TopicCommentAdapter)adapter).refresh(list);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_submit_btn:
				submit();
				break;
		}
	}

	/**
	 * Text must be non-empty and at most 150 characters: 150 passes, 151 gets a toast. When no
	 * user is logged in, nothing is sent.
	 */
	private void submit() {
		String commentText = mEtCommentContent.getText().toString();
		if (TextUtils.isEmpty(commentText)) {
			showLongToast("您还没有输入评论内容");
			return;
		}
		if (commentText.length() > 150) {
			showLongToast("问题内容请少于 150 字");
			return;
		}
		if (WenoteApplication.getInstance().isLoggedIn()) {
			// Sends the user's token, the topic, the reply target (0 for none), the text and
			// CODE_POST_QUESTION as the request code.
			HttpRequest.postTopicCommentByToken(WenoteApplication.getInstance().getCurrentUserToken(), mTopicId, mSelectCommentId,
					commentText, CODE_POST_QUESTION, new OnHttpResponseListener() {
						@Override
						public void onHttpResponse(int requestCode, String resultJson, Exception e) {
							LogUtil.d("requestCode " + requestCode
									+ ", resultJson=" + resultJson);
							// A null reply leaves the typed text and the reply target in place, so
							// the user can try again.
							if (resultJson == null) {
								return;
							}
							// After a successful post, the list is reloaded, the input and hint
							// are reset, the reply target is cleared and the keyboard is hidden.
							getListAsync(0);
							mEtCommentContent.setText(null);
							mEtCommentContent.setHint("有什么想说的，快写下来吧");
							mSelectCommentId = 0;
							hideInput();
							TopicComment newPublishTopic = null;
							// The reply is wrapped in brackets so a single JSON object can be
							// parsed as a one-element array.
							List<TopicComment> temp = JSON.parseArray("[" + resultJson + "]", TopicComment.class);
							if (temp != null && !temp.isEmpty() && temp.get(0) != null) {
								newPublishTopic = temp.get(0);
							}
						}
					});
		}
	}
	private void hideInput() {
		InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm != null && mEtCommentContent != null){
			imm.hideSoftInputFromWindow(mEtCommentContent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public Class<TopicComment> getCacheClass() {
		return TopicComment.class;
	}

	@Override
	public String getCacheGroup() {
		// The range comes from the intent and defaults to RANGE_ALL. Each topic and range keeps
		// its own cache.
		return "topic=" + mTopicId + "&range=" + mRange;
	}

	@Override
	public String getCacheId(TopicComment item) {
		// A null item gets a null id; otherwise the numeric id becomes text, e.g. 42 becomes "42".
		return item == null ? null : "" + item.getId();
	}

	@Override
	public int getCacheCount() {
		return 10;
	}
}
