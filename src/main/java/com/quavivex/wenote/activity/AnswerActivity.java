/*
 * Shows one answer with its question title, content, author, like count and state, update time,
 * linked note and images. The answer id comes from the intent, and an id that is not positive ends
 * the screen with an error. initData looks for a cached Answer on a worker thread; if none is
 * found it requests the answer with code 1027, and onHttpResponse passes the first parsed Answer
 * to setView, which fills the views on the UI thread. The like and follow controls send requests
 * with the user's token and update the icon, count and follow button from the replies. The mIsLike
 * and isFollowed flags decide which request the next tap sends, and unfollowing first asks for
 * confirmation.
 */
package com.quavivex.wenote.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.elranex.library.base.BaseActivity;
import com.elranex.library.interfaces.OnBottomDragListener;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.manager.CacheManager;
import com.elranex.library.ui.AlertDialog;
import com.elranex.library.util.JSON;
import com.elranex.library.util.Log;
import com.quavivex.wenote.R;
import com.quavivex.wenote.adapter.AnswerImageAdapter;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.model.Answer;
import com.quavivex.wenote.model.AnswerLike;
import com.quavivex.wenote.model.Follow;
import com.quavivex.wenote.model.HttpFile;
import com.quavivex.wenote.model.Note;
import com.quavivex.wenote.model.Notebook;
import com.quavivex.wenote.model.Profile;
import com.quavivex.wenote.selectimage.model.Image;
import com.quavivex.wenote.selectimage.widget.recyclerview.SpaceGridItemDecoration;
import com.quavivex.wenote.util.AppUtil;
import com.quavivex.wenote.util.HttpRequest;
import com.quavivex.wenote.util.LogUtil;
import com.quavivex.wenote.util.TDevice;
import com.quavivex.wenote.util.TimeUtil;
import com.quavivex.wenote.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 问题详细界面，每个回答详细界面
 *
 */
public class AnswerActivity extends BaseActivity implements OnHttpResponseListener, View.OnClickListener, OnBottomDragListener, AlertDialog.OnDialogButtonClickListener {

    private static final String TAG = "NewsActivity";

    /**
     * onCreate reads this extra, but createIntent does not set it, so mRange stays RANGE_ALL
     * unless a caller adds the extra.
     */
    public static final String INTENT_RANGE = "INTENT_RANGE";
    public static final String INTENT_TITLE = "INTENT_TITLE";
    public static final int RANGE_ALL = 0;
    public static final int RANGE_RECOMMEND = 1;
    private int mRange = RANGE_ALL;
    /**
     * Stays 0 when the intent has no id, and onCreate then rejects it.
     */
    private long mAnswerId = 0;
    private LinearLayout mLlNextAnswer;
    private ImageView mIvAuthorAvatar;
    private TextView mTvAuthorName;
    private TextView mTvAuthorSchool;
    private TextView mTvAnswerTime;

    private TextView mTvQuestionTitle;
    private TextView mTvAnswerContent;

    private TextView mTvAuthorFollow;
    private TextView mTvAnswerLikeCount;
    private ImageView mIvLikeIcon;

    /**
     * Matches the like state shown by the icon; setView sets it from the answer, each successful
     * like or unlike reply sets it, and addLike reads it to choose the request.
     */
    private boolean mIsLike = false;

    private TextView mTvAnswerDetailTitle;
    /**
     * Holds the author's profile from the moment the unfollow dialog opens until a positive button
     * press, when deleteFollow reads it.
     */
    Profile mProfile;
    /**
     * Decides in doFollow whether a tap follows or asks to unfollow; it is set from the answer in
     * setView and changed around each follow request.
     */
    private boolean isFollowed = false;
    /**
     * Image entries built from the answer's files; the same list is handed to the image adapter.
     */
    private ArrayList<Image> mAnswerImages = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private AnswerImageAdapter mAdapter;

    private LinearLayout mLlNote;
    private TextView mTvNoteTitle;
    /**
     * A title passed in the intent; setView prefers it over the answer's own title.
     */
    private String mQuestionTitle;
    //-----------------------------------------------------create-------------------------------------------------

