/*
 * onCreate reads the cap and the preselected images from the intent before the views are built, so
 * mSelectImages already holds them when initData binds the strip of picks. initData queries
 * MediaStore on a worker thread and, back on the UI thread, installs the folder list and shows
 * folder 0. Taps reach toggleImage and showFolder through click listeners set on item views as
 * they attach. mFolderImages, replaced on each showFolder, maps a tapped grid position back to its
 * Image. Each change to mSelectImages is followed by notifyDataSetChanged and updateCount, keeping
 * the strip and the counter in step.
 */
package com.quavivex.wenote.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elranex.library.base.BaseActivity;
import com.quavivex.wenote.R;
import com.quavivex.wenote.selectimage.adapter.ImageFolderAdapter;
import com.quavivex.wenote.selectimage.adapter.SelectedImageAdapter;
import com.quavivex.wenote.selectimage.model.Image;
import com.quavivex.wenote.selectimage.model.ImageFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks up to a given number of the device's images, folder by folder. The first folder holds all
 * images. The picks come back under EXTRA_RESULT, the images passed in included.
 */
public class SelectImageActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_RESULT = "EXTRA_RESULT";

    /**
     * onCreate reads these extras back under the same two keys. When selected is null, nothing
     * starts picked.
     */
    public static Intent createIntent(Context context, ArrayList<Image> selected, int maxCount) {
        return new Intent(context, SelectImageActivity.class)
                .putParcelableArrayListExtra("INTENT_SELECTED", selected)
                .putExtra("INTENT_MAX_COUNT", maxCount);
    }

    /**
     * Stays 1 when INTENT_MAX_COUNT is absent. With zero or less no image can be added, though
     * removals still work.
     */
    private int mMaxCount = 1;
    /**
     * Passed to mSelectedAdapter and put into the result intent. It is changed in place, each
     * change followed by notifyDataSetChanged.
     */
    private ArrayList<Image> mSelectImages = new ArrayList<>();
    /**
     * Empty until the worker thread's result arrives, so there are no folder items to tap before
     * then.
     */
    private List<ImageFolder> mFolders = new ArrayList<>();
    /**
     * The current folder's images. Grid positions index into this list, so showFolder swaps it
     * together with the grid adapter.
     */
    private ArrayList<Image> mFolderImages = new ArrayList<>();

    private TextView mTvTopRightSubmit;
    private TextView mTvCurrentFolder;
    private RecyclerView mRvImages;
    private RecyclerView mRvFolders;
    private RecyclerView mRvSelectedImage;
    private SelectedImageAdapter mSelectedAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_image_activity, this);
        intent = getIntent();
        mMaxCount = intent.getIntExtra("INTENT_MAX_COUNT", mMaxCount);
        ArrayList<Image> selected = intent.getParcelableArrayListExtra("INTENT_SELECTED");
        if (selected != null) {
            // Added into this activity's own list, so later picks and removals leave the caller's
            // list alone.
            mSelectImages.addAll(selected);
        }
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        findView(R.id.tv_top_left_back).setOnClickListener(this);
        mTvTopRightSubmit = findView(R.id.tv_top_right_submit);
        mTvTopRightSubmit.setOnClickListener(this);
        mTvCurrentFolder = findView(R.id.tv_current_folder);
        mTvCurrentFolder.setOnClickListener(this);

        mRvImages = findView(R.id.rv_images);
        // Four images per row in the grid.
        mRvImages.setLayoutManager(new GridLayoutManager(this, 4));
        mRvFolders = findView(R.id.rv_folders);
        mRvFolders.setLayoutManager(new LinearLayoutManager(this));
        mRvSelectedImage = findView(R.id.rv_selected_image);
        // The picks are shown as a horizontal strip.
        mRvSelectedImage.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    }

    @Override
    public void initData() {
        mSelectedAdapter = new SelectedImageAdapter(this, mSelectImages, R.layout.selected_image_item);
        // Any element click in the strip drops that image. remove matches by equals, and the image
        // comes from the same list.
        mSelectedAdapter.setOnViewElementClickListener(new SelectedImageAdapter.OnViewElementClickListener() {
            @Override
            public void onClick(int id, Image image) {
                mSelectImages.remove(image);
                mSelectedAdapter.notifyDataSetChanged();
                updateCount();
            }
        });
        mRvSelectedImage.setAdapter(mSelectedAdapter);
        updateCount();

        // The MediaStore query walks every image on the device, so it runs off the UI thread and
        // only the finished list is handed over.
        runThread("SelectImageActivityloadImages", new Runnable() {
            @Override
            public void run() {
                final List<ImageFolder> folders = loadImageFolders();
                runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mFolders = folders;
                        mRvFolders.setAdapter(new ImageFolderAdapter(context, mFolders, R.layout.select_image_folder_item));
                        // Index 0 always exists, because the all-images entry is added even when
                        // no image is found.
                        showFolder(0);
                    }
                });
            }
        });
    }

    @Override
    public void initEvent() {
        // The adapters take no item listener, so each item view gets one when it is attached.
        mRvImages.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getChildAdapterPosition gives a negative value while the adapter is
                        // changing; the check skips such taps.
                        int position = mRvImages.getChildAdapterPosition(v);
                        if (position >= 0) {
                            // The position indexes mFolderImages, the same list the grid adapter
                            // was built from.
                            toggleImage(mFolderImages.get(position));
                        }
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
        mRvFolders.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = mRvFolders.getChildAdapterPosition(v);
                        if (position >= 0) {
                            // Folder positions follow mFolders, where 0 is the all-images entry.
                            showFolder(position);
                        }
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    /**
     * Reads the images from MediaStore, newest first. Index 0 is "所有图片"; then one folder per
     * parent directory, in the order first seen.
     */
    private List<ImageFolder> loadImageFolders() {
        ImageFolder all = new ImageFolder();
        all.setName("所有图片");
        all.setImages(new ArrayList<Image>());
        Map<String, ImageFolder> folderMap = new LinkedHashMap<>();

        // Columns are read below by index: 0 is the id, 1 the display name and 2 the file path.
        // Sorting by DATE_ADDED descending puts the newest first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(2);
                // Rows without a file path are skipped and appear in no folder, not even the
                // all-images one.
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                Image image = new Image();
                image.setId(cursor.getInt(0));
                image.setName(cursor.getString(1));
                image.setPath(path);
                all.getImages().add(image);

                File dir = new File(path).getParentFile();
                // A path with no parent directory is grouped under the empty key with an empty
                // name.
                String dirPath = dir == null ? "" : dir.getAbsolutePath();
                ImageFolder folder = folderMap.get(dirPath);
                if (folder == null) {
                    folder = new ImageFolder();
                    folder.setName(dir == null ? "" : dir.getName());
                    // A folder's cover is the first of its images seen, which is its newest given
                    // the sort.
                    folder.setAlbumPath(path);
                    folder.setImages(new ArrayList<Image>());
                    folderMap.put(dirPath, folder);
                }
                folder.getImages().add(image);
            }
            cursor.close();
        }
        if (!all.getImages().isEmpty()) {
            // The all-images cover is the newest image overall. With no images it stays unset.
            all.setAlbumPath(all.getImages().get(0).getPath());
        }

        List<ImageFolder> folders = new ArrayList<>();
        folders.add(all);
        // LinkedHashMap keeps insertion order, so folders are listed by where their newest image
        // appears in the sorted query.
        folders.addAll(folderMap.values());
        return folders;
    }

    private void showFolder(int position) {
        ImageFolder folder = mFolders.get(position);
        // A copy, so the grid's list is separate from the folder's own list.
        mFolderImages = new ArrayList<>(folder.getImages());
        SelectedImageAdapter adapter = new SelectedImageAdapter(this, mFolderImages, R.layout.selected_image_item);
        adapter.setCanClose(false);
        mRvImages.setAdapter(adapter);
        mTvCurrentFolder.setText(folder.getName());
        // Picking a folder also closes the folder list.
        mRvFolders.setVisibility(View.GONE);
    }

    /**
     * A picked image is dropped again; any other is added while fewer than the maximum are picked.
     * Images are matched by path.
     */
    private void toggleImage(Image image) {
        // Matching by path means a preselected image from the intent, a different object, still
        // toggles off when its grid cell is tapped.
        for (Image item : mSelectImages) {
            if (image.getPath().equals(item.getPath())) {
                // The method returns right after remove, so the loop never goes on over the
                // changed list.
                mSelectImages.remove(item);
                mSelectedAdapter.notifyDataSetChanged();
                updateCount();
                return;
            }
        }
        // The cap only limits adding: with a cap of 3 and 3 picked, a fourth new tap only toasts,
        // while tapping a picked one still removes it.
        if (mSelectImages.size() >= mMaxCount) {
            showShortToast("最多选择" + mMaxCount + "张图片");
            return;
        }
        mSelectImages.add(image);
        mSelectedAdapter.notifyDataSetChanged();
        updateCount();
    }

    private void updateCount() {
        // For example, two picks with a cap of nine read "完成(2/9)".
        mTvTopRightSubmit.setText("完成(" + mSelectImages.size() + "/" + mMaxCount + ")");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_top_left_back:
                finish();
                break;
            case R.id.tv_top_right_submit:
                // Returns every pick, preselected images included. The back button finishes
                // without setting a result.
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EXTRA_RESULT, mSelectImages));
                finish();
                break;
            case R.id.tv_current_folder:
                // The folder label toggles the folder list. showFolder hides it again after a
                // choice.
                mRvFolders.setVisibility(mRvFolders.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            default:
                break;
        }
    }
}
