/*
 * Lets a user write an answer to a question, optionally link one of their notes, attach images
 * chosen in a picker, and publish the result. The question id and title arrive as intent extras,
 * and the image grid is backed by mSelectImages, whose last entry is an add-button placeholder
 * that the drag helper keeps in place. Publishing runs in a fixed order: form check, confirmation
 * dialog, background resizing of images into the external cache dir, posting the answer text with
 * the saved file names, and, once the server returns the answer id, uploading those files. The
 * upload response is delivered to the application object, not this activity, while the post and
 * profile responses come back through onHttpResponse.
 */
package com.quavivex.wenote.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elranex.library.base.BaseActivity;
import com.elranex.library.interfaces.OnBottomDragListener;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.manager.CacheManager;
import com.elranex.library.ui.AlertDialog;
import com.elranex.library.util.CommonUtil;
import com.elranex.library.util.JSON;
import com.quavivex.wenote.R;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.model.Answer;
import com.quavivex.wenote.model.Note;
import com.quavivex.wenote.model.Notebook;
import com.quavivex.wenote.model.Profile;
import com.quavivex.wenote.selectimage.adapter.SelectedImageAdapter;
import com.quavivex.wenote.selectimage.model.Image;
import com.quavivex.wenote.selectimage.widget.recyclerview.SpaceGridItemDecoration;
import com.quavivex.wenote.util.AppUtil;
import com.quavivex.wenote.util.HttpRequest;
import com.quavivex.wenote.util.LogUtil;
import com.quavivex.wenote.util.TDevice;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AnswerEditActivity extends BaseActivity implements View.OnClickListener, OnBottomDragListener,
        OnHttpResponseListener, AlertDialog.OnDialogButtonClickListener {
    private static final String TAG = "QuestionSubmitActivity";

    /**
     * Request codes passed to HttpRequest; onHttpResponse switches on the first two, while the
     * upload code goes out with the application object as its listener.
     */
    public static final int CODE_POST_ANSWER = 1001;
    public static final int CODE_USER_PROFILE = 1002;
    public static final int CODE_UPLOAD_FIELD_IMAGES = 9002;

    // 选择图片后返回的标识值
    public static final int PERMISSION_REQUEST_CODE = 0;
    /**
     * Request code for the image picker; a non-OK result for it puts back the placeholder that
     * startActivity removed.
     */
    public static final int SELECT_IMAGE_REQUEST = 17;
    /**
     * Request code for the note picker, whose OK result carries the note id under
     * "result_note_id".
     */
    public static final int REQUEST_TO_SELECT_NOTE = 18;

    // 选择内容后返回的结果
    public static final String RESULT_NOTEBOOK_ID = "result_notebook_id";
    public static final String RESULT_ITEM_ID = "result_item_id";

    /**
     * Request code for the publish confirmation; onDialogButtonClick matches it as the literal 0
     * passed in submitAlert.
     */
    private final int REQUEST_CODE_SAVE = 0;

    private TextView mTvTopLeftCancel;
    private TextView mTvTopRightSubmit;
    private EditText mEtContent;
    private TextView mTvQuestionTitle;
    private RecyclerView mSelectedImageRv;
    private LinearLayout mLlAddNote;
    private TextView mTvNoteTitle;

    private SelectedImageAdapter mAdapter;
    /**
     * Grid items: picked images in display order, followed by one placeholder built with setObject
     * and no path. Drag rules and getImgPathList both rely on the placeholder being last and
     * pathless.
     */
    private ArrayList<Image> mSelectImages = new ArrayList<>();

    private String mQuestionTitle;
    /**
     * Stays 0 when the activity is started through the extra-less createIntent.
     */
    private long mQuestionId = 0;
    private String mAnswerContent;
    private Note mSelectedNote;

    /**
     * Set just before the file upload starts and cleared on completion; while set, cancelling the
     * progress dialog closes the whole screen.
     */
    private boolean isUploadingPages = false;
    /**
     * Absolute paths of the resized jpg copies built by preparePagesImage; both the file-name list
     * sent with the answer and the later upload read from it.
     */
    private List<String> mImagesFilePath = new ArrayList<>();
    private long mAnswerId = 0;

    /**
     * Carries no extras, so onCreate leaves the question id at 0 and the title null.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, AnswerEditActivity.class);

        return intent;
    }

    /**
     * The extras set here are read back by onCreate under the same keys.
     */
    public static Intent createIntent(Context context, long id, String title) {
        return new Intent(context, AnswerEditActivity.class).putExtra("INTENT_ID", id).putExtra("INTENT_TITLE", title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing this registers the activity as the bottom-drag listener, which is handled by
        // onDragBottom.
        setContentView(R.layout.answer_edit_activity, this);
        intent = getIntent();
        mQuestionId = intent.getLongExtra("INTENT_ID", mQuestionId);
        mQuestionTitle = intent.getStringExtra("INTENT_TITLE");
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        mTvTopLeftCancel = findViewById(R.id.tv_top_left_cancel);
        mTvTopRightSubmit = findViewById(R.id.tv_top_right_submit);
        mTvTopRightSubmit.setOnClickListener(this);
        mEtContent = findViewById(R.id.et_content);
        mEtContent.setOnClickListener(this);
        mEtContent.setFocusable(true);
        mTvQuestionTitle = findViewById(R.id.tv_question_title);
        mTvQuestionTitle.setOnClickListener(this);
        mSelectedImageRv = findViewById(R.id.rv_selected_image);
        mLlAddNote = findViewById(R.id.ll_add_note);
        mLlAddNote.setOnClickListener(this);
        mTvNoteTitle = findViewById(R.id.tv_note_title);
    }

    @Override
    public void initEvent() {

    }

    @Override
    public void initData() {
        // Seeds the grid with the placeholder so an empty answer still shows the add button as its
        // only cell.
        mTvQuestionTitle.setText(mQuestionTitle);
        Image image = new Image();
        image.setObject(R.drawable.icon_tj_1);
        mSelectImages.add(image);
        mSelectedImageRv.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
        mSelectedImageRv.addItemDecoration(
                new SpaceGridItemDecoration((int) (TDevice.dipToPx(getResources(), 1))));
        mAdapter = new SelectedImageAdapter(this, mSelectImages, R.layout.selected_image_item);
        mAdapter.setOnViewElementClickListener(mOnViewElementClickListener);
        mSelectedImageRv.setAdapter(mAdapter);
        mSelectedImageRv.setNestedScrollingEnabled(false);
        // Attaching the touch helper here and again after each picker result keeps the placeholder
        // fixed and lets the user reorder the images.
        mItemTouchHelper.attachToRecyclerView(mSelectedImageRv);
    }

    @Override
    public void onDragBottom(boolean rightToLeft) {
        if (rightToLeft) {
            return;
        }

        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_add_note:
                toActivity(NotesTabActivity.createIntent(this), REQUEST_TO_SELECT_NOTE, true);
                break;
            case R.id.tv_top_right_submit:
                submit();
                break;
        }
    }

    private void submit() {
        if (checkFormOk()) {
            submitAlert();
        }
    }

    /**
     * Validates the typed text and caches it in mAnswerContent, which the post request reads
     * later. The limit counts Java chars, so text of 501 chars is rejected and text of 500 passes.
     */
    private boolean checkFormOk() {
        String content = mEtContent.getText().toString();

        if (TextUtils.isEmpty(content)) {
            showLongToast("请输入回答内容");
            return false;
        }

        if (content.length() > 500) {
            showLongToast("回答内容请少于 500 字");
            return false;
        }

        mAnswerContent = content;

        return true;
    }

    private void submitAlert() {
        new AlertDialog(context, "发布回答", "确定发布该回答吗？", true, 0, this).show();
    }

    @Override
    public void onDialogButtonClick(int requestCode, boolean isPositive) {
        if (!isPositive) {
            return;
        }

        switch (requestCode) {
            case 0:
                // Cancelling while the post is still in flight just closes the dialog; once the
                // upload has begun it finishes the activity.
                showProgressDialog(null, "正在发布回答...", new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        LogUtil.d("onCancel dialog");
                        if (isUploadingPages) {
                            finish();
                        }
                    }
                });
                preparePagesImage(() -> {
                    String token = WenoteApplication.getInstance().getCurrentUserToken();
                    long noteId = 0;

                    if (mSelectedNote != null) {
                        noteId = mSelectedNote.getId();
                    }

                    // getImageOrders is read here, after preparePagesImage has replaced
                    // mImagesFilePath, so the names follow the grid order of the saved copies.
                    HttpRequest.postAnswerOfQuestionByToken(token, mQuestionId, mAnswerContent, noteId, getImageOrders(),
                            CODE_POST_ANSWER, this);
                });

                break;
        }
    }

    /**
     * Opens the picker only when both storage permissions are held; otherwise it asks for both,
     * and onRequestPermissionsResult continues.
     */
    public void selectImage() {
        int checkReadExternalPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int checkWriteExternalPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if ((checkReadExternalPermission == PackageManager.PERMISSION_GRANTED)
                && (checkWriteExternalPermission == PackageManager.PERMISSION_GRANTED)) {
            startActivity();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Drops the trailing placeholder so the picker gets only real images. On a canceled picker,
     * onActivityResult adds a new placeholder; on success, it rebuilds the list and appends one.
     */
    private void startActivity() {
        if (mSelectImages.size() > 0) {
            mSelectImages.remove(mSelectImages.size() - 1);
        }

        toActivity(SelectImageActivity.createIntent(context, mSelectImages, 9), SELECT_IMAGE_REQUEST, true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE: {
                // Proceeds when the first requested permission is granted; any other outcome shows
                // a toast and leaves the grid unchanged.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity();
                } else {
                    Toast.makeText(this, "选取图片需要存储权限", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * The close button removes the tapped image. The position is looked up before removal so
     * notifyItemRemoved animates the right cell.
     */
    private SelectedImageAdapter.OnViewElementClickListener mOnViewElementClickListener = (int viewType, Image baseModel) -> {
        if (viewType == R.id.close) {
            int position = mSelectImages.indexOf(baseModel);
            mSelectImages.remove(baseModel);
            mAdapter.notifyItemRemoved(position);
        }
    };

    /**
     * Collects the paths of the grid entries in display order; entries with an empty path, such as
     * the placeholder, are skipped.
     */
    private List<String> getImgPathList() {
        List<String> pathList = new ArrayList<>();

        for (Image image : mSelectImages) {
            String filePath = ((Image)image).getPath();

            if (!TextUtils.isEmpty(filePath)) {
                pathList.add(filePath);
            }
        }

        return pathList;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A canceled picker must restore the placeholder, because startActivity removed it before
        // launching the picker.
        if (resultCode != RESULT_OK) {
            if (requestCode == SELECT_IMAGE_REQUEST) {
                Image placeholder = new Image();
                placeholder.setObject(R.drawable.icon_tj_1);
                mSelectImages.add(placeholder);
                mAdapter.notifyDataSetChanged();
            }
            return;
        }

        switch (requestCode) {
            case SELECT_IMAGE_REQUEST:
                if (data != null) {
                    ArrayList<Image> images = data.getParcelableArrayListExtra("EXTRA_RESULT");
                    // The picker result replaces the whole list. Images whose path equals an
                    // earlier one are kept only once, so [a, b, a] becomes [a, b], and then a
                    // fresh placeholder is appended.
                    mSelectImages.clear();
                    for (Image image : images) {
                        boolean rpt = false;
                        for (Image image1 : mSelectImages) {
                            if (image.getPath().equals(image1.getPath())) {
                                rpt = true;
                                break;
                            }
                        }
                        if (!rpt) {
                            mSelectImages.add(image);
                        }
                    }
                    Image image3 = new Image();
                    image3.setObject(R.drawable.icon_tj_1);
                    mSelectImages.add(image3);
                    // A new adapter is built over the rebuilt list instead of notifying the old
                    // one, and the touch helper is attached to the view again.
                    mAdapter = new SelectedImageAdapter(this, mSelectImages, R.layout.selected_image_item);
                    mAdapter.setOnViewElementClickListener(mOnViewElementClickListener);
                    mSelectedImageRv.setAdapter(mAdapter);
                    mSelectedImageRv.setNestedScrollingEnabled(false);
                    mItemTouchHelper.attachToRecyclerView(mSelectedImageRv);
                }
                break;
            case REQUEST_TO_SELECT_NOTE:
                if (data != null) {
                    long selNoteId = data.getLongExtra("result_note_id", 0);
                    setSelectedNote(selNoteId);
                }
                break;
        }
    }

    /**
     * Looks the note up in CacheManager by its id as a string; a miss, including the id 0 default,
     * clears the link and shows the prompt text. With notebook "Math" and note "Ch1" the label
     * reads 《Math》Ch1.
     */
    public void setSelectedNote(long noteId) {
        Note note = CacheManager.getInstance().get(Note.class, "" + noteId);

        if (note != null) {
            mSelectedNote = note;
            String title = note.getTitle();
            Notebook notebook = note.getNotebook();

            if (notebook != null) {
                title = "《" + notebook.getTitle() + "》" + title;
            }
            mTvNoteTitle.setText(title);
        } else {
            mSelectedNote = null;
            mTvNoteTitle.setText("请选择一个笔记");
        }
    }

    @Override
    public void finish() {
        super.finish();
        dismissProgressDialog();
    }

    private ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            if (viewHolder.getAdapterPosition() == recyclerView.getAdapter().getItemCount() - 1) {
                return 0;
            }

            int dragFlags;

            // Grid layouts allow dragging in all four directions so images can move between rows
            // and columns; other layouts allow vertical drags only.
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                dragFlags = ItemTouchHelper.DOWN | ItemTouchHelper.UP | ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT;
            } else {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            }
            LogUtil.d("viewHolder=" + viewHolder.getItemId() + "," + viewHolder.getPosition() + "," + dragFlags + "," + (12));
            return makeMovementFlags(dragFlags, 12);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder currViewHolder,
                RecyclerView.ViewHolder targetViewHolder) {
            LogUtil.i("onMove viewHolder=" + currViewHolder.getItemId() + "," + currViewHolder.getAdapterPosition());
            if (targetViewHolder.getAdapterPosition() == recyclerView.getAdapter().getItemCount() - 1) {
                return false;
            }

            int fromPosition = currViewHolder.getAdapterPosition();
            int toPosition = targetViewHolder.getAdapterPosition();

            // Adjacent swaps shift the items in between instead of exchanging just two. From 0 to
            // 2, [A,B,C] becomes [B,A,C] and then [B,C,A].
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(mSelectImages, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(mSelectImages, i, i - 1);
                }
            }

            // 交换位置
            mAdapter.notifyItemMoved(fromPosition, toPosition);

            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // The helper takes a swiped view out of sight; a full refresh rebinds every cell from
            // mSelectImages, which this callback leaves untouched.
            mAdapter.notifyDataSetChanged();
        }
    });

    /**
     * Ends a successful publish: clears the upload flag, shows a toast and closes the screen,
     * which also dismisses the progress dialog.
     */
    public void postAnswerCompleted() {
        isUploadingPages = false;
        showLongToast("成功发布回答");
        finish();
    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception exception) {
        // A null body is treated as failure for the given request; for a post, the progress dialog
        // is dismissed so the user can retry.
        if (resultJson == null) {
            switch (requestCode) {
                case CODE_POST_ANSWER:
                    showLongToast("发布回答失败");
                    dismissProgressDialog();
                    break;
                case CODE_USER_PROFILE:
                    showLongToast("用户信息错误，请重新登录");
                    break;
            }

            return;
        }

        LogUtil.d("resultJson=" + resultJson);
        // The body is wrapped as a one-element array so parseArray can be used. A body {"id":5}
        // becomes [{"id":5}], which parses to one Answer with id 5.
        String jsonListData = "[" + resultJson + "]";

        switch (requestCode) {
            case CODE_POST_ANSWER:
                List<Answer> answerList = JSON.parseArray(jsonListData, Answer.class);

                if (answerList == null || answerList.isEmpty() || answerList.get(0) == null) {
                    showLongToast("发布回答失败");
                    dismissProgressDialog();
                } else {
                    Answer answer = answerList.get(0);
                    mAnswerId = answer.getId();

                    // The upload needs the answer id from the server response, so images are sent
                    // only after the text post has succeeded; with no saved images, the publish
                    // ends here.
                    List<String> filesPath = mImagesFilePath;

                    if (!filesPath.isEmpty()) {
                        uploadPagesImage(mAnswerId, filesPath);
                    } else {
                        postAnswerCompleted();
                    }
                }
                break;
            case CODE_USER_PROFILE:
                List<Profile> profileList = JSON.parseArray(jsonListData, Profile.class);

                if (profileList == null || profileList.isEmpty() || profileList.get(0) == null) {
                    showLongToast("用户信息错误，请重新登录");
                } else {
                    Profile profile = profileList.get(0);
                    // Stores the parsed profile on the application object before showing the login
                    // toast.
                    WenoteApplication.getInstance().setProfile(profile);
                    showLongToast("登录成功");
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Prepares upload copies and then runs callbackTask on the UI thread in both cases. With no
     * picked images it runs at once; otherwise a background thread writes resized jpgs and the UI
     * thread receives the list.
     */
    private void preparePagesImage(Runnable callbackTask) {
        // Clearing first means an earlier attempt's paths never leak into a retry, even when no
        // images are picked now.
        mImagesFilePath.clear();
        List<String> filesPath = getImgPathList();
        if (filesPath.isEmpty()) {
            callbackTask.run();
        } else {
            runThread("PreparePagesImage", () -> {
                List<String> savedPaths = new ArrayList<>();
                // Holds the base names used in this pass only, so the suffixing below is reset on
                // every call.
                Set<String> names = new HashSet<>();
                for (String imagePath : filesPath) {
                    File file = new File(imagePath);
                    // 按比例裁剪后保存文件
                    Bitmap bitmap = AppUtil.extractThumbNail(imagePath, 1440, 1920, false);
                    // 保持时如果需要旋转再旋转
                    if (bitmap != null && bitmap.getWidth() > bitmap.getHeight()) {
                        Bitmap rotateBm = AppUtil.rotatePicture(bitmap, 90);
                        if (rotateBm != null) {
                            bitmap.recycle();
                            bitmap = rotateBm;
                        }
                    }
                    // The copy is written to the external cache dir as a jpg under the source
                    // file's base name, e.g. IMG_1.png becomes IMG_1.jpg; a base name already
                    // taken in this pass gets a number, e.g. IMG_1_1.jpg.
                    String name = file.getName();
                    int dot = name.lastIndexOf('.');
                    String base = dot < 0 ? name : name.substring(0, dot);
                    String saveName = base;
                    for (int n = 1; !names.add(saveName); n++) {
                        saveName = base + "_" + n;
                    }
                    String fileSavePath = CommonUtil.savePhotoToSDCard(getExternalCacheDir().getAbsolutePath(),
                            saveName, "jpg", bitmap);
                    File fileSave = fileSavePath == null ? null : new File(fileSavePath);

                    // Only copies that exist on disk after saving are kept, so a failed save
                    // shortens the list rather than adding a bad path.
                    if (fileSave != null && fileSave.exists()) {
                        savedPaths.add(fileSave.getAbsolutePath());
                    }
                }
                runUiThread(() -> {
                    // Assigned on the UI thread so the callback, getImageOrders and onHttpResponse
                    // all read the finished list without racing the worker.
                    mImagesFilePath = savedPaths;
                    callbackTask.run();
                });
            });
        }
    }

    /**
     * Returns only the file names, such as IMG_1.jpg, in grid order; the post request sends them
     * alongside the answer.
     */
    private List<String> getImageOrders() {
        List<String> orders = new ArrayList<>();
        for (String filePath : mImagesFilePath) {
            File file = new File(filePath);
            orders.add(file.getName());
        }

        return orders;
    }

    private void uploadPagesImage(long answerId, List<String> filesPath) {
        List<File> files = new ArrayList<>();

        for (String imagePath : filesPath) {
            files.add(new File(imagePath));
        }

        // Hands this activity and the answer id to the application object, which is also the
        // listener for the upload response below.
        WenoteApplication.getInstance().setUploadImageData(null, this, answerId);
        isUploadingPages = true;
        HttpRequest.uploadFilesByToken(WenoteApplication.getInstance().getCurrentUserToken(), "answer", answerId,
                "images", files, CODE_UPLOAD_FIELD_IMAGES, WenoteApplication.getInstance());
    }
}
