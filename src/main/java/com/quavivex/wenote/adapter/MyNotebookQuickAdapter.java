/*
 * Binds each notebook row: the title, up to three note previews (cover, page count, title, upload
 * or publish label) and buttons that open the notebook or the note editor. convert fills the
 * shared view fields through initView, resetView undoes what the previous bind hid, and setView
 * fills the previews or switches to the empty layout. The view fields point only at the row being
 * bound, so they are valid only inside one convert call.
 */
package com.quavivex.wenote.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elranex.library.base.BaseActivity;
import com.elranex.library.base.BaseFragment;
import com.elranex.library.util.CommonUtil;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.NoteActivity;
import com.quavivex.wenote.activity.NoteEditActivity;
import com.quavivex.wenote.activity.NotebookActivity;
import com.quavivex.wenote.model.Note;
import com.quavivex.wenote.model.Notebook;
import com.quavivex.wenote.util.AppUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 全部笔记列表适配器
 */
public class MyNotebookQuickAdapter extends BaseQuickAdapter<Notebook, BaseViewHolder> {
  private static final String TAG = "NotebookQuickAdapter";

  private BaseFragment baseFragment;

  /**
   * This and the other view fields are overwritten by initView on each bind, so between binds they
   * refer to whichever row was converted last.
   */
  private TextView mTvBookTitle;

  private Button mBtnOption1;
  private Button mBtnOption2;

  private LinearLayout mLlOptionsLine;
  // 笔记内容容器
  private LinearLayout mLlNoteContent;
  // 无笔记容器
  private LinearLayout mLlNoContent;


  /**
   * Parallel arrays indexed by preview slot 0 to 2: slot i uses the i-th id of each array, so all
   * five must keep the same length and order.
   */
  private int[] noteViewIds = new int[]{R.id.ll_note_1, R.id.ll_note_2, R.id.ll_note_3};
  private int[] noteImageIds = new int[]{R.id.iv_image_1, R.id.iv_image_2, R.id.iv_image_3};
  private int[] notePagesCountIds = new int[]{R.id.tv_pages_count_1, R.id.tv_pages_count_2, R.id.tv_pages_count_3};
  private int[] noteTitleIds = new int[]{R.id.tv_msg_content_title1, R.id.tv_msg_content_title2, R.id.tv_msg_content_title3};
  // 笔记未发布标记
  private int[] noteNoPublishIds = new int[]{R.id.tv_no_publish_1, R.id.tv_no_publish_2, R.id.tv_no_publish_3};

  public MyNotebookQuickAdapter(BaseFragment baseFragment) {
    super(R.layout.notebook_list_item);
    this.baseFragment = baseFragment;
  }

