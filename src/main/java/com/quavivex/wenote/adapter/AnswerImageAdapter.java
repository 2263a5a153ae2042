/*
 * Binds Image items into RecyclerView cells. A cell whose image has a path shows that image. A
 * cell with an empty path stays blank, and tapping it starts image selection in the hosting
 * activity.
 */
package com.quavivex.wenote.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.elranex.library.base.BaseActivity;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.AnswerEditActivity;
import com.quavivex.wenote.activity.NotePagesEditGridActivity;
import com.quavivex.wenote.selectimage.model.Image;
import com.quavivex.wenote.selectimage.widget.recyclerview.CommonRecycleAdapter;
import com.quavivex.wenote.selectimage.widget.recyclerview.CommonViewHolder;
import com.quavivex.wenote.util.LogUtil;
import com.quavivex.wenote.util.glide.GlideApp;

import java.util.ArrayList;

public class AnswerImageAdapter extends CommonRecycleAdapter<Image> {
    private BaseActivity mBaseActivity;

    private Context mContext;

    public AnswerImageAdapter(Context context, ArrayList<Image> datas, int layoutId) {
        super(context, datas, layoutId);
        mContext = context;
        // The context must be a BaseActivity or this cast throws; the click handler later checks
        // which activity it is.
        mBaseActivity = (BaseActivity) mContext;
    }

    @Override
    protected void convert(CommonViewHolder viewHolder, Image item, int position) {
        ImageView iv_image = (ImageView) viewHolder.getView(R.id.iv_image);
        if (!TextUtils.isEmpty(item.getPath())) {
            GlideApp.with(mContext).load(item.getPath()).into(iv_image);
            // Cells are reused, so a click listener left by an earlier empty-path binding has to
            // be removed here.
            iv_image.setOnClickListener(null);
        } else {
            // Clearing stops any pending load and drops the image that a reused cell showed for an
            // earlier item.
            GlideApp.with(mContext).clear(iv_image);
            iv_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.d("click position=" + position);
                    // Only NotePagesEditGridActivity and AnswerEditActivity are handled; in any
                    // other host a tap only writes the log line.
                    if (mBaseActivity instanceof NotePagesEditGridActivity) {
                        ((NotePagesEditGridActivity) mBaseActivity).selectImage();
                    } else if (mBaseActivity instanceof AnswerEditActivity) {
                        ((AnswerEditActivity) mBaseActivity).selectImage();
                    }
                }
            });
        }
    }
}
