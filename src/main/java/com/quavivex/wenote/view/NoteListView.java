/*
 * Fills one note row in a list. createView caches the child views once, then bindView writes
 * title, update time, counts, cover image, page count and a status label for each note. If
 * setCheckChangeCallback was given a callback before binding, the row shows a checkbox and reports
 * check changes with the bound note, and option-button clicks are ignored. Otherwise the option
 * button goes to login when logged out, or to the pay screen for another user's note. mNote and
 * isMyNote carry state from bindView to onClick.
 */
package com.quavivex.wenote.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elranex.library.base.BaseActivity;
import com.elranex.library.base.BaseView;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.LoginActivity;
import com.quavivex.wenote.activity.WenotePayActivity;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.model.HttpFile;
import com.quavivex.wenote.model.Note;
import com.quavivex.wenote.model.Notebook;
import com.quavivex.wenote.util.AppUtil;
import com.quavivex.wenote.util.TimeUtil;
import com.quavivex.wenote.util.Utils;

import java.util.Date;
import java.util.List;
import java.util.function.BiConsumer;

/**
 * 笔记主页View控件
 */
public class NoteListView extends BaseView<Note> implements View.OnClickListener , CompoundButton.OnCheckedChangeListener{
    Note mNote;     // View绑定的Note数据

    private ImageView mIvImage1;
    private TextView mTvNoteTitle, mTvNotePrice, mTvSaleCount, mTvPagesCount1,
            mTvLikeCount, mTvCommentCount, mTvFavoriteCount;
    private Button mBtnOption;
    private TextView mTvNoPublish1;      // 状态
    private TextView mTvUpdateTime;     // 更新时间
    private BaseActivity mActivity;
    private CheckBox mCbSelected;

    // 如果是当前用户的笔记, 则为true
    boolean isMyNote = false;

    /**
     * Null turns selection mode off. bindView reads it, so it must be set before binding to take
     * effect.
     */
    private BiConsumer<Note, Boolean> mCheckChangeCallback = null;      // 这是CheckBox的回调接口

    public NoteListView(Activity mActivity, ViewGroup parentView) {
        super(mActivity, R.layout.notes_list_item, parentView);
        // The cast needs a BaseActivity; any other Activity throws ClassCastException here.
        this.mActivity = (BaseActivity)mActivity;
    }

    /**
     * Caches each child view so bindView only writes to fields; bindView dereferences them, so
     * this must run first.
     */
    @Override
    public View createView() {
        mIvImage1 = findView(R.id.iv_image_1);
        mTvNoteTitle = findView(R.id.tv_note_title);
        mTvNotePrice = findView(R.id.tv_note_price);
        mTvSaleCount = findView(R.id.tv_sale_count);
        mBtnOption = findView(R.id.btn_option);
        mTvNoPublish1 = findView(R.id.tv_no_publish_1);
        mTvPagesCount1 = findView(R.id.tv_pages_count_1);
        mTvUpdateTime = findView(R.id.tv_update_time);
        mCbSelected = findView(R.id.checkbox);
        mTvLikeCount = findView(R.id.tv_like_count);
        mTvCommentCount = findView(R.id.tv_comment_count);
        mTvFavoriteCount = findView(R.id.tv_fav_count);
        return super.createView();
    }