    public static Intent createIntent(Context context, long id, String title) {
        // The id is stored under the literal key "INTENT_ID", which onCreate reads back with
        // getLongExtra.
        return new Intent(context, AnswerActivity.class)
                .putExtra("INTENT_ID", id)
                .putExtra(INTENT_TITLE, title);
    }

    //-----------------------------------------------------init-------------------------------------------------

    private Answer mAnswer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.answer_activity, this);

        intent = getIntent();

        mRange = intent.getIntExtra(INTENT_RANGE, mRange);
        mAnswerId = intent.getLongExtra("INTENT_ID", mAnswerId);
        mQuestionTitle = intent.getStringExtra(INTENT_TITLE);

        // Returning right after finishWithError means no views are looked up and no request is
        // sent.
        if (mAnswerId <= 0) {
            finishWithError("用户不存在！");
            return;
        }
        initView();
        initData();
        initEvent();

    }

    @Override
    public void initView() {
        mLlNextAnswer = (LinearLayout) findViewById(R.id.ll_next_answer);
        mLlNextAnswer.setOnClickListener(this);
        mTvAuthorName = (TextView) findViewById(R.id.tv_author_name);
        mTvAuthorName.setOnClickListener(this);
        mTvAuthorFollow = (TextView) findViewById(R.id.tv_author_follow);
        // This listener is replaced in setView once the answer has an author profile; until then a
        // tap falls to the default branch of onClick.
        mTvAuthorFollow.setOnClickListener(this);
        mTvAnswerTime = (TextView) findViewById(R.id.tv_answer_time);
        mTvAnswerTime.setOnClickListener(this);
        mTvQuestionTitle = (TextView) findViewById(R.id.tv_question_title);
        mTvQuestionTitle.setOnClickListener(this);
        mTvAnswerContent = (TextView) findViewById(R.id.tv_answer_content);
        mTvAnswerContent.setOnClickListener(this);
        mTvAnswerLikeCount = (TextView) findViewById(R.id.tv_answer_like_count);
        mTvAnswerLikeCount.setOnClickListener(this);

        mIvLikeIcon = (ImageView) findViewById(R.id.iv_like_icon);
        mIvLikeIcon.setOnClickListener(this);

        mIvAuthorAvatar = (ImageView) findViewById(R.id.iv_author_avatar);
        mTvAuthorSchool = (TextView) findViewById(R.id.tv_author_school);


        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_images);
        mTvNoteTitle = (TextView) findViewById(R.id.tv_note_title);

        mLlNote = (LinearLayout) findViewById(R.id.ll_note);
        // Replaced in setView by a listener that opens the note when the answer links one.
        mLlNote.setOnClickListener(this);
    }

    @Override
    public void initData() {

        // The cache lookup runs off the UI thread, and the answer id is the cache key, so id 15 is
        // looked up as "15".
        runThread("initData", new Runnable() {
            public void run() {

                CacheManager cm = CacheManager.getInstance();

                Answer model = cm.get(Answer.class, mAnswerId + "");

                if (model != null) {
                    setView(model);
                } else {
                    // Request code 1027 is the one onHttpResponse matches to parse an Answer; a
                    // cache hit skips the network entirely.
                    HttpRequest.getAnswer(mAnswerId, 1027, AnswerActivity.this);
                }
            }
        });

    }

    /**
     * Can be called from the worker thread in initData or from a reply, so every view change goes
     * through runUiThread; a null answer is logged and the views are left as they were.
     */
    private void setView(final Answer answer) {

        mAnswer = answer;
        if (mAnswer == null) {
            Log.w(TAG, "setView  mAnswer == null >> mAnswer = new User();");
            return;
        }

        runUiThread(new Runnable() {

            public void run() {

                //问题标题。如果intent中带有title就用intent中title，否则用answer所关联的title
                if (!TextUtils.isEmpty(mQuestionTitle)) {
                    mTvQuestionTitle.setText(mQuestionTitle);
                } else if (!TextUtils.isEmpty(mAnswer.get_title())) {
                    mTvQuestionTitle.setText(mAnswer.get_title());
                }

                mTvAnswerContent.setText(mAnswer.getContent());

                final Profile profile = mAnswer.get_userProfile();
                // Without a profile, the author views, the follow button and the avatar's listener
                // are left unchanged.
                if (profile != null) {
                    mTvAuthorName.setText(profile.getNickname());
                    mTvAuthorSchool.setText(Utils.formatUserSchool(profile));
                    AppUtil.setProfileAvatar(profile, context, mIvAuthorAvatar);

                    Profile myProfile = WenoteApplication.getInstance().getProfile();
                    // The follow button is hidden for the user's own answers; INVISIBLE still
                    // keeps its space in the layout.
                    if (myProfile != null && (profile.getId() == myProfile.getId())) {
                        mTvAuthorFollow.setVisibility(View.INVISIBLE);
                    } else {
                        mTvAuthorFollow.setVisibility(View.VISIBLE);

                        // isFollowed is set together with the label, so the first tap sends the
                        // request that matches what the button shows.
                        if (answer.is_followed()) {
                            mTvAuthorFollow.setText("已关注");
                            mTvAuthorFollow.setTextColor(BMapManager.getContext().getColor(R.color.gray_text_3));
                            isFollowed = true;
                        } else {
                            mTvAuthorFollow.setText("+ 关注");
                            mTvAuthorFollow.setTextColor(BMapManager.getContext().getColor(R.color.title_bar_text_slt));
                            isFollowed = false;
                        }
                    }
                    mTvAuthorFollow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                // doFollow reads isFollowed when tapped, not when this listener is
                                // set, so later follow replies change what a tap does.
                                doFollow(profile);
                        }
                    });

                    mIvAuthorAvatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.toActivity(UserProfileActivity.createIntent(context, Long.valueOf(profile.getUid())));
                        }
                    });

                }


                //答案点赞
                if (answer.is_liked()) {
                    // mIsLike is set with the icon, so the first tap sends the opposite of the
                    // state shown.
                    mIsLike = true;
                    mIvLikeIcon.setImageResource(R.drawable.icon_ax);
                } else {
                    mIsLike = false;
                    mIvLikeIcon.setImageResource(R.drawable.icon_ax_1);
                }
                // The leading space separates the number from the icon; a count of 12 shows as "
                // 12".
                mTvAnswerLikeCount.setText(" " + answer.get_like_count());

                //更新时间
                Date date = AppUtil.parseDate(mAnswer.getUpdated_at());
                // If the update time cannot be parsed, the time view keeps whatever it already
                // showed.
                if (date != null) {
                    mTvAnswerTime.setText(TimeUtil.getTimeFormatText(date));
                }

                //note的信息，答案对应的关联笔记
                List<Note> notes = answer.get_note();
                if (notes != null && notes.size() > 0) {
                    // Only the first linked note is shown.
                    final Note note = notes.get(0);
                    // A note that is missing or has no positive id hides the note block.
                    if (note != null && note.getId() > 0){

                        CacheManager cm = CacheManager.getInstance();
                        // A cached note adds its notebook name in front of its title, so notebook
                        // "Math" and note "Ch1" show as "《Math》Ch1"; without a cache entry, the
                        // plain title from the answer is used.
                        Note noteCache = cm.get(Note.class, note.getId() + "");
                        if (noteCache != null){
                            String title = noteCache.getTitle();
                            Notebook notebook = noteCache.getNotebook();
                            if (notebook != null) {
                                title = "《" + notebook.getTitle() + "》" + title;
                            }
                            mTvNoteTitle.setText(title);

                        } else {
                            mTvNoteTitle.setText(note.getTitle());
                        }

                        //设置可见
                        mLlNote.setVisibility(View.VISIBLE);
                        mLlNote.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Opens the note screen for the linked note's id.
                                toActivity(NoteActivity.createIntent(context,note.getId()));

                            }
                        });

                    } else {
                        mLlNote.setVisibility(View.GONE);
                    }
                } else {
                    mLlNote.setVisibility(View.GONE);
                }


                //答案图片列表
                if (mAnswer.getImages() != null && mAnswer.getImages().size() > 0) {
                    for (HttpFile file : mAnswer.getImages()) {
                        // Files with no URL are skipped; each remaining URL becomes the path of an
                        // Image.
                        if (file != null && !TextUtils.isEmpty(file.getUrl())) {
                            Image answerImage = new Image();
                            answerImage.setPath(file.getUrl());
                            mAnswerImages.add(answerImage);
                        }
                    }
                    // A grid with a span count of 1 lays the images out in a single vertical
                    // column.
                    mRecyclerView.setLayoutManager(new GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false));
                    // Spacing of 1 dp is converted to pixels for the current screen.
                    mRecyclerView.addItemDecoration(new SpaceGridItemDecoration((int) TDevice.dipToPx(getResources(), 1)));

                    mAdapter = new AnswerImageAdapter(context, mAnswerImages, R.layout.answer_image_item);
                    mRecyclerView.setAdapter(mAdapter);
                    // Nested scrolling is turned off for the image list.
                    mRecyclerView.setNestedScrollingEnabled(false);
                }

            }
        });


    }


    //-----------------------------------------------------event-------------------------------------------------

    @Override
    public void initEvent() {

    }

    @Override
    public void onDragBottom(boolean rightToLeft) {
        if (rightToLeft) {
            return;
        }
        finish();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_like_icon:
            // Tapping either the icon or the count toggles the like.
            case R.id.tv_answer_like_count:
                addLike();
                break;
            default:
                break;
        }
    }

    //-----------------------------------------------------点赞-------------------------------------------------
    private void addLike() {

        // Taps before an answer is loaded are ignored.
        if (mAnswer == null) {
            return;
        }
        if (mIsLike) {
            deleteLike(mAnswer);
        } else {
            postLike(mAnswer);
        }

    }

    private void postLike(Answer answer) {

        // Sends the like with request code 1 to its own listener, so the reply does not reach
        // onHttpResponse; a null reply leaves the icon and the flag unchanged.
        HttpRequest.postAnswerLikesByToken(WenoteApplication.getInstance().getCurrentUserToken(), answer.getId(), 1,
                new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                        LogUtil.d("resultJson=" + resultJson);
                        if (resultJson == null) {
                            return;
                        }

                        // Icon and flag change before parsing, so the answer shows as liked even
                        // when no count can be read from the reply.
                        mIvLikeIcon.setImageResource(R.drawable.icon_ax);
                        mIsLike = true;

                        // The single object in the reply is wrapped in brackets so it parses as a
                        // one-element list; its like count replaces the number shown.
                        List<AnswerLike> answerLikes = JSON.parseArray("[" + resultJson + "]", AnswerLike.class);
                        if (answerLikes != null && !answerLikes.isEmpty() && answerLikes.get(0) != null) {
                            AnswerLike la = answerLikes.get(0);
                            mTvAnswerLikeCount.setText(" " + la.get_like_count());
                        }
                    }
                });
    }

    private void deleteLike(Answer answer) {
        // Mirrors postLike: a non-null reply switches the icon and flag back to unliked and shows
        // the returned count.
        HttpRequest.deleteAnswerLikesByToken(WenoteApplication.getInstance().getCurrentUserToken(), answer.getId(), 1,
                new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                        LogUtil.d("resultJson=" + resultJson);
                        if (resultJson == null) {
                            return;
                        }

                        mIvLikeIcon.setImageResource(R.drawable.icon_ax_1);
                        mIsLike = false;

                        List<AnswerLike> answerLikes = JSON.parseArray("[" + resultJson + "]", AnswerLike.class);
                        if (answerLikes != null && !answerLikes.isEmpty() && answerLikes.get(0) != null) {
                            AnswerLike la = answerLikes.get(0);
                            mTvAnswerLikeCount.setText(" " + la.get_like_count());
                        }
                    }
                });
    }


    //-----------------------------------------------------关注-------------------------------------------------
    private static final int REQUEST_CODE_DELETE_FOLLOW = 0;

    /**
     * A followed author needs confirmation before unfollowing, while following is sent at once.
     */
    private void doFollow(final Profile profile) {
        if (isFollowed) {
            // Kept here because the dialog callback receives only a request code, not the profile.
            mProfile = profile;
            startDeleteAlert(profile);
        } else {
            postFollow(profile);
        }
    }

    private void postFollow(Profile profile) {
        // Set before sending, so a second tap during the request goes to the unfollow path;
        // onHttpResponse clears it again on a null reply.
        isFollowed = true;
        // Request code 1025 is what onHttpResponse matches for follow replies, with this activity
        // as listener.
        HttpRequest.postFollowByToken(WenoteApplication.getInstance().getCurrentUserToken(),Long.valueOf(profile.getUid()), 1025, this);
    }

    private void startDeleteAlert(Profile profile) {
        // The dialog has no title, shows the author's nickname in its message and reports back
        // through onDialogButtonClick with REQUEST_CODE_DELETE_FOLLOW.
        AlertDialog dialog = new AlertDialog(this, null, "不再关注 " + profile.getNickname(), true, REQUEST_CODE_DELETE_FOLLOW, this);
        dialog.show();
    }

    @Override
    public void onDialogButtonClick(int requestCode, boolean isPositive) {
        // A negative answer closes the dialog and leaves the follow state as it was.
        if (!isPositive) {
            return;
        }

        if (requestCode == REQUEST_CODE_DELETE_FOLLOW) {
            deleteFollow(mProfile);
        }
    }

    private void deleteFollow(Profile profile) {
        // The flag is cleared before the request is sent and set again by a null reply. The
        // button shows "+ 关注" only after a non-null reply.
        isFollowed = false;
        // Uses its own listener with request code 1, so this reply never reaches onHttpResponse.
        HttpRequest.deleteFollowByToken(WenoteApplication.getInstance().getCurrentUserToken(),Long.valueOf(profile.getUid()), 1, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                LogUtil.d("resultJson=" + resultJson);
                if (resultJson == null) {
                    isFollowed = true;
                    return;
                }

                mTvAuthorFollow.setText("+ 关注");
                // The color is read through the activity context here, while setView and
                // onHttpResponse read it through BMapManager's context.
                mTvAuthorFollow.setTextColor(context.getColor(R.color.title_bar_text_slt));
                isFollowed = false;

                List<Follow> follows = JSON.parseArray("[" + resultJson + "]", Follow.class);
                if (follows != null && !follows.isEmpty() && follows.get(0) != null) {
                    Follow newFollow = follows.get(0);
                }
            }
        });
    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        LogUtil.d("resultJson=" + resultJson);
        // A null reply is dropped for both request codes, so the view stays as it was; for a
        // follow request the flag set in postFollow is cleared again.
        if (resultJson == null) {
            if (requestCode == 1025) {
                isFollowed = false;
            }
            return;
        }

        // Any non-null follow reply shows the button as followed in gray, whatever the parsed
        // content holds.
        if (requestCode == 1025) {

            List<Follow> follows = JSON.parseArray("[" + resultJson + "]", Follow.class);
            mTvAuthorFollow.setText("已关注");
            mTvAuthorFollow.setTextColor(BMapManager.getContext().getColor(R.color.gray_text_3));
            isFollowed = true;

            if (follows != null && !follows.isEmpty() && follows.get(0) != null) {
                Follow newFollow = follows.get(0);
                String str = newFollow.getFollowee();
                if (!TextUtils.isEmpty(str)) {
                }
            }
        } else if (requestCode == 1027) {

            //做一个通用的解析，先加[]再解析，这样JSON.parseArray（）就能理解服务器返回的是对象数组了
            List<Answer> answers = JSON.parseArray("[" + resultJson + "]", Answer.class);
            // The view is filled only when the parsed list has a non-null first element; otherwise
            // the screen stays as it is.
            if (answers != null && !answers.isEmpty() && answers.get(0) != null) {
                Answer answer = answers.get(0);
                setView(answer);
            }
        }

    }


}
