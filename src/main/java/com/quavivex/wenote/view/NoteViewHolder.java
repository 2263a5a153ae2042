/*
 * Binds one Note to a list card: the author header with its follow button, the notebook title and
 * update time, counters for favorites, comments, likes and shares, and up to six page thumbnails
 * loaded through Glide. setData first resets the recycled views, then fills them and attaches
 * click listeners that capture the note. Like, favorite, follow and share actions go through
 * HttpRequest with the host fragment as response listener, so that fragment must be a
 * NotesListFragment or the casts throw. Unfollow and unfavorite first open an AlertDialog whose
 * callback this holder implements; the callback reads the target from mProfile or mNote, which are
 * stored before the dialog opens.
 */
package com.quavivex.wenote.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.elranex.library.base.BaseFragment;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.ui.AlertDialog;
import com.elranex.library.util.JSON;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.LoginActivity;
import com.quavivex.wenote.activity.NoteActivity;
import com.quavivex.wenote.activity.UserProfileActivity;
import com.quavivex.wenote.activity.WenotePayActivity;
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
import com.quavivex.wenote.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Card holder that also serves as the confirm-dialog listener; one instance is rebound to many
 * notes as the list scrolls.
 */
public class NoteViewHolder extends BaseViewHolder<Note> implements AlertDialog.OnDialogButtonClickListener {
    /**
     * Note from the latest successful setData; the unfavorite dialog path reads it instead of the
     * note captured by the click listener.
     */
    private Note mNote;
    private BaseFragment baseFragment;
    private ImageView mIvAuthorAvatar, mIvAuthorAvatarVerify, mIvIconFavorite, mIvIconComment, mIvLikeIcon;
    private TextView mTvAuthorName, mTvAuthorSchool, mTvAuthorFollow, mTvNotebookTitle, mTvNoteTitle, mTvUpdateTime,
            mBtnOption, mTvFavoriteCount, mTvLikeCount, mTvCommentCount, mTvShareCount;

    private LinearLayout mLlFavorite, mLlShare;

    /**
     * Three parallel arrays indexed by page slot 0..5: index i in each refers to the same card
     * position, so they must keep the same length and order.
     */
    private int[] noteImageIds = new int[]{R.id.iv_image_1,R.id.iv_image_2,R.id.iv_image_3,R.id.iv_image_4,R.id.iv_image_5,R.id.iv_image_6};
    private int[] noteIconLockIds = new int[]{R.id.iv_icon_lock_1,R.id.iv_icon_lock_2,R.id.iv_icon_lock_3,R.id.iv_icon_lock_4,R.id.iv_icon_lock_5,R.id.iv_icon_lock_6};
    private int[] pageViewIds = new int[]{R.id.ll_page_1,R.id.ll_page_2,R.id.ll_page_3,R.id.ll_page_4,R.id.ll_page_5,R.id.ll_page_6};
    /**
     * Mirrors the follow label and decides in doFollow between following and asking to unfollow;
     * postFollow and deleteFollow flip it before the server answers.
     */
    private boolean isFollowed = false;
    /**
     * Passed to AlertDialog and handed back in onDialogButtonClick to tell the two confirmations
     * apart.
     */
    private final int REQUEST_CODE_DELETE_FOLLOW = 0,REQUEST_CODE_DELETE_FAVORITES=1;

    public NoteViewHolder(BaseFragment baseFragment, ViewGroup parent) {
        super(parent, R.layout.note_card_list_item);
        this.baseFragment = baseFragment;
        mIvAuthorAvatar = $(R.id.iv_author_avatar);
        mIvAuthorAvatarVerify = $(R.id.iv_author_avatar_verify);
        mTvAuthorName = $(R.id.tv_author_name);
        mTvAuthorSchool = $(R.id.tv_author_school);
        mTvAuthorFollow = $(R.id.tv_author_follow);
        mTvNotebookTitle = $(R.id.tv_notebook_title);
        mTvNoteTitle = $(R.id.tv_note_title);
        mTvUpdateTime = $(R.id.tv_update_time);
        mBtnOption = $(R.id.btn_option);
        mIvIconFavorite = $(R.id.iv_icon_favorite);
        mTvFavoriteCount = $(R.id.tv_favorite_count);
        mLlFavorite = $(R.id.ll_favorite);
        mLlShare = $(R.id.ll_share);

        mIvIconComment = $(R.id.iv_icon_comment);
        mIvLikeIcon = $(R.id.iv_icon_like);
        mTvLikeCount = $(R.id.tv_like_count);
        mTvCommentCount = $(R.id.tv_comment_count);
        mTvShareCount = $(R.id.tv_share_count);
    }

