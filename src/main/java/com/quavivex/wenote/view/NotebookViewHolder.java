/*
 * Shows one notebook as a list row: its title plus up to three of its notes, each with a title and
 * a rounded first-page thumbnail. setData clears the three note slots and asks HttpRequest for the
 * notebook's notes. The response callback parses them and hands them to setView, which fills the
 * slots in order and starts one Glide load per slot. Both the HTTP callback and each Glide
 * callback compare the notebook they were started for with mBoundNotebook. Results that arrive
 * after the holder has been rebound to another notebook are therefore dropped.
 */
package com.quavivex.wenote.view;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.util.CommonUtil;
import com.elranex.library.util.JSON;
import com.quavivex.wenote.R;
import com.quavivex.wenote.model.Note;
import com.quavivex.wenote.model.Notebook;
import com.quavivex.wenote.util.HttpRequest;
import com.quavivex.wenote.util.LogUtil;

import java.util.List;

public class NotebookViewHolder extends BaseViewHolder<Notebook> {
    private ImageView mIvImage1;
    private ImageView mIvImage2;
    private ImageView mIvImage3;
    private TextView mTvMsgContentTitle1;
    private TextView mTvMsgContentTitle2;
    private TextView mTvMsgContentTitle3;
    private Button mBtnOption1;
    private Button mBtnOption2;

    /**
     * Parallel arrays: slot j uses noteImageIds[j] for its thumbnail and noteTitleIds[j] for its
     * title, so both arrays must keep the same length and order.
     */
    private int[] noteImageIds = new int[]{R.id.iv_image_1,R.id.iv_image_2,R.id.iv_image_3};
    private int[] noteTitleIds = new int[]{R.id.tv_msg_content_title1,R.id.tv_msg_content_title2,R.id.tv_msg_content_title3};

    private TextView mTvMsgContentTitle;
    int mIndex;
    /**
     * The most recently bound notebook; the asynchronous callbacks compare against it to detect a
     * rebind.
     */
    private Notebook mBoundNotebook;

    public NotebookViewHolder(ViewGroup parent, int index) {
        super(parent, R.layout.notebook_list_item);
        mIndex = index;
        mTvMsgContentTitle = $(R.id.tv_msg_content_title);

    }

    @Override
    public void setData(Notebook data) {
        super.setData(data);
        mTvMsgContentTitle.setText(data.getTitle());
        mBoundNotebook = data;
        final Notebook bound = data;
        // Every slot is emptied first, so a recycled row never shows the previous notebook's notes
        // while the request is pending. Slots beyond the number of returned notes stay blank.
        for (int j = 0; j < noteImageIds.length; j++) {
            ImageView iv = $(noteImageIds[j]);
            iv.setImageDrawable(null);
            TextView tv = $(noteTitleIds[j]);
            tv.setText("");
        }

        HttpRequest.getNotesListOfBook(data.getId(), 123, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int i, String resultJson, Exception e) {
                LogUtil.d("resultJson=" + resultJson);
                // This is a reference comparison: if setData ran again for another notebook before
                // this response arrived, the response belongs to a row that is no longer shown.
                if (bound != mBoundNotebook) {
                    return;
                }
                // A null body leaves the cleared slots as they are.
                if (resultJson == null){
                    return;
                }
                List<Note> results = JSON.parseArray(resultJson,Note.class);
                // An empty list, or a null first entry, leaves all three slots cleared.
                if (results!=null && !results.isEmpty() && results.get(0)!=null){
                    LogUtil.d("getStatus=" +results.get(0).getStatus());
                    setView(results);
                }
            }

        });


    }
    private void setView(List<Note> notes){
        int i = 0;
        // Captured now so that a thumbnail finishing after a rebind is discarded in
        // onResourceReady.
        final Notebook bound = mBoundNotebook;
        for (Note note:notes){
            final ImageView imageView = $(noteImageIds[i]);
            // Only the first page of each note supplies its thumbnail.
            Glide.with(getContext()).asBitmap().load(note.getPages().get(0).getUrl()).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                    if (bound != mBoundNotebook) {
                        return;
                    }
                    imageView.setImageBitmap(CommonUtil.toRoundCorner(bitmap,35));
                }
            });

            TextView tv = $(noteTitleIds[i]);
            tv.setText(note.getTitle());
            i++;
            // only three slots in the layout
            if (i>=3){
                break;
            }
        }
    }
}
