/*
 * Binds a note row: like, comment and favourite counts, a title with its notebook prefix, the
 * update time, a cover from the first page, and a status badge chosen from progress and status. It
 * also holds follow logic. doFollow either posts a follow, or stores the profile in mProfile and
 * opens a confirmation dialog with this holder as listener. onDialogButtonClick then deletes the
 * follow for the stored profile. The owning fragment is cast to NotesListFragment to receive the
 * follow response and the updateFollow call after a delete.
 */
package com.quavivex.wenote.view;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.elranex.library.base.BaseFragment;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.ui.AlertDialog;
import com.elranex.library.util.JSON;
import com.quavivex.wenote.R;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.fragment.NotesListFragment;
import com.quavivex.wenote.model.Follow;
import com.quavivex.wenote.model.HttpFile;
import com.quavivex.wenote.model.Note;
import com.quavivex.wenote.model.Notebook;
import com.quavivex.wenote.model.Profile;
import com.quavivex.wenote.util.AppUtil;
import com.quavivex.wenote.util.HttpRequest;
import com.quavivex.wenote.util.LogUtil;
import com.quavivex.wenote.util.TimeUtil;

import java.util.Date;
import java.util.List;

/**
 * 课堂笔记
 *
 */

public class MyNoteViewHolder extends BaseViewHolder<Note> implements AlertDialog.OnDialogButtonClickListener {
    private BaseFragment baseFragment;
    /**
     * Set to true in setData when the note's uid equals the current user's id.
     */
    boolean isMyNote = false;

    private ImageView mIvImage1;
    /**
     * Target of the cover load still in progress, kept so the next bind can cancel it before
     * starting another.
     */
    private SimpleTarget<Bitmap> mCoverTarget;
    private TextView mTvNoteTitle;
    private TextView mTvNotePrice;
    private TextView mTvSaleCount;
    private Button mBtnOption;

    private TextView mTvNoPublish1;
    private TextView mTvPagesCount1;
    private TextView mTvUpdateTime;
    private TextView mTvLikeCount;
    private TextView mTvCommentCount;
    private TextView mTvFavCount;

    Note mNote;
    /**
     * Profile awaiting unfollow confirmation. onDialogButtonClick receives only a request code, so
     * the profile is kept here.
     */
    Profile mProfile;
    private boolean isFollowed = false;

    /**
     * Request code passed to the dialog and matched in onDialogButtonClick.
     */
    private final int REQUEST_CODE_DELETE_FOLLOW = 0;


    public MyNoteViewHolder(BaseFragment baseFragment, ViewGroup parent) {
        super(parent, R.layout.notes_list_item);
        this.baseFragment = baseFragment;

        mIvImage1 = $(R.id.iv_image_1);
        mTvNoteTitle = $(R.id.tv_note_title);
        mTvNotePrice = $(R.id.tv_note_price);
        mTvSaleCount = $(R.id.tv_sale_count);
        mBtnOption = $(R.id.btn_option);

        mTvNoPublish1 = $(R.id.tv_no_publish_1);
        mTvPagesCount1 = $(R.id.tv_pages_count_1);
        mTvUpdateTime = $(R.id.tv_update_time);
        mTvLikeCount = $(R.id.tv_like_count);
        mTvCommentCount = $(R.id.tv_comment_count);
        mTvFavCount = $(R.id.tv_fav_count);

    }

