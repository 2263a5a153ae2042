/*
 * Binds the list of chosen images into rows, telling real pictures apart from a placeholder entry
 * by whether the image has a non-empty path. Entries with a path show the picture cropped to fill
 * and can carry a close button that reports the image to a listener. An entry without a path loads
 * its object through Glide, shows its text label, and opens the picker on the hosting activity
 * when tapped.
 */
package com.quavivex.wenote.selectimage.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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

/**
 * 已选择的图片
 */

public class SelectedImageAdapter extends CommonRecycleAdapter<Image>{

    private Context mContext;
    /**
     * The constructor casts the context to this type, so the adapter can only be built with a
     * context that is one of these activities.
     */
    private BaseActivity mBaseActivity;

    /**
     * Starts true, so close buttons show on picture rows until the caller turns them off.
     */
    private boolean mCanClose = true;

    private OnViewElementClickListener mOnViewElementClickListener;
    public interface OnViewElementClickListener {
        void onClick(int id, Image image);
    }

    public SelectedImageAdapter(Context context, ArrayList<Image> models, int layoutId) {
        super(context, models, layoutId);
        mContext = context;
        mBaseActivity = (BaseActivity)mContext;
    }

    public void setOnViewElementClickListener(OnViewElementClickListener onViewElementClickListener) {
        mOnViewElementClickListener = onViewElementClickListener;
    }

    public void setCanClose(boolean canClose) {
        this.mCanClose = canClose;
    }

    @Override
    protected void convert(CommonViewHolder holder, Image image, int position) {
        ImageView imageView = holder.getView(R.id.iv_selected_image);
        boolean noPath = TextUtils.isEmpty(image.getPath());
        if (!noPath) {
            holder.getView(R.id.tv_selected_image).setVisibility(View.GONE);
            // Clears any picker click left on the image view when it was last bound as a
            // placeholder row, so tapping a real picture does nothing.
            imageView.setOnClickListener(null);
            GlideApp.with(mContext)
                    .load(image.getPath())
                    .centerCrop()
                    .into(imageView);
        } else {
            TextView textView = holder.getView(R.id.tv_selected_image);
            textView.setVisibility(View.VISIBLE);
            GlideApp.with(mContext)
                    .load(image.getObject())
                    .centerCrop()
                    .into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LogUtil.d("click position=" + position);
                    // Only these two activity types open the picker; under any other activity the
                    // tap is only logged.
                    if (mBaseActivity instanceof NotePagesEditGridActivity) {
                        ((NotePagesEditGridActivity)mBaseActivity).selectImage();
                    } else if (mBaseActivity instanceof AnswerEditActivity) {
                        ((AnswerEditActivity)mBaseActivity).selectImage();
                    }
                }
            });
        }

        View view = holder.getView(R.id.close);
        // For example, a placeholder always hides the button, and a picture row hides it too when
        // closing is turned off.
        view.setVisibility(noPath || !mCanClose ? View.GONE : View.VISIBLE);
        view.setOnClickListener(v -> {
            // With no listener set, a tap on the close button does nothing.
            if (null != mOnViewElementClickListener) {
                mOnViewElementClickListener.onClick(R.id.close, image);
            }
        });
    }
}