    @Override
    public void bindView(Note data) {
        // A null note gives the base class an empty Note, then returns early. This row's own views
        // keep whatever they showed before.
        super.bindView(data != null ? data : new Note());
        if(data == null){
            return;
        }

        mNote = data;

        // 判断是否是当前用户的笔记.
        if(!TextUtils.isEmpty(data.getUid())){
            // The uid string is parsed as a number, so a non-numeric uid throws
            // NumberFormatException.
            if(Long.valueOf(data.getUid()) == WenoteApplication.getInstance().getCurrentUserId()){
                isMyNote = true;
            }
        }

        mCbSelected.setVisibility(mCheckChangeCallback != null ? VISIBLE : GONE);
        // selected comes from BaseView; the box can show as checked only in selection mode.
        mCbSelected.setChecked(mCheckChangeCallback != null && selected);
        mCbSelected.setOnCheckedChangeListener(mCheckChangeCallback != null ? this : null);
        mCbSelected.setEnabled(true);
        mCbSelected.setAlpha(1f);

        String title = data.getTitle();
        Notebook notebook = data.getNotebook();
        // With notebook "Math" and title "Ch1" this gives "《Math》Ch1". With no notebook it gives
        // two spaces then "Ch1".
        title = notebook != null ? "《" + notebook.getTitle() + "》" + title : "  " + title;
        // 设置主页笔记标题
        mTvNoteTitle.setText(title);

        Date lastUpdateTime = AppUtil.parseDate(data.getUpdated_at());
        // A date that fails to parse leaves the previous text in place.
        if(lastUpdateTime != null){
            mTvUpdateTime.setText(TimeUtil.getTimeFormatText(lastUpdateTime));
        }

        data.getPrice();
        mTvNotePrice.setVisibility(GONE);
        mTvSaleCount.setVisibility(GONE);

        mTvLikeCount.setText(Utils.formatCount(data.get_like_count(), true));
        mTvCommentCount.setText(Utils.formatCount(data.get_comment_count(), true));
        mTvFavoriteCount.setText(Utils.formatCount(data.get_favorite_count(), true));

        mBtnOption.setVisibility(GONE);

        List<HttpFile> pages = data.getPages();
        // The first page is the cover; thumbnail(0.1f) shows a 10%-size preview while the full
        // image loads.
        if(pages != null && pages.size() > 0 && pages.get(0) != null) {
            Glide.with(context)
                    .asBitmap()
                    .load(pages.get(0).getUrl())
                    .thumbnail(0.1f)
                    .into(mIvImage1);
            // For example, three pages show "3P".
            mTvPagesCount1.setText(pages.size()+"P");
        }else{
            // Cancels any pending load for this view, so a reused row doesn't later get another
            // note's cover.
            Glide.with(context).clear(mIvImage1);
            mIvImage1.setImageBitmap(null);
            mTvPagesCount1.setText("0P");
        }
        // Progress is checked before status, so progress 0 or 2 wins over status. For example,
        // progress 1 with status 0 shows "未发布".
        if (data.getProgress() == 0) {
            mTvNoPublish1.setVisibility(VISIBLE);
            mTvNoPublish1.setText("上传中");   // 还在上传
        }
        else if (data.getProgress() == 2) {
            mTvNoPublish1.setVisibility(VISIBLE);
            mTvNoPublish1.setText("上传失败"); // 上传失败
        }else if(data.getStatus() == 0 ){
            mTvNoPublish1.setVisibility(VISIBLE);
            mTvNoPublish1.setText("未发布");   // 未发布
        }
        else {
            // INVISIBLE rather than GONE keeps the label's space, so the row layout doesn't shift.
            mTvNoPublish1.setVisibility(INVISIBLE);
        }
        mBtnOption.setOnClickListener(this);
    }

    /**
     * 设置CheckBox的监听事件
     * @param callback
     */
    public void setCheckChangeCallback(BiConsumer<Note, Boolean> callback) {
        this.mCheckChangeCallback = callback;
    }

    @Override
    public void onClick(View v) {
        // In selection mode, clicks on the option button do nothing.
        if(mCheckChangeCallback != null){
            return;
        }
        if(v.getId() == R.id.btn_option){
            // 判断是否登录
            if(WenoteApplication.getInstance().isLoggedIn()){
                // isMyNote holds the value from the latest bindView call.
                if(isMyNote){
                    mActivity.showLongToast("待完善 发布");
                } else {
                    mActivity.toActivity(WenotePayActivity.createIntent(mActivity, mNote.getId()));
                }
            }else{
                mActivity.toActivity(LoginActivity.createIntent(mActivity));
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(mCheckChangeCallback != null){
            // data is the note stored by super.bindView, so the callback gets the note this row
            // currently shows.
            mCheckChangeCallback.accept(data, isChecked);
        }
    }
}