    @Override
    public void setData(Note data) {
        super.setData(data);
        // A null note or one with an empty title returns before any view is touched, so the row
        // keeps whatever an earlier bind set.
        if(data == null || TextUtils.isEmpty(data.getTitle())) return;
        mNote = data;

        //判断是否为自己的笔记
        if(!TextUtils.isEmpty(data.getUid()) && Long.valueOf(data.getUid()) ==
                WenoteApplication.getInstance().getCurrentUserId()) {
            isMyNote = true;
        }

        //笔记图标
        mTvLikeCount.setText(String.valueOf(data.get_like_count()));
        mTvCommentCount.setText(String.valueOf(data.get_comment_count()));
        mTvFavCount.setText(String.valueOf(data.get_favorite_count()));

        //笔记标题
        String noteTitle = data.getTitle();
        // Example: a notebook titled "Math" and a note "Ch1" give "《Math》Ch1". Without a notebook,
        // two leading spaces are added instead.
        Notebook notebook = data.getNotebook();
        if(notebook != null) {
            noteTitle = "《" + notebook.getTitle() + "》" + noteTitle;
        } else {
            noteTitle = "  " + noteTitle;
        }
        mTvNoteTitle.setText(noteTitle);

        Date date = AppUtil.parseDate(data.getUpdated_at());
        // An unparsable date clears the update-time text.
        if(date != null) {
            mTvUpdateTime.setText(TimeUtil.getTimeFormatText(date));
        } else {
            mTvUpdateTime.setText("");
        }


        data.getPrice();
        // Price, sale count and the option button are hidden on every bind.
        mTvNotePrice.setVisibility(View.GONE);
        mTvSaleCount.setVisibility(View.GONE);
        mBtnOption.setVisibility(View.GONE);

        List<HttpFile> pages = data.getPages();
        // Only the first page is loaded as the cover. The counter shows the page total, e.g. 3
        // pages → "3P". With no pages, both views are cleared. A cover still loading for an
        // earlier bind is cancelled first.
        if (mCoverTarget != null) {
            Glide.with(baseFragment).clear(mCoverTarget);
        }
        if(pages != null && pages.size()>0 && pages.get(0) != null) {
            mCoverTarget = Glide.with(baseFragment).asBitmap().load(pages.get(0).getUrl()).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    mIvImage1.setImageBitmap(resource);
                }
            });

            mTvPagesCount1.setText(pages.size() + "P");
        } else {
            mIvImage1.setImageDrawable(null);
            mTvPagesCount1.setText("");
        }

        // Badge precedence: progress 0 shows uploading, progress 2 shows upload failed, otherwise
        // status 0 shows unpublished. Any other case uses INVISIBLE, which hides the badge but
        // keeps its space in the layout.
        if(data.getProgress() == 0) {
            mTvNoPublish1.setVisibility(View.VISIBLE);
            mTvNoPublish1.setText("上传中");
        } else if(data.getProgress() == 2) {
            mTvNoPublish1.setVisibility(View.VISIBLE);
            mTvNoPublish1.setText("上传失败");
        } else if(data.getStatus() == 0) {
            mTvNoPublish1.setVisibility(View.VISIBLE);
            mTvNoPublish1.setText("未发布");
        } else {
            mTvNoPublish1.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Already followed leads to the confirmation dialog; otherwise the follow is posted at once.
     */
    private void doFollow(Profile profile) {
        if(isFollowed) {
            mProfile = profile;
            startDeleteAlert(profile);
        } else {
            postFollow(profile);
        }
    }

    /**
     * isFollowed becomes true before the request is sent, not when it answers. The response goes
     * to the fragment under code 1025, and the cast throws ClassCastException if the fragment is
     * not a NotesListFragment.
     */
    private void postFollow(Profile profile) {
        //标记为已关注
        isFollowed = true;

        HttpRequest.postFollowByToken(WenoteApplication.getInstance().getCurrentUserToken(),
                Long.valueOf(profile.getUid()),
                1025, (NotesListFragment) baseFragment);
    }



    /**
     * The holder itself is the dialog listener, so the answer arrives in onDialogButtonClick with
     * REQUEST_CODE_DELETE_FOLLOW.
     */
    private void startDeleteAlert(Profile profile) {
        new AlertDialog(baseFragment.getContext(),
                null, "不再关注 " + profile.getNickname(),
                true, REQUEST_CODE_DELETE_FOLLOW,
                this).show();
    }

    @Override
    public void onDialogButtonClick(int requestCode, boolean isPositive) {
        // A negative button ends here, so mProfile stays set and nothing is sent.
        if(!isPositive) return;
        if(requestCode == REQUEST_CODE_DELETE_FOLLOW) {
            deleteFollow(mProfile);
        }
    }

    /**
     * The flag is cleared before sending and again on a non-null response. On that response the
     * fragment is told through updateFollow that the uid is no longer followed.
     */
    private void deleteFollow(Profile profile) {
        //更新关注数据
        isFollowed = false;

        HttpRequest.deleteFollowByToken(WenoteApplication.getInstance().getCurrentUserToken(),
                Long.valueOf(profile.getUid()),
                1, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int i, String resultJson, Exception e) {
                        LogUtil.d("resultJson="+resultJson);

                        if(resultJson == null)  return;
                        isFollowed = false;                         //删除成功，更新标记
                        ((NotesListFragment)baseFragment).updateFollow(Long.valueOf(profile.getUid()), false);

                        // Same bracket wrapping as elsewhere, so a single JSON object parses as a
                        // one-element list.
                        List<Follow> followList = JSON.parseArray("[" + resultJson + "]", Follow.class);
                        if (followList != null && !followList.isEmpty() && followList.get(0) != null) {
                            Follow follow = followList.get(0);
                        }
                    }
                });
    }


}
