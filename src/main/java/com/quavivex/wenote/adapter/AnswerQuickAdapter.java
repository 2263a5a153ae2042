/*
 * Binds each Answer in a list row: author name, school, avatar and follow button, answer text,
 * first linked note, relative time, like state and count, and up to three preview images. convert
 * runs for every row bound, so every view it may hide or fill is reset or overwritten before use.
 * Like and follow taps go through the HTTP helper with the host activity cast to QuestionActivity
 * as the listener. Unfollow opens a confirmation dialog whose callback comes back to this adapter.
 * The row's follow view and profile are kept in fields so the callback can update them.
 */
package com.quavivex.wenote.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elranex.library.base.BaseActivity;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.manager.CacheManager;
import com.elranex.library.ui.AlertDialog;
import com.elranex.library.util.JSON;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.AnswerActivity;
import com.quavivex.wenote.activity.LoginActivity;
import com.quavivex.wenote.activity.NoteActivity;
import com.quavivex.wenote.activity.QuestionActivity;
import com.quavivex.wenote.activity.UserProfileActivity;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.model.Answer;
import com.quavivex.wenote.model.Follow;
import com.quavivex.wenote.model.HttpFile;
import com.quavivex.wenote.model.Note;
import com.quavivex.wenote.model.Notebook;
import com.quavivex.wenote.model.Profile;
import com.quavivex.wenote.model.Question;
import com.quavivex.wenote.util.AppUtil;
import com.quavivex.wenote.util.HttpRequest;
import com.quavivex.wenote.util.LogUtil;
import com.quavivex.wenote.util.TimeUtil;
import com.quavivex.wenote.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AnswerQuickAdapter extends BaseQuickAdapter<Answer, BaseViewHolder> implements AlertDialog.OnDialogButtonClickListener {
    private static final String TAG = "AnswerQuickAdapter";

    /**
     * The host activity, used for navigation, colors and Glide, and cast to QuestionActivity
     * whenever a like or follow request is sent.
     */
    private BaseActivity mActivity;
    /**
     * These view fields point at the views of the row most recently passed to convert, and
     * initView replaces them on every bind.
     */
    private TextView mTvAuthorName;
    private ImageView mIvAuthorAvatar;
    private TextView mTvAuthorSchool;
    private TextView mTvAuthorFollow;
    private TextView mTvAnswerContent;
    private LinearLayout mLlNote;
    private TextView mTvNoteTitle;
    private Question mQuestion;
    private TextView mTvAnswerTime;

    private ImageView mIvLikeIcon;
    private LinearLayout mLlLikeView;
    private TextView mTvAnswerLikeCount;

    private Answer mAnswer;
    /**
     * Shared by all rows, so the follow click handler reloads it from that row's answer before
     * deciding whether to follow or unfollow.
     */
    private boolean isFollowed=false;
    /**
     * The only request code onDialogButtonClick handles, given to the unfollow confirmation
     * dialog.
     */
    private final int REQUEST_CODE_DELETE_FOLLOW=0;
    /**
     * Holds the author whose unfollow is awaiting confirmation, between startDeleteAlert and the
     * dialog callback.
     */
    Profile mProfile;
    /**
     * The follow button that was tapped, kept so that a later unfollow response updates that exact
     * view.
     */
    private TextView mTvFollowClicked;

    public AnswerQuickAdapter(BaseActivity activity) {
        super(R.layout.answer_list_item);
        mActivity=activity;
    }

    /**
     * The question's title is passed to AnswerActivity when a row is tapped; with no question set,
     * null is passed instead.
     */
    public void setQuestion(Question question){
        this.mQuestion=question;
    }

    /**
     * Image slot ids; their count, three, caps how many images a row shows.
     */
    private int[] noteImageIds=new int[]{
            R.id.iv_image_1,
            R.id.iv_image_2,
            R.id.iv_image_3
    };

    /**
     * Page containers parallel to noteImageIds: entry i wraps image slot i, so both arrays must
     * stay the same length and order.
     */
    private int[] pageViewIds=new int[]{
            R.id.ll_page_1,
            R.id.ll_page_2,
            R.id.ll_page_3
    };

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return super.onCreateViewHolder(parent, viewType);
    }



    private void initView(BaseViewHolder holder){
        mTvAuthorName=holder.getView(R.id.tv_author_name);
        mIvAuthorAvatar=holder.getView(R.id.iv_author_avatar);
        mTvAuthorSchool=holder.getView(R.id.tv_author_school);
        mTvAuthorFollow=holder.getView(R.id.tv_author_follow);
        mTvAnswerContent=holder.getView(R.id.tv_answer_content);
        mTvAnswerTime=holder.getView(R.id.tv_answer_time);
        mTvAnswerLikeCount=holder.getView(R.id.tv_answer_like_count);
        mIvLikeIcon=holder.getView(R.id.iv_like_icon);
        mLlLikeView=holder.getView(R.id.ll_like_view);
        mLlNote=holder.getView(R.id.ll_note);
        mTvNoteTitle=holder.getView(R.id.tv_note_title);
    }

    @Override
    protected void convert(BaseViewHolder holder, final Answer answer) {
        // initView must run first, because every step below reads the view fields it fills.
        initView(holder);
        // A previous bind may have hidden page containers, so they are all made visible again
        // before setNotePages decides which to hide.
        resetView(holder);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=AnswerActivity.createIntent(mActivity,answer.getId(),mQuestion == null ? null : mQuestion.getTitle());
                mActivity.toActivity(intent);
            }
        });


        Profile profile=answer.get_userProfile();
        if(profile!=null) {
            mTvAuthorName.setText(profile.getNickname());
            mTvAuthorSchool.setText(Utils.formatUserSchool(profile));
            AppUtil.setProfileAvatar(profile, mActivity, mIvAuthorAvatar);

            Profile currentUser=WenoteApplication.getInstance().getProfile();
            // The follow button is hidden on the reader's own answers; INVISIBLE keeps its space
            // so the row layout does not shift.
            if(currentUser!=null && profile.getId() == currentUser.getId()){
                mTvAuthorFollow.setVisibility(View.INVISIBLE);
            }else{
                mTvAuthorFollow.setVisibility(View.VISIBLE);
                //判断用户是否已关注
                if (answer.is_followed()) {
                    mTvAuthorFollow.setText("已关注");
                    mTvAuthorFollow.setTextColor(mActivity.getColor(R.color.gray_text_3));
                    isFollowed=true;
                }else{
                    mTvAuthorFollow.setText("+ 关注");
                    mTvAuthorFollow.setTextColor(mActivity.getColor(R.color.title_bar_text_slt));
                    isFollowed=false;
                }
            }
            mIvAuthorAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mActivity.toActivity(UserProfileActivity.createIntent(mActivity,Long.valueOf(profile.getUid())));
                }
            });

            mTvAuthorFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The answer's own flag is read at tap time, because isFollowed may have been
                    // set by a different row bound later.
                    isFollowed=answer.is_followed();
                    mTvFollowClicked=(TextView) view;
                    doFollow(profile);
                }
            });

        }


        mTvAnswerContent.setText(answer.getContent());

        //笔记
        List<Note> notes=answer.get_note();
        // Only the first note is shown; a missing list, an empty list, a null first note or an id
        // of zero or less hides the note bar.
        if(notes!=null && notes.size()>0){
            Note firstNote=notes.get(0);
            if(firstNote!=null && firstNote.getId() > 0 ){
                String noteTitle="";
                CacheManager cacheManager = CacheManager.getInstance();
                long noteId=firstNote.getId();
                // The cache is keyed by the note id as a string, and a cached copy can supply the
                // notebook title.
                Note note = (Note) cacheManager.get(Note.class, "" + noteId);
                if (note != null){
                    noteTitle=note.getTitle();
                    Notebook notebook=note.getNotebook();
                    if(notebook!=null){
                        // For example, a notebook titled Math and a note titled Ch1 give
                        // 《Math》Ch1.
                        noteTitle="《"+notebook.getTitle()+"》"+noteTitle;
                    }
                    mTvNoteTitle.setText(noteTitle);
                }else{
                    // On a cache miss the title embedded in the answer is shown without any
                    // notebook prefix.
                    mTvNoteTitle.setText(firstNote.getTitle());
                }
                mLlNote.setVisibility(View.VISIBLE);
                mLlNote.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mActivity.toActivity(NoteActivity.createIntent(mActivity,firstNote.getId()));
                    }
                });
            }else{
                mLlNote.setVisibility(View.GONE);
            }
        }else{
            mLlNote.setVisibility(View.GONE);
        }

        // An unparseable timestamp clears the text, so a recycled row does not keep the previous
        // answer's time.
        Date date= AppUtil.parseDate(answer.getCreated_at());
        if(date!=null){
            mTvAnswerTime.setText(TimeUtil.getTimeFormatText(date));
        }else{
            mTvAnswerTime.setText("");
        }

        // The Boolean tag on the like view records the current like state; the click handler reads
        // it to choose between adding and removing a like.
        if(answer.is_liked()){
            mIvLikeIcon.setImageResource(R.drawable.icon_ax);
            mLlLikeView.setTag(true);
        }else{
            mIvLikeIcon.setImageResource(R.drawable.icon_ax_1);
            mLlLikeView.setTag(false);
        }

        // The count is prefixed with a space, so 7 likes display as " 7".
        mTvAnswerLikeCount.setText(" "+answer.get_like_count());

        mLlLikeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(isLoggedIn()){
                    // Tapping while logged out only opens the login screen; the tag is read just
                    // when a request will be sent.
                    boolean is_liked= (boolean) view.getTag();
                    addLike(answer, is_liked);
                }
            }
        });

        setNotePages(holder,answer.getImages());
    }


    /**
     * Returns false after starting LoginActivity when no user is logged in, so callers only need
     * to check the result.
     */
    private boolean isLoggedIn(){
        if(WenoteApplication.getInstance().isLoggedIn() == false) {
            Intent intent= LoginActivity.createIntent(mActivity);
            mActivity.toActivity(intent);
            return false;
        }

        return true;
    }

    /**
     * Toggles the like: a liked answer gets a delete request, an unliked one gets a post request.
     */
    private void addLike(Answer answer,boolean is_liked){
        if(is_liked){
            deleteLike(answer);
        }else{
            postLike(answer);
        }
    }

    /**
     * The response goes to the host activity under request code 1004, or 1005 for a delete, so the
     * host must be a QuestionActivity.
     */
    private void postLike(Answer answer){
        HttpRequest.postAnswerLikesByToken(WenoteApplication.getInstance().getCurrentUserToken(),answer.getId(), 1004, (QuestionActivity)mActivity);
    }

    private void deleteLike(Answer answer){
        HttpRequest.deleteAnswerLikesByToken(WenoteApplication.getInstance().getCurrentUserToken(),answer.getId(), 1005, (QuestionActivity)mActivity);
    }

    /**
     * A followed author needs confirmation first, so the profile is saved for the dialog callback;
     * an unfollowed author is followed at once.
     */
    private void doFollow(Profile profile){
        if(isFollowed){
            mProfile=profile;
            startDeleteAlert(profile);
        }else{
            postFollow(profile);
        }
    }

    /**
     * The flag is set before the request is sent; the response is handled by the host activity
     * under request code 1025.
     */
    private void postFollow(final Profile profile){

        isFollowed=true;
        HttpRequest.postFollowByToken(WenoteApplication.getInstance().getCurrentUserToken(), Long.valueOf(profile.getUid()), 1025, (QuestionActivity)mActivity);


    }

    /**
     * This adapter is the dialog's listener, so the answer arrives in onDialogButtonClick with
     * REQUEST_CODE_DELETE_FOLLOW.
     */
    private void startDeleteAlert(Profile profile){
        AlertDialog dialog = new AlertDialog(mActivity, null, "不再关注 "+profile.getNickname(), true, REQUEST_CODE_DELETE_FOLLOW, this);
        dialog.show();
    }

    @Override
    public void onDialogButtonClick(int requestCode, boolean isPositive){
        // A cancel or negative choice does nothing, and the author stays followed.
        if(!isPositive) return;

        switch (requestCode) {
            case REQUEST_CODE_DELETE_FOLLOW:
                deleteFollow(mProfile);
                break;
        }
    }

    private void deleteFollow(final Profile profile){

        isFollowed=false;
        // The tapped view is captured now, because mTvFollowClicked may change before the response
        // arrives.
        final TextView followView=mTvFollowClicked;

        HttpRequest.deleteFollowByToken(WenoteApplication.getInstance().getCurrentUserToken(), Long.valueOf(profile.getUid()), 1, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {

                LogUtil.d("resultJson="+resultJson);
                // A null response leaves the button showing the followed label.
                if(resultJson==null){

                    return;
                }

                followView.setText("+ 关注");
                followView.setTextColor(mActivity.getColor(R.color.title_bar_text_slt));

                // The host is told that this author's uid is no longer followed, and the button
                // returns to the follow label.
                isFollowed=false;
                ((QuestionActivity)mActivity).updateFollow(Long.valueOf(profile.getUid()),false);

                List<Follow> mFollows= JSON.parseArray("["+resultJson+"]", Follow.class);

                if(mFollows!=null && !mFollows.isEmpty() && mFollows.get(0)!=null){
                    Follow mFollow = mFollows.get(0);


                }

            }
        });
    }



    /**
     * Restores all three page containers to VISIBLE, undoing what setNotePages hid or removed in
     * an earlier bind.
     */
    private void resetView( BaseViewHolder holder){
        for (int id:pageViewIds){
            holder.getView(id).setVisibility(View.VISIBLE);
        }

    }


    /**
     * Fills image slots in order, one per image. For example, two images fill slots 0 and 1 and
     * make page 2 INVISIBLE. Five images stop at three and hide nothing. No images at all make all
     * three pages GONE.
     */
    private void setNotePages(BaseViewHolder holder, List<HttpFile> images){
        int count=0;
        if(images!=null && images.size() > 0){
            List<HttpFile> imagesShown = new ArrayList<HttpFile>();

            for(HttpFile image:images){

                // Stops at the number of slots, so images past the third are ignored.
                if(count >= noteImageIds.length) break;

                final ImageView imageView = holder.getView(noteImageIds[count]);
                // The slot is cleared and its tag dropped first, so a recycled view never shows an
                // image from another row.
                imageView.setImageDrawable(null);
                imageView.setTag(null);

                String url=null;
                if(image!=null && !TextUtils.isEmpty(image.getUrl())){
                    // A resize query is added to the URL, so the server returns a scaled copy
                    // rather than the full image.
                    url=image.getUrl()+ "?x-oss-process=image/resize,h_200,m_lfit";
                    final String requestUrl=url;
                    imageView.setTag(url);
                    Glide.with(mActivity)
                            .asBitmap()
                            .load(url)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    // The bitmap is only applied if the view's tag still holds
                                    // this URL; if the view was rebound in the meantime, the late
                                    // result is dropped.
                                    if(requestUrl.equals(imageView.getTag())){
                                        imageView.setImageBitmap(resource);
                                    }
                                }
                            });
                }

                // Null or URL-less images still take a slot, which stays blank but visible.
                imagesShown.add(image);
                count++;
            }

            // Pages from index count onward become INVISIBLE rather than GONE, so rows with fewer
            // images keep the same width per image.
            if(imagesShown.size() < 3){
                for (int i = count; i <= pageViewIds.length-1; i++) {
                    LinearLayout pageView = holder.getView(pageViewIds[i]);
                    pageView.setVisibility(View.INVISIBLE);
                }
            }

            return;
        }

        // Reached only with a null or empty image list; GONE removes the whole image strip from
        // the layout.
        for (int id:pageViewIds){
            holder.getView(id).setVisibility(View.GONE);
        }



    }
}
