/*
 * Shows one note as a swipeable page viewer with like, favorite, share, comment and purchase
 * actions. onCreate reads the note id and options from the Intent; initData then looks for the
 * note in the cache, then inside a cached notebook, then over HTTP, and hands it to setView.
 * setView fills the views, trims the pages of an unbought paid note and starts the topic request.
 * Topic, favorite and comment-topic replies return through the shared onHttpResponse, keyed by
 * request code, while like and share use their own listeners. Fields such as mNote, mIsLike,
 * mIsFav and mCommentsTopic hold the state that clicks and replies read and update, and every
 * click handled in onClick is ignored until setView has set mNote.
 */
package com.quavivex.wenote.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elranex.library.interfaces.CacheCallBack;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.manager.CacheManager;
import com.elranex.library.ui.AlertDialog;
import com.elranex.library.util.JSON;
import com.elranex.library.util.Log;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.base.BaseHttpActivity;
import com.quavivex.wenote.adapter.ConsultantQuickAdapter;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.manager.CacheHelper;
import com.quavivex.wenote.model.Consultant;
import com.quavivex.wenote.model.HttpFile;
import com.quavivex.wenote.model.Note;
import com.quavivex.wenote.model.NoteFavorites;
import com.quavivex.wenote.model.NoteLike;
import com.quavivex.wenote.model.NoteShare;
import com.quavivex.wenote.model.Notebook;
import com.quavivex.wenote.model.Profile;
import com.quavivex.wenote.model.Topic;
import com.quavivex.wenote.util.AppUtil;
import com.quavivex.wenote.util.HttpRequest;
import com.quavivex.wenote.util.LogUtil;
import com.quavivex.wenote.util.PhotoLoadProgressUI;
import com.quavivex.wenote.util.PhotoLoader;
import com.quavivex.wenote.util.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import indi.liyi.viewer.ImageViewer;
import indi.liyi.viewer.ViewData;
import indi.liyi.viewer.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 笔记阅读页：浏览笔记页面，点赞、收藏、分享、评论及购买。
 */
