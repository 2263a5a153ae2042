/*
 * Binds each notebook to a row that has an author header and up to three note previews; clicks
 * open the notebook, a note or the author's profile. convert caches the row's header views in
 * fields through initView, shows all three note slots with resetView and fills the header. setView
 * then fills one slot per note and hides the rest. The header fields are shared by all rows and
 * are overwritten at each bind, so they only describe the row being bound; the click listeners
 * capture the notebook, profile and note instead.
 */
package com.quavivex.wenote.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elranex.library.base.BaseActivity;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.NoteActivity;
import com.quavivex.wenote.activity.NotebookActivity;
import com.quavivex.wenote.activity.UserProfileActivity;
import com.quavivex.wenote.model.HttpFile;
import com.quavivex.wenote.model.Note;
import com.quavivex.wenote.model.Notebook;
import com.quavivex.wenote.model.Profile;
import com.quavivex.wenote.util.AppUtil;
import com.quavivex.wenote.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class UserNotebookQuickAdapter extends BaseQuickAdapter<Notebook, BaseViewHolder> {
    private static final String TAG = "UserNotebookQuickAdapter";
    private Notebook mNotebook;
    private BaseActivity mActivity;
    private TextView mTvBookTitle;
    private ImageView mIvAuthorAvatar;
    private TextView mTvAuthorName;
    private TextView mTvAuthorSchool;
    private TextView mTvAuthorFollow;
    private LinearLayout mLlOptionsContent;
    private Button mBtnOption1;

    /**
     * These are parallel per-slot view ids. Index 0 to 2 in every array names the same note slot,
     * so all the arrays must keep the same order and hold at least three entries.
     */
    private int noteViewIds[] = {
            R.id.ll_note_1,
            R.id.ll_note_2,
            R.id.ll_note_3,

    };
    private int noteImageIds[] = {
            R.id.iv_image_1,
            R.id.iv_image_2,
            R.id.iv_image_3,
    };
    private int noteTitleIds[] = {
            R.id.tv_note_title_1,
            R.id.tv_note_title_2,
            R.id.tv_note_title_3,
    };
    private int notePriceIds[] = {
            R.id.tv_note_price_1,
            R.id.tv_note_price_2,
            R.id.tv_note_price_3,
    };
    private int noteSaleIds[] = {
            R.id.tv_sale_count_1,
            R.id.tv_sale_count_2,
            R.id.tv_sale_count_3,
    };
    private int noteButtonIds[] = {
            R.id.btn_option_1,
            R.id.btn_option_2,
            R.id.btn_option_3,
    };
    private int notePagesCountIds[] = {
            R.id.tv_pages_count_1,
            R.id.tv_pages_count_2,
            R.id.tv_pages_count_3,
    };



    /**
     * The base adapter inflates user_notebook_list_item for every row. The activity is kept so
     * click listeners can start screens from it.
     */
    public UserNotebookQuickAdapter(BaseActivity mActivity) {
        super(R.layout.user_notebook_list_item);
        this.mActivity = mActivity;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return super.onCreateViewHolder(parent, viewType);
    }

    private void initView(BaseViewHolder holder) {
        mTvBookTitle = holder.getView(R.id.tv_msg_content_title);
        mIvAuthorAvatar = holder.getView(R.id.iv_author_avatar);
        mTvAuthorName = holder.getView(R.id.tv_author_name);
        mTvAuthorSchool = holder.getView(R.id.tv_author_school);
        mTvAuthorFollow = holder.getView(R.id.tv_author_follow);
        mLlOptionsContent = holder.getView(R.id.ll_options_content);
        mBtnOption1 = holder.getView(R.id.btn_option_1);
    }

    @Override
    protected void convert(BaseViewHolder helper, final Notebook notebook) {
        mNotebook = notebook;
        initView(helper);
        // A recycled row may still have slots hidden by an earlier bind, so all three are shown
        // again before setView hides the unused ones.
        resetView(helper);
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.toActivity(NotebookActivity.createIntent(mActivity, notebook.getId(), false));
            }
        });

        // btn_option_1 is also the first slot's button in noteButtonIds, so clicking it opens the
        // notebook page.
        mBtnOption1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.toActivity(NotebookActivity.createIntent(mActivity, notebook.getId(), false));
            }
        });

        mTvBookTitle.setText(notebook.getTitle());
        final Profile profile = notebook.get_userProfile();
        if (profile != null) {
            mTvAuthorName.setText(profile.getNickname());
            mTvAuthorSchool.setText(Utils.formatUserSchool(profile));
            // The follow label reads the notebook's is_followed flag, not the profile, and sets
            // its text and color together.
            if (notebook.is_followed() == true) {
                mTvAuthorFollow.setText("已关注");
                mTvAuthorFollow.setTextColor(BMapManager.getContext().getColor(R.color.gray_text_3));
            } else {
                mTvAuthorFollow.setText("+ 关注");
                mTvAuthorFollow.setTextColor(BMapManager.getContext().getColor(R.color.title_bar_text_slt));
            }
            AppUtil.setProfileAvatar(profile, mActivity, mIvAuthorAvatar);
            mIvAuthorAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mActivity.toActivity(UserProfileActivity.createIntent(mActivity, Long.valueOf(profile.getUid())));
                }
            });
        } else {
            // With no profile, the header is blanked and the avatar click is removed, so a
            // recycled row keeps nothing from its previous notebook.
            mTvAuthorName.setText("");
            mTvAuthorSchool.setText("");
            AppUtil.setProfileAvatar(null, mActivity, mIvAuthorAvatar);
            mIvAuthorAvatar.setOnClickListener(null);
        }

        setView(helper, notebook.getNotes());

    }

    private void resetView(BaseViewHolder helper) {
        for (int id : noteViewIds) {
            helper.getView(id).setVisibility(View.VISIBLE);
        }
    }

    private void setView(BaseViewHolder helper, List<Note> notes) {
        // A null or empty list hides every slot and the options area, then skips the rest.
        if (notes == null || notes.size() <= 0) {
            for (int id : noteViewIds) {
                helper.getView(id).setVisibility(View.GONE);
            }
            mLlOptionsContent.setVisibility(View.GONE);
            return;
        }
        List<Note> noteList = new ArrayList<>();
        // i is the slot index. With 1 note it ends at 1, with 2 notes at 2, and with 3 or more it
        // stops at 2.
        int i = 0;
        for (final Note note: notes) {
            if (i >= noteImageIds.length) {
                break;
            }
            final ImageView imageView = helper.getView(noteImageIds[i]);

            if (note.getPages() != null && note.getPages().size() > 0) {
                // The preview is the image of the first page, loaded from its URL; each page is
                // cast to HttpFile here.
                Glide.with(mContext).asBitmap().load(((HttpFile) note.getPages().get(0)).getUrl()).into(imageView);
            } else {
                // Clearing the pending load and the drawable stops a recycled slot from showing an
                // earlier note's page.
                Glide.with(mContext).clear(imageView);
                imageView.setImageDrawable(null);
            }

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mActivity.toActivity(NoteActivity.createIntent(mActivity, note.getId(), Long.valueOf(note.getBook_id())));
                }
            });
            TextView pagesCountTV = helper.getView(notePagesCountIds[i]);
            // Page count label: for example, a note with 4 pages shows 4P, and one with no page
            // list shows 0P.
            pagesCountTV.setText((note.getPages() != null ? note.getPages().size() : 0) + "P");
            TextView textView = helper.getView(noteTitleIds[i]);
            textView.setText(note.getTitle());
            TextView priceTV = helper.getView(notePriceIds[i]);
            TextView saleTV = helper.getView(noteSaleIds[i]);
            Button buttonTV = helper.getView(noteButtonIds[i]);

            int price = note.getPrice();
            // A price of 0 marks a free note. Its sale count and button become INVISIBLE, which
            // keeps their space, and the paid branch makes them VISIBLE again for recycled slots.
            if (price == 0) {
                priceTV.setText("免费");
                priceTV.setTextColor(BMapManager.getContext().getColor(R.color.google_green));
                saleTV.setVisibility(View.INVISIBLE);
                buttonTV.setVisibility(View.INVISIBLE);
            } else {
                saleTV.setVisibility(View.VISIBLE);
                buttonTV.setVisibility(View.VISIBLE);
                // The integer price gets a fixed .00, so a price of 12 shows as ￥ 12.00 元.
                priceTV.setText("￥ " + price + ".00 元");
                priceTV.setTextColor(BMapManager.getContext().getColor(R.color.price_text_red));
                saleTV.setText(note.get_sale_count() + " 人已解锁");
                // A bought note gets a disabled button on a transparent background. An unbought
                // one is re-enabled with the blue drawable, since the button may still carry the
                // other state from an earlier bind.
                if (note.is_purchased()) {
                    buttonTV.setText("已解锁");
                    buttonTV.setTextColor(BMapManager.getContext().getColor(R.color.gray_text_3));
                    buttonTV.setEnabled(false);
                    buttonTV.setBackgroundResource(R.color.transparent);
                } else {
                    buttonTV.setText("解锁");
                    buttonTV.setTextColor(BMapManager.getContext().getColor(R.color.white));
                    buttonTV.setEnabled(true);
                    buttonTV.setBackground(BMapManager.getContext().getDrawable(R.drawable.shape_corner_bg_blue));
                }
            }
            noteList.add(note);
            // Breaking before the increment leaves i on the last filled slot once three are
            // filled, so the hiding loop below is skipped.
            if (i >= 2) {
                break;
            }
            i++;
        }
        // The options area appears only when there are more notes than slots; for example, 4 notes
        // show three previews plus the options area.
        if (notes.size() > 3) {
            mLlOptionsContent.setVisibility(View.VISIBLE);
        } else {
            mLlOptionsContent.setVisibility(View.GONE);
        }
        // hide the note slots left without a note
        if (noteList.size() < 3) {
            // noteList only counts the filled slots. When fewer than three are filled, i already
            // equals that count, so 1 note hides slots 1 and 2, and 2 notes hide slot 2.
            for (int k = i; k <= 2; k++) {
                LinearLayout linearLayout = helper.getView(noteViewIds[k]);
                linearLayout.setVisibility(View.GONE);
            }
        }

    }



}