  @Override
  public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return super.onCreateViewHolder(parent, viewType);
  }

  private void initView(BaseViewHolder helper) {
    mTvBookTitle = helper.getView(R.id.tv_msg_content_title);

    mBtnOption1 = helper.getView(R.id.btn_option_1);
    mBtnOption2 = helper.getView(R.id.btn_option_2);

    mLlOptionsLine = helper.getView(R.id.ll_options_line);

    mLlNoteContent = helper.getView(R.id.ll_note_content);
    mLlNoContent = helper.getView(R.id.ll_no_content);

  }

  @Override
  protected void convert(BaseViewHolder helper, Notebook item) {
    // initView must run before resetView and the listeners below, since both read the fields it
    // sets.
    initView(helper);
    final Notebook notebook = item;
    resetView(helper);
    helper.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        baseFragment.toActivity(NotebookActivity.createIntent(baseFragment.getContext(), notebook.getId(), true));
      }
    });
    // Opens the same notebook screen as tapping the row; setView shows this button only when the
    // notebook has more than three notes.
    mBtnOption1.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        baseFragment.toActivity(NotebookActivity.createIntent(baseFragment.getContext(), notebook.getId(), true));
      }
    });
    mBtnOption2.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        baseFragment.toActivity(NoteEditActivity.createIntentByBook(baseFragment.getContext(), notebook.getId()), 0, true);
      }
    });
    // 设置标题
    mTvBookTitle.setText(item.getTitle());
    // 显示笔记内容
    setView(helper, item.getNotes());
  }

  private void toast(String text) {
    Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
  }

  /**
   * Recycled holders keep the visibility left by their last bind, so every view setView may hide
   * is made visible again before the new notebook is applied.
   */
  private void resetView(BaseViewHolder viewHelper){
    mLlNoteContent.setVisibility(View.VISIBLE);
    mLlNoContent.setVisibility(View.GONE);
    mBtnOption1.setVisibility(View.VISIBLE);
    mLlOptionsLine.setVisibility(View.VISIBLE);
    for(int i:noteViewIds){
      viewHelper.getView(i).setVisibility(View.VISIBLE);
    }
    for(int i:noteNoPublishIds){
      viewHelper.getView(i).setVisibility(View.VISIBLE);
    }
  }
  /**
   * 根据笔记列表，显示前3个笔记
   */
  private void setView(BaseViewHolder viewHelper, List<Note> lst) {
    // A null or empty list switches the row to the no-notes layout and hides the more button with
    // its divider line.
    if(lst==null|| lst.size()<=0){
      mLlNoteContent.setVisibility(View.GONE);
      mLlNoContent.setVisibility(View.VISIBLE);
      mBtnOption1.setVisibility(View.GONE);
      mLlOptionsLine.setVisibility(View.GONE);
      return;
    }
    // 排序
    AppUtil.sortDataList(lst);
    // The list goes through AppUtil.sortDataList first, so the previews are the first three in
    // that order.
    int showCount = 0;
    List<Note> showNotes = new ArrayList<>();
    for (final Note pTaper : lst) {
      if (showCount >= noteImageIds.length)
        break;
      final ImageView imageView = (ImageView) viewHelper.getView(noteImageIds[showCount]);
      final Note note = pTaper;
      // The note id tagged on the ImageView lets the async Glide callback check that the view is
      // still bound to this note; if the holder was rebound meanwhile, the late bitmap is dropped.
      imageView.setTag(R.id.glide_bind_image, note.getId());
      if (note.getPages() != null && note.getPages().size() > 0) {
        Glide.with(mContext).asBitmap().load(note.getPages().get(0).getUrl()).into(new SimpleTarget<Bitmap>() {
          @Override
          public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            if (Objects.equals(imageView.getTag(R.id.glide_bind_image), note.getId())) {
              imageView.setImageBitmap(CommonUtil.toRoundCorner(resource, 9));
            }
          }
        });
      } else {
        // Without pages the tag becomes 0 so a pending load for an earlier note fails the tag
        // check, and the old image is cleared.
        imageView.setTag(R.id.glide_bind_image, 0);
        imageView.setImageDrawable(null);
      }
      imageView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Opening the note goes through AppUtil.checkNoteFailedProgress, which receives the
          // NoteActivity launch with note id and notebook id as a callback.
          AppUtil.checkNoteFailedProgress((BaseActivity) baseFragment.getActivity(), note, () -> {
            baseFragment.toActivity(
                NoteActivity.createIntent(baseFragment.getContext(), note.getId(), Long.valueOf(note.getBook_id())), 0, true);
          });
        }
      });
      ((TextView) viewHelper.getView(notePagesCountIds[showCount])).setText((note.getPages() != null ? note.getPages().size() : 0) + "P");
      ((TextView) viewHelper.getView(noteTitleIds[showCount])).setText(note.getTitle());
      // The page label above reads "5P" for five pages and "0P" when pages is null. Upload
      // progress outranks publish status: progress 0 shows uploading, 2 shows upload failed, and
      // only otherwise does status 0 show unpublished; any other case hides the label with
      // INVISIBLE, keeping its space.
      TextView tvNoPublish = viewHelper.getView(noteNoPublishIds[showCount]);
      if (note.getProgress() == 0) {
        tvNoPublish.setVisibility(View.VISIBLE);
        tvNoPublish.setText("上传中");
      } else if (note.getProgress() == 2) {
        tvNoPublish.setVisibility(View.VISIBLE);
        tvNoPublish.setText("上传失败");
      } else if (note.getStatus() == 0) {
        tvNoPublish.setVisibility(View.VISIBLE);
        tvNoPublish.setText("未发布");
      } else {
        tvNoPublish.setVisibility(View.INVISIBLE);
      }
      showNotes.add(note);
      showCount++;
      if (showCount > 2) {
        break;
      }
    }
    // 是否显示更多
    if (lst.size() > 3) {
      mBtnOption1.setVisibility(View.VISIBLE);
      mLlOptionsLine.setVisibility(View.VISIBLE);
    } else {
      mBtnOption1.setVisibility(View.GONE);
      mLlOptionsLine.setVisibility(View.GONE);
    }
    // 隐藏没用的布局
    if (showNotes.size() < 3) {
      // Empty slots from showCount to 2 become INVISIBLE, not GONE, so filled previews keep their
      // positions; with two notes only slot 2 is hidden.
      for (int i = showCount; i <= 2; i++) {
        ((LinearLayout) viewHelper.getView(noteViewIds[i])).setVisibility(View.INVISIBLE);
      }
    }
    // 若没笔记，不显示按钮和背景
    if(showNotes.size()==0){
      mLlNoteContent.setVisibility(View.GONE);
      mLlNoContent.setVisibility(View.VISIBLE);
      mBtnOption1.setVisibility(View.GONE);
      mLlOptionsLine.setVisibility(View.GONE);
    }
  }
}
