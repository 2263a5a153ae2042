/*
 * Binds each image folder to a list row, filling in the folder name, an image count suffixed with
 * "张", and a cover thumbnail that Glide loads from the folder's album path.
 */
package com.quavivex.wenote.selectimage.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.quavivex.wenote.R;
import com.quavivex.wenote.selectimage.model.ImageFolder;
import com.quavivex.wenote.selectimage.widget.recyclerview.CommonRecycleAdapter;
import com.quavivex.wenote.selectimage.widget.recyclerview.CommonViewHolder;
import com.quavivex.wenote.util.glide.GlideApp;

import java.util.List;

/**
 * 相册
 */

public class ImageFolderAdapter extends CommonRecycleAdapter<ImageFolder>{

    private Context mContext;

    public ImageFolderAdapter(Context context, List<ImageFolder> models, int layoutId) {
        super(context, models, layoutId);
        mContext = context;
    }

    @Override
    protected void convert(CommonViewHolder holder, ImageFolder imageFolder, int position) {
        // The count is the size of the folder's image list, so a folder with no images shows "0张".
        holder.setText(R.id.tv_folder_name, imageFolder.getName())
            .setText(R.id.tv_size, imageFolder.getImages().size() + "张");

            ImageView ivFolder = holder.getView(R.id.iv_folder);
            // The context kept from the constructor is used as the Glide request scope for loading
            // the cover into the folder's image view.
            GlideApp.with(mContext)
                    .load(imageFolder.getAlbumPath())
                    .into(ivFolder);
    }
}