    @Override
    public void setData(Note note) {
        super.setData(note);
        // A null note or one without a title is not bound at all, so the card's views stay as they
        // were.
        if (note == null || TextUtils.isEmpty(note.getTitle())) return;
        mNote = note;
        // Must run before setNotePages, which only touches slots that have pages; without it
        // unused slots would keep the previous note's images and listeners.
        resetView();
        // Cleared so that sharing a recycled card never uses the previous note's picture before
        // this note's first page has loaded.
        mThumbnailBitmap = null;
        mTvNoteTitle.setText(note.getTitle());
        // true when the note's author is the logged-in user, so the follow button is hidden
        boolean isFollow = false;
        Profile profile = note.get_userProfile();
        if (profile != null && !TextUtils.isEmpty(profile.getUid())) {
            if (WenoteApplication.getInstance().isLoggedIn()) {
                Profile mProfile = WenoteApplication.getInstance().getProfile();
                // Matching ids means the note belongs to the logged-in user, so the follow button
                // is hidden further down.
                if (mProfile != null && profile.getId() == mProfile.getId()) {
                    isFollow = true;

                }
            }
            mTvAuthorName.setText(profile.getNickname());
            mTvAuthorSchool.setText(Utils.formatUserSchool(profile));

            AppUtil.setProfileAvatar(profile, baseFragment, mIvAuthorAvatar, mIvAuthorAvatarVerify);

            mIvAuthorAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The uid is parsed with Long.valueOf, so it must be a decimal number; any
                    // other non-empty text throws NumberFormatException when the avatar is tapped.
                    baseFragment.toActivity(UserProfileActivity.createIntent(baseFragment.getContext(), Long.valueOf(profile.getUid())));
                }
            });

            mTvAuthorFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.doIfLogin(baseFragment, () -> {
                        doFollow(profile);
                    });
                }
            });
        } else {
            // Placeholder texts and an empty avatar; listeners are cleared so a recycled card
            // cannot open the previous author's profile or follow them.
            mTvAuthorName.setText("用户名");
            mTvAuthorSchool.setText("学校 · 专业");
            AppUtil.setProfileAvatar(null, baseFragment, mIvAuthorAvatar, mIvAuthorAvatarVerify);
            mIvAuthorAvatar.setOnClickListener(null);
            mTvAuthorFollow.setOnClickListener(null);
        }
        // When the card is not the user's own, the label and color come from the note's followed
        // flag, which also seeds isFollowed for the next tap.
        if (isFollow) {
            mTvAuthorFollow.setVisibility(View.GONE);
        } else {
            mTvAuthorFollow.setVisibility(View.VISIBLE);
            if (note.is_followed()) {
                mTvAuthorFollow.setText("已关注");
                mTvAuthorFollow.setTextColor(getContext().getColor(R.color.gray_text_3));
                isFollowed = true;
            } else {
                mTvAuthorFollow.setText("+ 关注");
                mTvAuthorFollow.setTextColor(getContext().getColor(R.color.title_bar_text_slt));
                isFollowed = false;
            }
        }

        if (note.getPrice() == 0) {
            mBtnOption.setVisibility(View.GONE);
        } else {
            mBtnOption.setVisibility(View.GONE);
        }
        Notebook notebook = note.getNotebook();
        if (notebook != null) {
            // The separator follows the notebook title; without a notebook the text is emptied so
            // a recycled card shows nothing.
            mTvNotebookTitle.setText(notebook.getTitle() + " | ");
        } else {
            mTvNotebookTitle.setText("");
        }
        Date updateDate = AppUtil.parseDate(note.getUpdated_at());
        if (updateDate != null) {
            mTvUpdateTime.setText(TimeUtil.getTimeFormatText(updateDate));
        }

        // The favorite state is kept as a Boolean tag on the container; the click listener reads
        // it back from the clicked view to choose between adding and asking to remove.
        if (note.is_favorited()) {
            mIvIconFavorite.setImageResource(R.drawable.icon_card_sc1);
            mLlFavorite.setTag(true);
        } else {
            mIvIconFavorite.setImageResource(R.drawable.icon_card_sc);
            mLlFavorite.setTag(false);
        }
        mTvFavoriteCount.setText(Utils.formatCount(note.get_favorite_count()));
        mLlFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.doIfLogin(baseFragment, () -> {
                    addFav(note, (boolean) v.getTag());
                });
            }
        });

        mTvCommentCount.setText(Utils.formatCount(note.get_comment_count()));
        mIvIconComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the note screen with -2 in the argument where page taps pass their slot
                // index.
                baseFragment.toActivity(NoteActivity.createIntent(baseFragment.getContext(), note.getId(), -2));
            }
        });
        mTvShareCount.setText(Utils.formatCount(note.get_shared_count()));
        mLlShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareByWx(note);
            }
        });
        // The like state lives in the icon's own tag, read back on click the same way the favorite
        // tag is.
        if (note.is_liked()) {
            mIvLikeIcon.setImageResource(R.drawable.icon_card_xh1);
            mIvLikeIcon.setTag(true);
        } else {
            mIvLikeIcon.setImageResource(R.drawable.icon_card_xh);
            mIvLikeIcon.setTag(false);
        }
        mTvLikeCount.setText(Utils.formatCount(note.get_like_count()));
        mIvLikeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.doIfLogin(baseFragment, () -> {
                    addLike(note, (boolean) v.getTag());
                });
            }
        });

        // Passing true for isPurchased sends every page slot down the loading branch, so the
        // preview count does not limit what is shown here.
        setNotePages(note.getPages(), true, note.getPreview_pages(), note.getId());
        mBtnOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.doIfLogin(baseFragment, () -> {
                    baseFragment.toActivity(WenotePayActivity.createIntent(baseFragment.getContext(), note.getId()),
                            32,true);
                });
            }
        });
    }

    /**
     * Restores the card's empty state: both rows and all six slots visible, lock icons hidden,
     * click listeners removed and the expected-URL tag cleared so pending Glide results for old
     * URLs fail the URL check and are dropped. Slots 0 to 2 fall through to the default case and
     * share one placeholder, while slots 3, 4 and 5 each get their own.
     */
    private void resetView(){
        $(R.id.ll_page_line_1).setVisibility(View.VISIBLE);
        $(R.id.ll_page_line_2).setVisibility(View.VISIBLE);
        for (int pageViewId:pageViewIds
             ) {
            $(pageViewId).setVisibility(View.VISIBLE);
        }
        for (int iconId:noteIconLockIds
        ) {
            $(iconId).setVisibility(View.INVISIBLE);
        }
        for (int i=0;i<=noteImageIds.length-1;i++){
            ImageView imageView = $(noteImageIds[i]);
            imageView.setOnClickListener(null);
            imageView.setTag(R.id.glide_bind_image, null);
            switch (i){
                case 0:
                case 1:
                case 2:
                default:
                    imageView.setImageResource(R.drawable.note_card_1);
                    break;
                case 3:
                    imageView.setImageResource(R.drawable.note_card_2);
                    break;
                case 4:
                    imageView.setImageResource(R.drawable.note_card_3);
                    break;
                case 5:
                    imageView.setImageResource(R.drawable.note_card_4);
                    break;
            }
        }
    }

    /**
     * Parses the size string, multiplies by 1000 and compares with 20 * 1024 * 1024 = 20,971,520.
     * For example "25000" gives 25,000,000, which is over the limit; "20000" gives 20,000,000,
     * which is not. A null page, null size or unparsable text throws inside the try and the result
     * stays false.
     */
    private boolean isOverSizeImage(HttpFile page){
        boolean isOverSize = false;
        try {
            double size = Double.parseDouble(page.getSize()) * 1000;
            if (size > 1024 * 1024 * 20) {
                isOverSize = true;
            }
        } catch (Exception e) {
        }

        return isOverSize;
    }

    /**
     * Walks the pages in order, filling at most six slots; i counts every page processed,
     * including null ones or ones without a URL, and ends as the index of the first unused slot.
     * The number of processed pages then decides which rows and slots stay visible.
     */
    private void setNotePages(List<HttpFile> pages, boolean isPurchased, int preview, long noteId) {
        List<HttpFile> mPages = new ArrayList<>();
        int i = 0;
        if (pages != null) {
            for (HttpFile page : pages
            ) {
                if (i < noteImageIds.length) {
                    if (isPurchased) {
                        ImageView imageView = $(noteImageIds[i]);
                        ImageView imageLock = $(noteIconLockIds[i]);
                        // The slot index stored as the plain tag is read later by the load
                        // callback, to spot slot 0, and by the click handler as the page position.
                        imageView.setTag(i);
                        if (page != null && !TextUtils.isEmpty(page.getUrl())) {
                            // This keyed tag holds the URL the view currently expects; a bitmap
                            // that arrives after the view has been reset or rebound finds a
                            // different URL and is ignored.
                            imageView.setTag(R.id.glide_bind_image, page.getUrl());
                            // oversized images are loaded without the resize suffix
                            String imageUrl = page.getUrl() + (isOverSizeImage(page)?"":"?x-oss-process=image/resize,h_200,m_lfit");
                            Glide.with(getContext())
                                    .asBitmap()
                                    .load(imageUrl)
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                            if (TextUtils.equals(page.getUrl(), (String) imageView.getTag(R.id.glide_bind_image))) {
                                                imageView.setImageBitmap(resource);
                                                imageLock.setVisibility(View.INVISIBLE);
                                                // Only the first page's bitmap is kept, as the
                                                // thumbnail for sharing.
                                                if ((int) imageView.getTag() == 0) {
                                                    mThumbnailBitmap = resource;
                                                }

                                            }

                                        }
                                    });
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The position is read from the tag at click time rather than
                                    // captured from the loop.
                                    int position = (int) imageView.getTag();
                                    baseFragment.toActivity(NoteActivity.createIntent(baseFragment.getContext(), noteId, position),
                                            33,true);
                                }
                            });
                        }
                    } else {
                        // A preview count of 0 opens all six slots.
                        if (preview == 0) {
                            preview = 6;
                        }
                        // Slots below the preview count load like the purchased branch; later
                        // slots keep their placeholder and only get a purchase prompt.
                        if (i < preview) {
                            ImageView imageView = $(noteImageIds[i]);
                            ImageView imageLock = $(noteIconLockIds[i]);
                            if (page != null && !TextUtils.isEmpty(page.getUrl())) {

                                imageView.setTag(i);
                                imageView.setTag(R.id.glide_bind_image, page.getUrl());
                                String imageUrl = page.getUrl() + (isOverSizeImage(page)?"":"?x-oss-process=image/resize,h_200,m_lfit");
                                Glide.with(getContext())
                                        .asBitmap()
                                        .load(imageUrl)
                                        .into(new SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                                if (TextUtils.equals(page.getUrl(), (String) imageView.getTag(R.id.glide_bind_image))) {
                                                    imageView.setImageBitmap(resource);
                                                    imageLock.setVisibility(View.INVISIBLE);
                                                    if ((int) imageView.getTag() == 0) {
                                                        mThumbnailBitmap = resource;
                                                    }
                                                }

                                            }
                                        });
                                imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        int position = (int) imageView.getTag();
                                        baseFragment.toActivity(NoteActivity.createIntent(baseFragment.getContext(), noteId, position),
                                                33,true);
                                    }
                                });
                            }
                        } else {
                            ImageView imageView = $(noteImageIds[i]);
                            imageView.setOnClickListener(v -> {
                                new AlertDialog(baseFragment.getContext(), "购买笔记",
                                        "当前阅读的笔记尚未购买，你需要购买吗？", true,
                                        0, (which, confirmed) -> {
                                            // On confirm a logged-in user goes to the pay screen
                                            // for this note and anyone else goes to login;
                                            // cancelling does nothing.
                                            if (confirmed) {
                                                if (WenoteApplication.getInstance().isLoggedIn()) {
                                                    baseFragment.toActivity(WenotePayActivity.createIntent(baseFragment.getContext(), noteId));
                                                } else {
                                                    baseFragment.toActivity(LoginActivity.createIntent(baseFragment.getContext()));
                                                }
                                            }
                                        }).show();
                            });
                        }
                    }
                } else {
                    // Pages beyond the sixth are neither shown nor counted, so the layout below
                    // sees at most six.
                    break;
                }
                // Pages without a URL are still counted, so they occupy a slot showing its
                // placeholder.
                mPages.add(page);
                i++;
            }
        }
        // No pages hide both rows. One to three pages hide the second row and make the remaining
        // first-row slots invisible: with two pages i is 2 and the loop runs only for slot 2,
        // since length - 4 is 2. Four or five pages blank slots i to 5, and six leave everything
        // visible. INVISIBLE rather than GONE keeps each empty slot's space.
        if (mPages.isEmpty()) {
            $(R.id.ll_page_line_1).setVisibility(View.GONE);
            $(R.id.ll_page_line_2).setVisibility(View.GONE);
        } else if (mPages.size() < 4) {
            $(R.id.ll_page_line_2).setVisibility(View.GONE);
            for (; i <= pageViewIds.length - 4 ;i++){
                $(pageViewIds[i]).setVisibility(View.INVISIBLE);
            }
        } else if (mPages.size() < 6){
            for (;i<=pageViewIds.length-1;i++){
                $(pageViewIds[i]).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * An existing follow needs confirmation, so the profile is stored in mProfile for the dialog
     * callback; otherwise the follow is posted directly.
     */
    private void doFollow(Profile profile) {
        if (isFollowed) {
            mProfile = profile;
            startDeleteAlert(profile);
        } else {
            postFollow(profile);
        }
    }

    private void postFollow(Profile profile) {
        // The flag is set before any reply, and the label is not changed here.
        isFollowed = true;
        HttpRequest.postFollowByToken(WenoteApplication.getInstance().getCurrentUserToken(), Long.valueOf(profile.getUid()), 1025, (NotesListFragment) baseFragment);
    }

    /**
     * Set only in doFollow just before the unfollow dialog and read when it is confirmed.
     */
    Profile mProfile;

    private void startDeleteAlert(Profile profile) {
        new AlertDialog(baseFragment.getContext(), null,
                "不再关注 " + profile.getNickname(), true,
                REQUEST_CODE_DELETE_FOLLOW, this).show();
    }
    private void startDeleteFavAlert(Note note) {
        new AlertDialog(baseFragment.getContext(), null,
                "不再收藏 " + note.getTitle(), true,
                REQUEST_CODE_DELETE_FAVORITES, this).show();
    }

    @Override
    public void onDialogButtonClick(int requestCode, boolean isPositive) {
        // Cancelling either dialog returns without any request.
        if (!isPositive) return;
        switch (requestCode) {
            case REQUEST_CODE_DELETE_FOLLOW:
                deleteFollow(mProfile);
                break;
            case REQUEST_CODE_DELETE_FAVORITES:
                // Uses the note bound most recently, stored by setData.
                deleteFav(mNote);
                break;
        }
    }

    private void deleteFollow(Profile mProfile) {
        // Set both before the request and again on a reply, so a later tap posts a follow even if
        // no reply comes back.
        isFollowed = false;
        HttpRequest.deleteFollowByToken(WenoteApplication.getInstance().getCurrentUserToken(), Long.valueOf(mProfile.getUid()), 1, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int i, String resultJson, Exception exception) {
                LogUtil.d("resultJson="+resultJson);
                // A null result returns before the label is touched, so the card keeps showing the
                // followed state.
                if (resultJson == null) return;
                mTvAuthorFollow.setText("+ 关注");
                mTvAuthorFollow.setTextColor(getContext().getColor(R.color.title_bar_text_slt));
                isFollowed = false;
                ((NotesListFragment)baseFragment).updateFollow(Long.valueOf(mProfile.getUid()),false);
                // The reply is wrapped in brackets so that a single JSON object parses as a
                // one-element Follow list.
                List<Follow> followList = JSON.parseArray("[" + resultJson + "]",Follow.class);
                if (followList != null && !followList.isEmpty() && followList.get(0) != null) {
                    Follow f = followList.get(0);
                }
            }
        });
    }

    /**
     * The tag read in the click listener picks the request: liked notes get a delete, the rest a
     * post.
     */
    private void addLike(Note note, boolean isLiked) {
        if (isLiked) {
            deleteLike(note);
        } else {
            postLike(note);
        }
    }

    private void postLike(Note note) {
        HttpRequest.postNoteLikesByToken(WenoteApplication.getInstance().getCurrentUserToken(), note.getId(), 2001, (NotesListFragment) baseFragment);
    }

    private void deleteLike(Note note) {
        HttpRequest.deleteNoteLikesByToken(WenoteApplication.getInstance().getCurrentUserToken(), note.getId(), 2002, (NotesListFragment) baseFragment);
    }

    /**
     * Removing a favorite asks for confirmation first; adding one posts right away.
     */
    private void addFav(Note note, boolean isFaved) {
        if (isFaved) {
            startDeleteFavAlert(mNote);
        } else {
            postFav(note);
        }
    }

    private void postFav(Note note) {
        HttpRequest.postNoteFavoritesByToken(WenoteApplication.getInstance().getCurrentUserToken(), note.getId(), 2003, (NotesListFragment) baseFragment);
    }

    private void deleteFav(Note note) {
        HttpRequest.deleteNoteFavoritesByToken(WenoteApplication.getInstance().getCurrentUserToken(), note.getId(), 2004, (NotesListFragment) baseFragment);
    }
    /**
     * Filled by slot 0's load callback and cleared in setData; null means no page bitmap is ready
     * yet.
     */
    private Bitmap mThumbnailBitmap = null;
    /**
     * Builds a web page share message holding a link with the note id, the note title and a fixed
     * description, then sends it to a chat session through the WeChat API. The thumbnail is the
     * cached first page scaled to 150 x 150, or the small app logo when none has loaded. The share
     * count request follows sendReq right away, without waiting for the share result.
     */
    private void shareByWx(Note note){
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = "https://api.sample-app.example/launch.html?note_id="+note.getId();
        WXMediaMessage message = new WXMediaMessage(webpageObject);
        message.title = note.getTitle();
        message.description = "我在学霸笔记发现了一个不错的笔记，赶快来看看吧。";
        if(mThumbnailBitmap!=null){
            Bitmap thumb = Bitmap.createScaledBitmap(mThumbnailBitmap, 150, 150, true);
            message.thumbData = AppUtil.bmpToByteArray(thumb, true);
        }else{
            Bitmap thumb = BitmapFactory.decodeResource(baseFragment.getResources(), R.drawable.app_logo_small);
            message.thumbData = AppUtil.bmpToByteArray(thumb, true);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = AppUtil.buildTransaction("webpage");
        req.message = message;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        WenoteApplication.getInstance().getWxApi().sendReq(req);
        HttpRequest.postNoteShareByToken(WenoteApplication.getInstance().getCurrentUserToken(), note.getId(), 2005, (NotesListFragment) baseFragment);
    }

}
