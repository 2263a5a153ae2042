/*
 * Binds Notebook items into notebook_list_item rows that preview up to three of the book's notes.
 * Each preview slot has a first-page image, a page count, a title and a status label. convert
 * captures the row's views into fields with initView, makes them visible again with resetView,
 * wires the row and buttons, then fills the slots in setView. resetView and setView read those
 * fields, so initView must run first on every bind, and the fields point at whichever row was
 * bound last. Several choices depend on whether the host activity is UserProfileActivity, which
 * hides the editing controls and upload status.
 */
package com.quavivex.wenote.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elranex.library.base.BaseActivity;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.NoteActivity;
import com.quavivex.wenote.activity.NoteEditActivity;
import com.quavivex.wenote.activity.NotebookActivity;
import com.quavivex.wenote.activity.UserProfileActivity;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.model.HttpFile;
import com.quavivex.wenote.model.Note;
import com.quavivex.wenote.model.Notebook;
import com.quavivex.wenote.model.Profile;
import com.quavivex.wenote.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class ProfileNotebookQuickAdapter extends BaseQuickAdapter<Notebook, BaseViewHolder>
{
    private static final String TAG = "ProfileNotebookQuickAdapter";

    /**
     * Host activity. It starts screens and is checked with instanceof UserProfileActivity to
     * choose the profile-view layout.
     */
    private BaseActivity mActivity;

    public ProfileNotebookQuickAdapter(BaseActivity activity)
    {
        super(R.layout.notebook_list_item);
        mActivity = activity;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return super.onCreateViewHolder(parent, viewType);
    }



    private LinearLayout mLlNoteContent;
    private LinearLayout mLlNoContent;
    private LinearLayout mLlOptionsLine;
    private View mViewBottomLine;
    private TextView mTvBookTitle;
    private Button mBtnOption1;
    private Button mBtnOption2;

    /**
     * The five arrays are parallel and indexed by note slot 0 to 2; each slot's views are looked
     * up through the same index.
     */
    private int[] noteViewIds = {R.id.ll_note_1, R.id.ll_note_2, R.id.ll_note_3};
    private int[] noteImageIds = {R.id.iv_image_1, R.id.iv_image_2, R.id.iv_image_3};
    private int[] notePagesCountIds = {R.id.tv_pages_count_1, R.id.tv_pages_count_2, R.id.tv_pages_count_3};
    private int[] noteTitleIds = {R.id.tv_msg_content_title1, R.id.tv_msg_content_title2, R.id.tv_msg_content_title3};
    private int[] noteNoPublishIds = {R.id.tv_no_publish_1, R.id.tv_no_publish_2, R.id.tv_no_publish_3};


    /**
     * Must run at the start of each bind, because the same fields are reused for every row.
     */
    private void initView(BaseViewHolder viewHolder)
    {
        mTvBookTitle = viewHolder.getView(R.id.tv_msg_content_title);
        mBtnOption1 = viewHolder.getView(R.id.btn_option_1);
        mBtnOption2 = viewHolder.getView(R.id.btn_option_2);
        mLlOptionsLine = viewHolder.getView(R.id.ll_options_line);
        mLlNoteContent = viewHolder.getView(R.id.ll_note_content);
        mLlNoContent = viewHolder.getView(R.id.ll_no_content);
        mViewBottomLine = viewHolder.getView(R.id.view_bottom_line);
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, final Notebook notebook)
    {
        initView(viewHolder);
        resetView(viewHolder);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The viewer counts as owner only when the notebook carries a profile whose id
                // equals the current app profile's id. A missing profile means not owner.
                Profile profile = notebook.get_userProfile();
                boolean isOwner = false;
                if(profile != null && profile.getId() == WenoteApplication.getInstance().getProfile().getId())
                {
                    isOwner = true;
                }

                mActivity.toActivity(NotebookActivity.createIntent(mActivity, notebook.getId(), isOwner));
            }
        });

        // The first option button opens the same notebook screen as a tap on the row.
        mBtnOption1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Profile profile = notebook.get_userProfile();
                boolean isOwner = false;
                if(profile != null && profile.getId() == WenoteApplication.getInstance().getProfile().getId())
                {
                    isOwner = true;
                }

                mActivity.toActivity(NotebookActivity.createIntent(mActivity, notebook.getId(), isOwner));
            }
        });

        // On the profile screen the second button is hidden; elsewhere it opens the note editor
        // for this book.
        if(mActivity instanceof UserProfileActivity)
        {
            mBtnOption2.setVisibility(View.GONE);
        }
        else
        {
            mBtnOption2.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    mActivity.toActivity(NoteEditActivity.createIntentByBook(mActivity, notebook.getId()));
                }
            });
        }


        mTvBookTitle.setText(notebook.getTitle());

        setView(viewHolder, notebook.getNotes());
    }

    /**
     * A recycled row may still carry hidden slots, labels and buttons from its previous notebook.
     * Everything setView can hide is therefore made visible again before filling.
     */
    private void resetView(BaseViewHolder viewHolder)
    {
        mLlNoteContent.setVisibility(View.VISIBLE);
        mLlNoContent.setVisibility(View.GONE);
        mBtnOption1.setVisibility(View.VISIBLE);
        mLlOptionsLine.setVisibility(View.VISIBLE);
        mViewBottomLine.setVisibility(View.VISIBLE);
        for(int id:noteViewIds)
        {
            viewHolder.getView(id).setVisibility(View.VISIBLE);
        }

        for(int id:noteNoPublishIds)
        {
            viewHolder.getView(id).setVisibility(View.VISIBLE);
        }
    }

    private void setView(final BaseViewHolder viewHolder, List<Note> notes)
    {
        // With null or no notes, the preview area is swapped for the empty placeholder and the
        // option controls are hidden. On the profile screen the bottom divider is hidden too.
        if(notes == null || notes.size() <= 0)
        {
            mLlNoteContent.setVisibility(View.GONE);
            mLlNoContent.setVisibility(View.VISIBLE);
            mBtnOption1.setVisibility(View.GONE);
            mLlOptionsLine.setVisibility(View.GONE);
            if(mActivity instanceof UserProfileActivity)
            {
                mViewBottomLine.setVisibility(View.GONE);
            }

            return;
        }

        // The list goes through AppUtil.sortDataList before the first three notes are taken, so
        // the slots follow the list's order after that call.
        AppUtil.sortDataList(notes);

        List<Note> noteList = new ArrayList<>();

        int i=0;
        for(final Note note:notes)
        {
            if(i >= noteImageIds.length)
            {
                break;
            }

            ImageView image = viewHolder.getView(noteImageIds[i]);
            // The note id is stored on the image under glide_bind_image; a note without pages
            // stores 0 instead.
            image.setTag(R.id.glide_bind_image, note.getId());

            if(note.getPages() != null && note.getPages().size() > 0)
            {
                HttpFile httpFile = note.getPages().get(0);
                // The first page is the preview, and thumbnail(0.1f) shows a tenth-size version
                // while the full bitmap loads.
                Glide.with(mContext).asBitmap().load(httpFile.getUrl()).thumbnail(0.1f)
                        .into(image);
            }
            else
            {
                image.setTag(R.id.glide_bind_image, 0);
                // Clearing the pending load and the image stops a recycled slot from showing
                // another note's page.
                Glide.with(mContext).clear(image);
                image.setImageDrawable(null);
            }

            image.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // AppUtil.checkNoteFailedProgress receives a callback that opens the note. The
                    // note's book id is passed as a Long through Long.valueOf.
                    AppUtil.checkNoteFailedProgress(mActivity, note, ()->{
                        mActivity.toActivity(
                                NoteActivity.createIntent(mActivity, note.getId(), Long.valueOf(note.getBook_id())));
                    });
                }
            });

            TextView pagesCountTextView = viewHolder.getView(notePagesCountIds[i]);
            // Shows the page count followed by P: 3 pages give 3P, and a null page list gives 0P.
            pagesCountTextView.setText((note.getPages() != null ? note.getPages().size() : 0) + "P");

            TextView titleTextView = viewHolder.getView(noteTitleIds[i]);
            titleTextView.setText(note.getTitle());

            TextView noPublishTextView = viewHolder.getView(noteNoPublishIds[i]);
            if(mActivity instanceof  UserProfileActivity)
            {
                noPublishTextView.setVisibility(View.INVISIBLE);
            }
            else
            {
                // Progress is checked before status. Progress 0 and progress 2 each get their own
                // label, and only otherwise does status 0 get its label. So a note at progress 2
                // with status 0 shows the progress-2 label.
                int progress = note.getProgress();
                if (progress == 0)
                {
                    noPublishTextView.setVisibility(View.VISIBLE);
                    noPublishTextView.setText("上传中");
                }
                else if(progress == 2)
                {
                    noPublishTextView.setVisibility(View.VISIBLE);
                    noPublishTextView.setText("上传失败");
                }
                else if (note.getStatus() == 0)
                {
                    noPublishTextView.setVisibility(View.VISIBLE);
                    noPublishTextView.setText("未发布");
                }
                else
                {
                    noPublishTextView.setVisibility(View.INVISIBLE);
                }
            }

            noteList.add(note);

            i++;
            // i counts the filled slots; stopping at 3 matches the three slot arrays.
            if(i >= 3)
            {
                break;
            }
        }

        // More than three notes means some are not shown, so the first option button stays
        // visible; for example, 5 notes fill slots 0 to 2 and show the button. On the profile
        // screen the options line is hidden either way.
        if(notes.size() > 3)
        {
            mBtnOption1.setVisibility(View.VISIBLE);
            if(mActivity instanceof UserProfileActivity)
            {
                mLlOptionsLine.setVisibility(View.GONE);
            }
            else
            {
                mLlOptionsLine.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            mBtnOption1.setVisibility(View.GONE);
            mLlOptionsLine.setVisibility(View.GONE);
            if(mActivity instanceof UserProfileActivity)
            {
                mViewBottomLine.setVisibility(View.INVISIBLE);
                mBtnOption1.setVisibility(View.GONE);
            }
        }

        // Hiding continues from i, so 2 notes hide only slot 2. INVISIBLE keeps each hidden slot's
        // space in the layout.
        if(noteList.size() < 3)
        {
            for(i=i;i<=2;i++)
            {
                LinearLayout noteView = viewHolder.getView(noteViewIds[i]);
                noteView.setVisibility(View.INVISIBLE);
            }
        }

        if(noteList.size() == 0)
        {

            mLlNoteContent.setVisibility(View.GONE);
            mLlNoContent.setVisibility(View.VISIBLE);
            mBtnOption1.setVisibility(View.GONE);
            mLlOptionsLine.setVisibility(View.GONE);
            if(mActivity instanceof UserProfileActivity)
            {
                mViewBottomLine.setVisibility(View.GONE);
            }
        }
    }

}