public class NoteActivity extends BaseHttpActivity<Consultant>
		implements View.OnClickListener, OnHttpResponseListener, CacheCallBack<Consultant>, AlertDialog.OnDialogButtonClickListener {
	/**
	 * Request code for opening the note editor from the edit button; onActivityResult matches on
	 * it to forward the editor's result.
	 */
	public static final int REQUEST_TO_EDIT_NOTE = 35;

	/**
	 * Intent key for the range; its value becomes part of the cache group string, so notes opened
	 * under different ranges are cached in separate groups.
	 */
	public static final String INTENT_RANGE = "INTENT_RANGE";
	public static final String RESULT_ITEM_ID = "result_item_id";

	/**
	 * Values expected under INTENT_RANGE; when the extra is absent, mRange keeps its default of 0,
	 * which equals RANGE_ALL.
	 */
	public static final int RANGE_ALL = 0;
	public static final int RANGE_RECOMMEND = 1;

	/**
	 * Ids and options read from the Intent in onCreate. A note id of 0 or below makes onCreate
	 * finish with an error before any view is set up.
	 */
	private int mRange = 0;
	private long mNoteId = 0l;
	private long mNotebookId = 0l;
	private boolean mIsOpen = false;
	/**
	 * Page the viewer opens on. It is also checked against -2 in two places, and in that case the
	 * comments screen opens as soon as the comment topic is known.
	 */
	private int mStartPageIndex = 0;
	/**
	 * Set only by updateFav; when true, finish() returns the note id to the caller.
	 */
	private boolean mIsNeedUpdate = false;

	/**
	 * First page image, filled by the Glide request in setView and used as the share thumbnail. It
	 * stays null until that load finishes, so an early share falls back to the app logo.
	 */
	private Bitmap mThumbnailBitmap = null;
	/**
	 * True when the logged-in user's profile id matches the note author's id. It unlocks the edit
	 * button, the full page list, and skipping the pay prompt.
	 */
	private boolean isMyNote = false;


	private Note mNote;
	private CircleImageView mCivAuthorAvatar;
	private ImageViewer imageViewer;
	private ConsultantQuickAdapter mAdapter;
	private CacheHelper<Note> mNoteCacheHelper;
	/**
	 * Topic titled "note_comments" for this note, found among the note's topics or created by
	 * postDefaultTopics; the comments button does nothing while it is null or has an id of 0 or
	 * below.
	 */
	private Topic mCommentsTopic;
	private TextView mTvStoreName,mTvStorePhone,mTvStoreAddress,mTvNoteTitle,mTvLikeCount,mTvFavoriteCount,mTvShareCount;
	private TextView mTvConsultantLabel, mTvEdit, mTvStoreBusinessHours;
	private LinearLayout mLlTopic, mLlRightIcons, mLlComments;
	private ImageView mIvIconLike;
	private ImageView mIvFavoriteIcon;
	private RelativeLayout mRlTopBar;
	/**
	 * Created in onCreate and used only to schedule and cancel mDelayHideUi.
	 */
	private Handler mHandler;
	/*一段时间没有操作时隐藏图标和顶栏*/
	private Runnable mDelayHideUi = new Runnable() {
		@Override
		public void run() {
			if (mLlRightIcons.getVisibility() == View.VISIBLE) {
				// Guards against a null context before loading the fade animation.
				if (context != null) {
					mLlRightIcons.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
					mLlRightIcons.setVisibility(View.GONE);
					mRlTopBar.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
					mRlTopBar.setVisibility(View.GONE);
				}
			}
		}
	};
	private static final String[] GENDER_TEXT = {"男","女"};

	private final int REQUEST_CODE_PAY = 0;

	/**
	 * All four overloads store the note id under "INTENT_ID" and differ only in the extra they
	 * add; onCreate reads each extra with a default, so an absent one leaves the field as it was.
	 */
	public static Intent createIntent(Context context, long id) {
		return new Intent(context, NoteActivity.class).putExtra("INTENT_ID", id);
	}


	public static Intent createIntent(Context context, long id, int index) {
		return new Intent(context, NoteActivity.class).putExtra("INTENT_ID", id).putExtra("INTENT_INDEX", index);
	}

	public static Intent createIntent(Context context, long noteId, long bookId) {
		return new Intent(context, NoteActivity.class).putExtra("INTENT_ID", noteId).putExtra("INTENT_NOTEBOOK_ID", bookId);
	}
	public static Intent createIntent(Context context, long id, boolean isOpen) {
		return new Intent(context, NoteActivity.class).putExtra("INTENT_ID", id).putExtra("INTENT_IS_OPEN", isOpen);
	}

	private Toast mToast;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ButterKnife.bind runs right after the layout is set so that bound views resolve; the
		// views used here are still looked up by hand in initView.
		setContentView(R.layout.note_activity);
		ButterKnife.bind(this);
		intent =  getIntent();
		mHandler = new Handler();
		mRange = intent.getIntExtra(INTENT_RANGE, mRange);
		mIsOpen = intent.getBooleanExtra("INTENT_IS_OPEN", false);
		mNoteId = intent.getLongExtra("INTENT_ID", mNoteId);
		mNotebookId = intent.getLongExtra("INTENT_NOTEBOOK_ID", mNotebookId);
		mStartPageIndex = intent.getIntExtra("INTENT_INDEX", 0);
		// The id check happens before initView, so an invalid id never reaches initData or the
		// network.
		if (mNoteId <= 0) {
			finishWithError("用户不存在！");
			return;
		}
		// initView must run before initData, because setView, reached through initData, writes
		// into the views that initView looks up.
		initView();
		initData();
		initEvent();
	}

	/**
	 * Sets up a pull-to-refresh consultant list. A refresh calls getListAsync(0), which does
	 * nothing here, and closes the spinner after a fixed 1000 ms instead of waiting for data.
	 * Load-more immediately reports that there is no more data.
	 */
	public void initView2() {
		RecyclerView recyclerView = findViewById(R.id.recyclerView);
		RefreshLayout refreshLayout = findViewById(R.id.refreshLayout);

		mAdapter = new ConsultantQuickAdapter(context);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(mAdapter);
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				getListAsync(0);
				refreshlayout.getLayout().postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshlayout.finishRefresh();
					}
				}, 1000);
			}
		});
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshLayout) {
				refreshLayout.finishLoadMoreWithNoMoreData();
			}
		});
	}

	private void toast(String str){
		Toast.makeText(context, str, Toast.LENGTH_LONG).show();
	}

	@Override
	public void initView() {
		imageViewer = findViewById(R.id.imageViewer);
		mTvEdit = findViewById(R.id.tv_edit);
		mTvEdit.setOnClickListener(this);
		mTvNoteTitle = findViewById(R.id.tv_note_title);
		mTvNoteTitle.setOnClickListener(this);
		mCivAuthorAvatar = findViewById(R.id.civ_author_avatar);
		mCivAuthorAvatar.setOnClickListener(this);
		mTvNoteTitle.setOnClickListener(this);
		mIvIconLike = findViewById(R.id.iv_icon_like);
		mIvIconLike.setOnClickListener(this);
		mTvLikeCount = findViewById(R.id.tv_like_count);
		mTvLikeCount.setOnClickListener(this);
		mLlTopic = findViewById(R.id.ll_topic);
		mLlTopic.setOnClickListener(this);
		mLlComments = findViewById(R.id.ll_comments);
		mLlComments.setOnClickListener(this);
		findViewById(R.id.ll_notebook).setOnClickListener(this);
		findViewById(R.id.ll_share).setOnClickListener(this);
		mLlRightIcons = findViewById(R.id.ll_right_icons);
		mRlTopBar = findViewById(R.id.rl_top_bar);


		mIvFavoriteIcon = findViewById(R.id.iv_fav_icon);
		mIvFavoriteIcon.setOnClickListener(this);
		mTvFavoriteCount = findViewById(R.id.tv_favorite_count);

		mTvShareCount = findViewById(R.id.tv_share_count);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void initEvent() {
	}

	@Override
	public void initData() {
		// Runs on a worker thread because the cache lookups may block; setView moves its own view
		// work to the UI thread.
		runThread("initData", new Runnable() {
			@Override
			public void run() {
				Note note = CacheManager.getInstance().get(Note.class, mNoteId + "");
				// The labeled block lets the break jump out of both the loop and the if once a
				// match is found, leaving the matched note in note.
				findNote:
				if (note == null) {
					Notebook book = CacheManager.getInstance().get(Notebook.class, mNotebookId + "");
					if (book != null && book.getNotes() != null) {
						for (Note item : book.getNotes()) {
							if (item != null && item.getId() == mNoteId) {
								// Notes stored inside a notebook get the notebook's author
								// profile, so setView can show the avatar and work out ownership.
								item.set_userProfile(book.get_userProfile());
								note = item;
								break findNote;
							}
						}
					}
				}
				if (note != null) {
					setView(note);
				} else {
					// Network fallback when neither cache has the note. The reply is one JSON
					// object, so it is wrapped in brackets to parse it as a one-element list; a
					// null reply is ignored and the screen stays empty.
					HttpRequest.getNoteByIdByToken(WenoteApplication.getInstance().getCurrentUserToken(), mNoteId, 123, new OnHttpResponseListener() {
						@Override
						public void onHttpResponse(int requestCode, String resultJson, Exception e) {
							LogUtil.d("resultJson=" + resultJson);
							if (resultJson == null) {
								return;
							}
							List<Note> notes = JSON.parseArray("[" + resultJson + "]", Note.class);
							if (notes != null && !notes.isEmpty() && notes.get(0) != null) {
								LogUtil.d("getStatus="+notes.get(0).getStatus());
								Note note = notes.get(0);
								setView(note);
							}
						}
					});
				}
			}
		});

		// Cache for notes, in the same "range=" group format as the consultant cache and limited
		// to 10 entries. updateFav and the topic reply write the current note into it.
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
			public String getCacheId(Note note) {
				return note == null ? null : note.getId() + "";
			}

			@Override
			public int getCacheCount() {
				return 10;
			}

		});
	}

	@Override
	public int getCacheCount() {
		return 10;
	}

	@Override
	public void getListAsync(int page) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mNoteCacheHelper != null) {
			mNoteCacheHelper.onDestroy();
		}
	}

	@Override
	public void finish() {
		if (mIsOpen) {
			setResult(RESULT_OK, new Intent().putExtra("RESULT_STATUS", "openapp"));
		}
		if (mIsNeedUpdate) {
			setResult(RESULT_OK, new Intent().putExtra(RESULT_ITEM_ID, mNote.getId()));
		}
		super.finish();
	}

	@Override
	public void onClick(View v) {
		// Any tap restarts the 3 second hide timer, even one that is ignored because the note is
		// not loaded yet.
		resetDelayHideUi();
		if (mNote == null) {
			return;
		}
		switch (v.getId()) {
			case R.id.civ_author_avatar:
				Profile p = mNote.get_userProfile();
				if (p != null){
					// The profile uid is converted with Long.valueOf, so a non-numeric uid would
					// throw NumberFormatException.
					toActivity(UserProfileActivity.createIntent(context, Long.valueOf(p.getUid())));
				}
				break;
			case R.id.ll_topic:
				List<Topic> topics = mNote.get_topics();
				if (topics != null && topics.size() > 0) {
					toActivity(TopicsListActivity.createIntent(context, mNote.getId()));
				} else {
					showShortToast("该笔记没有话题");
				}
				break;
			case R.id.ll_comments:
				// Needs login first. It only opens the comments if postDefaultTopics or the
				// CODE_POST_TOPIC reply has already found the comment topic with a positive id.
				Utils.doIfLogin(this, () -> {
					if(mCommentsTopic != null && mCommentsTopic.getId() > 0){
						toActivity(NoteCommentsActivity.createIntent(context, mCommentsTopic.getId()), false);
					}
				});
				break;
			case R.id.ll_notebook:
				toActivity(NotebookActivity.createIntent(context, Long.valueOf(mNote.getBook_id()), isMyNote));
				break;
			case R.id.ll_share:
				shareByWx();
				break;
			case R.id.tv_edit:
				// Opened for a result under REQUEST_TO_EDIT_NOTE; onActivityResult then passes the
				// edited ids back to this screen's caller and closes it.
				toActivity(NoteEditActivity.createIntent(context, mNote.getId(), Long.valueOf(mNote.getBook_id())), REQUEST_TO_EDIT_NOTE, true);
				break;
			case R.id.iv_icon_like:
				Utils.doIfLogin(this, () -> addLike());
				break;
			case R.id.iv_fav_icon:
				Utils.doIfLogin(this, () -> addFav());
				break;
			default:
				break;
		}
	}

	/**
	 * 微信分享
	 */
	private void shareByWx() {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "https://api.notes.example/launch.html?note_id=" + mNoteId;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = mNote.getTitle();
		msg.description = "我在学霸笔记发现了一个不错的笔记，赶快来看看吧。";

		Bitmap thumb = null;
		// Uses the first page scaled to 150x150 when Glide has delivered it; otherwise falls back
		// to the bundled small logo.
		if (mThumbnailBitmap != null) {
			thumb = Bitmap.createScaledBitmap(mThumbnailBitmap, 150, 150, true);
			msg.thumbData = AppUtil.bmpToByteArray(thumb, true);
		} else {
			thumb = BitmapFactory.decodeResource(getResources(), R.drawable.app_logo_small);
			msg.thumbData = AppUtil.bmpToByteArray(thumb, true);

		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = AppUtil.buildTransaction("webpage");
		req.message = msg;
		req.scene = 0; /*WXSceneSession*/
		WenoteApplication.getInstance().getWxApi().sendReq(req);

		// The share count is posted right after sendReq returns, whether or not the user actually
		// finishes sharing in the other app.
		postShared(mNote);
	}

	/**
	 * Reports a share and shows the returned share count. The reply is a single object wrapped in
	 * brackets for parsing; a null reply leaves the count as it was.
	 */
	private void postShared(Note note) {
		HttpRequest.postNoteShareByToken(WenoteApplication.getInstance().getCurrentUserToken(), note.getId(), 103, new OnHttpResponseListener() {
			@Override
			public void onHttpResponse(int requestCode, String resultJson, Exception error) {
				LogUtil.d("requestCode " + requestCode + ", resultJson=" + resultJson);
				if (resultJson == null) {
					return;
				}
				List<NoteShare> notes = JSON.parseArray("[" + resultJson + "]", NoteShare.class);
				if (notes != null && !notes.isEmpty() && notes.get(0) != null) {
					NoteShare item = notes.get(0);
					mTvShareCount.setText(Utils.formatCount(item.get_shared_count(), true));
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled editor returns early, so the note screen stays open.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
			case REQUEST_TO_EDIT_NOTE:
				if (data != null) {
					long notebookId = data.getLongExtra("result_notebook_id", 0);
					long noteId = data.getLongExtra(RESULT_ITEM_ID, 0);
					// Forwards the editor's note and notebook ids to this screen's caller and
					// closes it. If mIsNeedUpdate is already true, finish() then replaces this
					// result with one carrying only mNote's id.
					setResult(RESULT_OK, new Intent().putExtra(RESULT_ITEM_ID, noteId).putExtra("result_notebook_id", notebookId));
					finish();
				}
				break;
			default:
				break;
		}
	}


	/**
	 * Stores the note, starts the topic request, then fills every view on the UI thread. A null
	 * note only logs a warning and returns, leaving mNote unchanged.
	 */
	private void setView(final Note note) {
		if (note == null) {
			Log.w(TAG, "setView  mNote == null >> mNote = new User();");
			return;
		}
		mNote = note;
		//获取笔记的所有话题
		HttpRequest.getTopicsOfNote(note.getId(), CODE_GET_TOPIC, this);

		runUiThread(new Runnable() {
			@Override
			public void run() {
				mTvNoteTitle.setText(note.getTitle());
				Notebook notebook = note.getNotebook();
				if (notebook == null) {
					notebook = CacheManager.getInstance().get(Notebook.class, note.getBook_id() + "");
				}
				// The edit button starts hidden and is only made visible below for the author's
				// own note when its progress is 1.
				mTvEdit.setVisibility(View.INVISIBLE);

				Profile author = note.get_userProfile();
				if (author != null) {
					if (WenoteApplication.getInstance().isLoggedIn()) {
						Profile profile = WenoteApplication.getInstance().getProfile();
						// Ownership is decided by comparing profile ids; when not logged in, the
						// else branch clears isMyNote.
						if (profile != null && author.getId() == profile.getId()) {
							isMyNote = true;
						}
						if (isMyNote) {
							if (note.getProgress() == 1) {
								mTvEdit.setVisibility(View.VISIBLE);
							}
						}
					} else {
						mTvEdit.setVisibility(View.INVISIBLE);
						isMyNote = false;
					}
					AppUtil.setProfileAvatar(author, context, mCivAuthorAvatar);
				}


				// Copies the like and favorite state into fields so later taps on addLike and
				// addFav know whether to add or remove.
				mLikeCount = note.get_like_count();
				mIsLike = note.is_liked();
				if (mIsLike) {
					mIvIconLike.setImageResource(R.drawable.icon_read_xh1);
				} else {
					mIvIconLike.setImageResource(R.drawable.icon_read_xh);
				}
				mTvLikeCount.setText(Utils.formatCount(note.get_like_count(), true));

				mIsFav = note.is_favorited();
				if (mIsFav) {
					mIvFavoriteIcon.setImageResource(R.drawable.icon_read_sc);
				} else {
					mIvFavoriteIcon.setImageResource(R.drawable.icon_read_sc1);
				}
				mTvFavoriteCount.setText(Utils.formatCount(note.get_favorite_count(), true));

				mTvShareCount.setText(Utils.formatCount(note.get_shared_count(), true));

				List<Topic> comments = note.get_topics();

				// The page list is copied before trimming, so the removals below do not change the
				// note's own page list.
				List<HttpFile> files = new ArrayList<>(note.getPages());
				List<HttpFile> pages = new ArrayList<>();
				if (pages.size() > 0) {
					files = pages;
				}

				/*付费笔记：非作者且未购买时只保留预览页*/
				boolean isPurchased = note.is_purchased();
				/*预览*/
				int preView = note.getPreview_pages();
				// A preview count of 0 means no trimming. Otherwise, for a priced note the user
				// neither owns nor bought, only the first preView pages stay: with 10 pages and
				// preview 3, the loop removes indices 9 down to 3 and keeps pages 0, 1 and 2.
				if(preView != 0 && !isMyNote && !isPurchased && note.getPrice() != 0) {
					for (int i = files.size() - 1; i >= preView; i--) {
						files.remove(i);
					}
				}
				List<String> pagesUrls = new ArrayList<>();
				for (HttpFile item : files) {
					pagesUrls.add(item.getUrl());
				}

				/*拼装ViewData对象*/
				List<ViewData> vdList = new ArrayList<>();
				for (String str : pagesUrls) {
					vdList.add(new ViewData(str));
				}

				// The viewer opens on mStartPageIndex with its animations, dragging and index
				// overlay turned off.
				imageViewer.overlayStatusBar(false)
						.viewData(vdList)
						.imageLoader(new PhotoLoader()).loadProgressUI(new PhotoLoadProgressUI())
						.playEnterAnim(false)
						.playExitAnim(false)
						.showIndex(false)
						.draggable(false)
						.watch(mStartPageIndex);
				// Tapping a page toggles the bars through hideIcons; returning true marks the
				// click as handled.
				imageViewer.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public boolean onItemClick(int pos, ImageView imageView) {
						LogUtil.d("onItemClick, " + pos);
						hideIcons();
						return true;
					}
				});

				imageViewer.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					// Starts at the opening page so the edge check below knows the position before
					// any page is selected.
					private int curPosition = mStartPageIndex;
					private boolean isScrolled;
					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageSelected(int position) {
						curPosition = position;

					}

					@Override
					public void onPageScrollStateChanged(int state) {
						switch (state) {
							// 静止状态
							case 0:
								// isScrolled becomes false on a drag and true on settling, so
								// reaching idle while it is still false means the user dragged but
								// the page did not move, which happens at an edge. Example: on the
								// last page, drag (1, false) then idle (0) gives the last-page
								// toast. A one-page note is at position 0 with size 1, so it also
								// gets the last-page toast.
								if (!isScrolled) {
									if (curPosition == 0 && vdList.size() > 1) {
										showCancelableToast("这是第一页");
									} else {
										showCancelableToast("这是最后一页");
										// On the last allowed page of a priced note that the user
										// has not bought and does not own, it asks to buy.
										// isLoggedIn() runs last and opens the login screen when
										// the user is not logged in.
										if(!isPurchased && !isMyNote && note.getPrice() != 0 && isLoggedIn()){
											startPayAlert();
										}
									}
								}
								isScrolled = true;
								break;

							//拖动状态
							case 1:
								isScrolled = false;
								break;
							// 滑动惯性状态
							case 2:
								isScrolled = true;
								break;
						}
					}

				});

				// Loads the first visible page as a bitmap in the background to use later as the
				// share thumbnail.
				if (files.size() > 0) {
					Glide.with(context)
							.asBitmap()
							.load(files.get(0).getUrl())
							.into(new SimpleTarget<Bitmap>() {
								@Override
								public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
									mThumbnailBitmap = resource;
								}
							});
				}

				// Starts the 3 second hide timer once the note is on screen.
				resetDelayHideUi();
			}
		});
	}

	/**
	 * Cancels the previous toast so that repeated edge swipes replace the message instead of
	 * queueing several.
	 */
	private void showCancelableToast(String str){
		if(mToast != null){
			mToast.cancel();
		}
		mToast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
		mToast.show();
	}

	/**
	 * Toggles both bars with a fade and restarts the hide timer, so bars shown by a tap hide again
	 * 3 seconds later.
	 */
	private void hideIcons() {
		if (mLlRightIcons.getVisibility() == View.VISIBLE){
			mLlRightIcons.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
			mLlRightIcons.setVisibility(View.GONE);
			mRlTopBar.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
			mRlTopBar.setVisibility(View.GONE);
		} else {
			mLlRightIcons.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
			mLlRightIcons.setVisibility(View.VISIBLE);
			mRlTopBar.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
			mRlTopBar.setVisibility(View.VISIBLE);
		}
		resetDelayHideUi();
	}

	private void resetDelayHideUi() {
		// Removing the pending callback first makes the timer restart rather than fire more than
		// once.
		mHandler.removeCallbacks(mDelayHideUi);
		mHandler.postDelayed(mDelayHideUi, 3000);
	}


	/**
	 * Request codes that onHttpResponse uses to tell replies apart. The like and share requests
	 * use their own listeners and other codes.
	 */
	public static final int CODE_DATA_LIST = 1001;
	public static final int CODE_GET_TOPIC = 1002;
	public static final int CODE_GET_NOTE = 1003;
	private static final int CODE_POST_TOPIC = 1026;
	public static final int CODE_POST_FAVORITES = 2003;
	public static final int CODE_DELETE_FAVORITES = 2004;
	/**
	 * Checks login and, as a side effect, opens the login screen when the user is not logged in.
	 */
	private boolean isLoggedIn() {
		if(!WenoteApplication.getInstance().isLoggedIn()){
			toActivity(LoginActivity.createIntent(context));
			return false;
		}
		return true;
	}

	private final int REQUEST_CODE_DELETE_FOLLOW = 0;
	private final int REQUEST_CODE_DELETE_FAVORITES = 1;

	/**
	 * Request code 0 routes the confirmation to the purchase branch of onDialogButtonClick.
	 */
	private void startPayAlert(){
		AlertDialog dialog = new AlertDialog(context, "购买笔记", "当前阅读的笔记尚未购买，你需要购买吗？",  true, 0, this);

		dialog.show();
	}
	@Override
	public void onDialogButtonClick(int requestCode, boolean isPositiveAction) {
		if (! isPositiveAction) {
			return;
		}
		switch (requestCode) {
			case 0: {
				if (WenoteApplication.getInstance().isLoggedIn()) {
					toActivity(WenotePayActivity.createIntent(this, mNote.getId()));
				} else {
					toActivity(LoginActivity.createIntent(this));
				}
			}
			break;
			case 1: {
				deleteFav(mNote);
			}
			break;
		}
	}
	private void addLike(){
		// Chooses remove or add from mIsLike, which setView and the like replies keep up to date.
		if(mIsLike){
			deleteLike(mNote);
		} else {
			postLike(mNote);
		}
	}

	/**
	 * Icon and flag switch as soon as a non-null reply arrives, even if it cannot be parsed; the
	 * count changes only when the wrapped reply parses to a non-null item.
	 */
	private void postLike(Note note) {
		HttpRequest.postNoteLikesByToken(WenoteApplication.getInstance().getCurrentUserToken(), note.getId(), 102, new OnHttpResponseListener() {
			@Override
			public void onHttpResponse(int requestCode, String resultJson, Exception error) {
				LogUtil.d("requestCode " + requestCode + ", resultJson=" + resultJson);
				if (resultJson == null) {
					return;
				}
				mIvIconLike.setImageResource(R.drawable.icon_read_xh1);
				mIsLike = true;
				List<NoteLike> notes = JSON.parseArray("[" + resultJson + "]", NoteLike.class);
				if (notes != null && !notes.isEmpty() && notes.get(0) != null) {
					NoteLike item = notes.get(0);
					mTvLikeCount.setText(Utils.formatCount(item.get_like_count(), true));
					mLikeCount = item.get_like_count();
				}
			}
		});
	}

	/**
	 * Mirrors postLike: any non-null reply clears the liked state, and the count is taken from the
	 * parsed reply.
	 */
	private void deleteLike(Note note) {
		HttpRequest.deleteNoteLikesByToken(WenoteApplication.getInstance().getCurrentUserToken(), note.getId(), 102, new OnHttpResponseListener() {
			@Override
			public void onHttpResponse(int requestCode, String resultJson, Exception error) {
				LogUtil.d("requestCode " + requestCode + ", resultJson=" + resultJson);
				if (resultJson == null) {
					return;
				}
				mIvIconLike.setImageResource(R.drawable.icon_read_xh);
				mIsLike = false;
				List<NoteLike> notes = JSON.parseArray("[" + resultJson + "]", NoteLike.class);
				if (notes != null && !notes.isEmpty() && notes.get(0) != null) {
					NoteLike item = notes.get(0);
					mTvLikeCount.setText(Utils.formatCount(item.get_like_count(), true));
					mLikeCount = item.get_like_count();
				}
			}
		});
	}


	@Override
	public Class<Consultant> getCacheClass() {
		return Consultant.class;
	}

	@Override
	public String getCacheGroup() {
		return "range=" + mRange ;
	}

	@Override
	public String getCacheId(Consultant consultant) {
		return consultant == null ? null : consultant.getId() + "";
	}
	public List<Consultant> parseArray(String json) {
		return JSON.parseArray(json, Consultant.class);
	}

	int mLikeCount = 0;
	private boolean mIsLike = false;
	private boolean mIsFav = false;
	@Override
	public void onHttpResponse(int requestCode, final String resultJson, Exception e) {
		if (resultJson == null) {
			return;
		}
		if (requestCode == CODE_GET_TOPIC) {
			// Topic replies are a JSON array, unlike the other replies, which are single objects
			// wrapped in brackets.
			List<Topic> list = JSON.parseArray(resultJson, Topic.class);
			if(list != null && list.size() > 0){
				mNote.set_topics(list);
				mNoteCacheHelper.save(mNote);
			}
			if (mNote != null){
				// Runs even when the topic list is empty, so postDefaultTopics can create the
				// comment topic.
				postDefaultTopics(mNote.getId(), list);
			}

		} else if (requestCode == CODE_GET_NOTE) {
			// The note reply is only parsed and its page count logged; nothing on screen changes.
			runThread(TAG + ": onHttpResponse", new Runnable() {
				@Override
				public void run() {
					List<Note> notes = JSON.parseArray(resultJson, Note.class);
					if (notes != null && !notes.isEmpty() && notes.get(0) != null) {
						LogUtil.i(" page size=" +notes.get(0).getPages().size());
					}
				}
			});
		} else if (requestCode == CODE_POST_TOPIC) {
			runThread(TAG + ": onHttpResponse", new Runnable() {
				@Override
				public void run() {
					List<Topic> topics = JSON.parseArray("[" + resultJson + "]", Topic.class);
					if(topics != null && !topics.isEmpty() && topics.get(0) != null){
						mCommentsTopic = topics.get(0);
						// When opened with start index -2, the comments screen opens as soon as
						// the newly created comment topic has a positive id.
						if(mStartPageIndex == -2 && mCommentsTopic != null && mCommentsTopic.getId() > 0){
							toActivity(NoteCommentsActivity.createIntent(context, mCommentsTopic.getId()), false);
						}
					}
				}
			});

		}else if (requestCode == CODE_POST_FAVORITES) {
			List<NoteFavorites> notes = JSON.parseArray("[" + resultJson + "]", NoteFavorites.class);
			if (notes != null && !notes.isEmpty() && notes.get(0) != null) {
				NoteFavorites item = notes.get(0);
				updateFav(item, true);
			}
		} else if (requestCode == CODE_DELETE_FAVORITES) {
			List<NoteFavorites> notes = JSON.parseArray("[" + resultJson + "]", NoteFavorites.class);
			if (notes != null && !notes.isEmpty() && notes.get(0) != null) {
				NoteFavorites item = notes.get(0);
				updateFav(item, false);
			}
		}
	}

	/**
	 * Updates the note model, re-caches it as a one-item list, and sets mIsNeedUpdate so finish()
	 * returns the note id. The icon is swapped on the UI thread.
	 */
	public void updateFav(NoteFavorites item, boolean isFav) {
		mNote.set_favorited(isFav);
		mNote.set_favorite_count(item.get_favorite_count());
		mTvFavoriteCount.setText(Utils.formatCount(item.get_favorite_count(),true));
		List<Note> list = new ArrayList<>();
		list.add(mNote);
		mNoteCacheHelper.onLoadSucceed(0, list);
		mIsNeedUpdate = true;
		mIsFav = isFav;
		runUiThread(new Runnable() {
			@Override
			public void run() {
				if (isFav) {
					mIvFavoriteIcon.setImageResource(R.drawable.icon_read_sc);
				} else {
					mIvFavoriteIcon.setImageResource(R.drawable.icon_read_sc1);
				}
			}
		});
	}

	public void onResponse(int requestCode, List<Consultant> data, Exception error) {
		// Only an empty or null result that comes with an error counts as failure; an empty result
		// without an error goes to onLoadSucceed.
		if (data == null || data.isEmpty()) {
			if (error != null) {
				onLoadFailed(requestCode, error);
				return;
			}
		}
		onLoadSucceed(requestCode, data);
	}

	@Override
	public void setList(List<Consultant> list) {

		// Once a note is loaded, only consultants whose store group id is an empty string are
		// shown; the label is hidden when none match. Before that, the whole list is shown.
		if (mNote != null) {
			List<Consultant> m = new ArrayList<>();
			for (Consultant item : list) {
				if (item.getStore_gid().equals("")) {
					m.add(item);
				}
			}
			if (m.size() > 0) {
				mAdapter.replaceData(m);
			} else {
				mTvConsultantLabel.setVisibility(View.GONE);
				mAdapter.replaceData(m);
			}

		} else {
			mAdapter.replaceData(list);
		}
	}

	/**
	 * Makes sure the note has a comment topic titled "note_comments": it uses the existing one, or
	 * asks the server to create it and gets the answer under CODE_POST_TOPIC.
	 */
	private void postDefaultTopics(final long noteId, final List<Topic> list) {
		if (list == null || list.size() <= 0) {
			LogUtil.d("topic list is null, post note_comments");
			HttpRequest.postTopicByToken(WenoteApplication.getInstance().getCurrentUserToken(), "note_comments", "", noteId, CODE_POST_TOPIC, this);
			return;
		}
		for(Topic topic : list){
			if(topic != null && topic.getTitle().equals("note_comments")){
				mCommentsTopic = topic;
				// The matched topic is taken out of the list, so the list keeps only the note's
				// other topics. The break right after the removal keeps the loop from going on
				// over the changed list.
				list.remove(topic);
				break;
			}
		}

		if(mCommentsTopic == null){
			HttpRequest.postTopicByToken(WenoteApplication.getInstance().getCurrentUserToken(), "note_comments", "", noteId, CODE_POST_TOPIC, this);
		} else {
			// When the topic already exists, the start index -2 case opens the comments right away
			// instead of waiting for a create reply.
			if(mStartPageIndex == -2 && mCommentsTopic != null && mCommentsTopic.getId() > 0){
				toActivity(NoteCommentsActivity.createIntent(context, mCommentsTopic.getId()), false);
			}
		}
	}


	private void addFav(){
		// Removing a favorite asks for confirmation first, through dialog code 1, while adding one
		// posts at once.
		if(mIsFav){
			startDeleteFavAlert(mNote);
		} else {
			postFav(mNote);
		}
	}
	private void startDeleteFavAlert(Note note) {
		// A null title gives a dialog with only the message. Request code 1 routes confirmation to
		// deleteFav.
		AlertDialog dialog = new AlertDialog(this, null, "不再收藏 " + note.getTitle(), true, 1, this);
		dialog.show();

	}

	private void postFav(Note note) {
		// The reply comes back in onHttpResponse under CODE_POST_FAVORITES and then goes to
		// updateFav.
		HttpRequest.postNoteFavoritesByToken(WenoteApplication.getInstance().getCurrentUserToken(), note.getId(), CODE_POST_FAVORITES, this);
	}

	private void deleteFav(Note note) {
		HttpRequest.deleteNoteFavoritesByToken(WenoteApplication.getInstance().getCurrentUserToken(), note.getId(), CODE_DELETE_FAVORITES, this);
	}


}
