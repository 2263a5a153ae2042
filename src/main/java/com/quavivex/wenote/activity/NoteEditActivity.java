/*
 * Screen for creating a new note or editing an existing one. It fills the form from a cached note,
 * a cached notebook's note list, or the application's draft note, and keeps that draft in the
 * application while other editors change pages, keywords and topics. onResume refreshes the labels
 * and fetches the user's notebook list, and onHttpResponse stores that list and picks a notebook.
 * Publishing or saving goes through form checks and a confirm dialog, then preparePagesImage, then
 * a PUT or POST of the note. After that, removed remote pages are deleted and the application's
 * uploader runs, and the note and notebook ids are returned as the activity result.
 */
package com.quavivex.wenote.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.library.base.BaseActivity;
import com.elranex.library.interfaces.OnBottomDragListener;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.manager.CacheManager;
import com.elranex.library.ui.AlertDialog;
import com.elranex.library.ui.BottomMenuWindow;
import com.elranex.library.util.CommonUtil;
import com.elranex.library.util.JSON;
import com.quavivex.wenote.R;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.model.CategoryData;
import com.quavivex.wenote.model.HttpFile;
import com.quavivex.wenote.model.Note;
import com.quavivex.wenote.model.Notebook;
import com.quavivex.wenote.model.Topic;
import com.quavivex.wenote.util.AppUtil;
import com.quavivex.wenote.util.HttpRequest;
import com.quavivex.wenote.util.LogUtil;
import com.quavivex.wenote.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class NoteEditActivity extends BaseActivity implements View.OnClickListener, OnBottomDragListener, OnHttpResponseListener {
    /**
     * Request code passed to getNotebooksListOfUser; onHttpResponse uses it to tell the notebook
     * list reply apart.
     */
    private static final int CODE_GET_NOTEBOOK = 1021;
    public static final int CODE_UPLOAD_FIELD_PAGES = 9001;
    private static final int REQUEST_TO_CREATE_NOTEBOOK = 32;
    private static final int REQUEST_TO_NOTEBOOK_MENU = 31;
    private static final int REQUEST_TO_PREVIEW_PAGE_MENU = 33;
    /**
     * Result extra keys set before finishing: the saved note's server id and its notebook's id.
     */
    public static final String RESULT_ITEM_ID = "result_item_id";
    public static final String RESULT_NOTEBOOK_ID = "result_notebook_id";

    // 筆記 和 筆記本
    private List<Notebook> mNotebookList;
    /**
     * The note the form edits; it is the same object stored as the application's editing note, so
     * other editor screens change it directly.
     */
    private Note mEditingNote;

    /**
     * Set when the confirmed action is a publish (status not 0); read by
     * saveOrPublishNoteCompleted to choose its toast.
     */
    private boolean mIsPublishNote = false;
    /**
     * True only when an existing note was found in initData; selects the PUT request and locks
     * notebook selection.
     */
    private boolean isEditMode = false;
    /**
     * Set once the note has been handed to the uploader; while true, cancelling the progress
     * dialog or destroying the activity clears the application's draft.
     */
    private boolean isUploadingPages = false;
    /**
     * Remote (http) pages the note had when opened; filterDeletedFiles diffs them against the
     * current pages to find pages to delete on the server.
     */
    private List<HttpFile> mOldHttpImages;

    /**
     * Guards against a second notebook list request while one is in flight; cleared on every
     * CODE_GET_NOTEBOOK reply, including failed ones.
     */
    private boolean mRequestingNotebookList;
    /**
     * Notebook titles in reverse list order, kept so a menu result index can be turned back into a
     * label and a list position.
     */
    private String[] mMenuTextArray;
    private String[] mPreviewMenuTextArray;
    /**
     * Id returned by the notebook creation screen; when above 0, the next notebook list reply
     * selects the notebook with this id.
     */
    private long mCreateNotebookId;

    //筆記 相關 views
    private EditText mEtInputPrice;
    private EditText mEtInputTitle;
    private TextView mTvKeywordsCount;
    private TextView mTvNotebookGradeLabel;
    private TextView mTvNotebookLevelLabel;
    private LinearLayout mLlTopbarRight;
    private TextView mTvNotebookSubjectLabel;
    private TextView mTvNotebookTitleLabel;
    private TextView mTvPagesCount;
    private TextView mTvPreviewPageCount;
    private TextView mTvTopicsCount;
    private TextView mTvTopbarTitle;
    private LinearLayout mLlSelectNotebook;
    private LinearLayout mLlBtnSave;
    private ImageView mIvNotebookForwardIcon;
    private Button mBtnBottom;

    public static Intent createIntent(Context context) {
        return new Intent(context, NoteEditActivity.class);
    }

    /**
     * The id goes into "INTENT_ID"; initData reads it with default 0, which means a new note.
     */
    public static Intent createIntent(Context context, long id) {
        return new Intent(context, NoteEditActivity.class).putExtra("INTENT_ID", id);
    }

    public static Intent createIntent(Context context, long id, long notebookId) {
        return new Intent(context, NoteEditActivity.class)
                .putExtra("INTENT_ID", id)
                .putExtra("INTENT_NOTEBOOK_ID", notebookId);
    }

    /**
     * Only a notebook id, so initData creates a new note already placed in that cached notebook.
     */
    public static Intent createIntentByBook(Context context, long notebookId) {
        return new Intent(context, NoteEditActivity.class)
                .putExtra("INTENT_NOTEBOOK_ID", notebookId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_edit_activity, this);
        // intent must be set before initData, which reads the note and notebook ids from it.
        intent = getIntent();
        initView();
        updateCategory();
        initData();
        initEvent();
    }

    /**
     * Fetches categories only when the application has none. If the fetch still leaves none and
     * the activity is alive, it retries after one second. Once categories exist, the recursive
     * call finds the list non-empty and stops.
     */
    private void updateCategory() {
        if(WenoteApplication.getInstance().getCategories().isEmpty()) {
            WenoteApplication.getInstance().requestCategories(()->{
                if(WenoteApplication.getInstance().getCategories().isEmpty()) {
                    if(NoteEditActivity.this.isAlive()) {
                        new Handler().postDelayed(()->NoteEditActivity.this.updateCategory(),1000);
                    }
                } else {
                    NoteEditActivity.this.updateCategory();
                }
            });
        }
    }

    /**
     * Runs after returning from the page, keyword and topic editors, which change mEditingNote in
     * place, so the counts are redrawn here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        requestNotebookList();
        updatePagesLabel();
        updateTopicsLabel();
        updateKeywordsLabel();
    }

    /**
     * Requests the list only while none has been loaded and no request is pending, so repeated
     * onResume calls send at most one request at a time.
     */
    private void requestNotebookList() {
        if (mNotebookList == null && !mRequestingNotebookList) {
            mRequestingNotebookList = true;
            HttpRequest.getNotebooksListOfUser(WenoteApplication.getInstance().getCurrentUserId(), CODE_GET_NOTEBOOK, NoteEditActivity.this);
        }
    }

    @Override
    public void initView() {
        mTvPagesCount = (TextView) findViewById(R.id.tv_pages_count);
        // The two-argument findViewById also registers this activity as the click listener for the
        // view.
        findViewById(R.id.ll_add_notes, this);
        mEtInputTitle = (EditText) findViewById(R.id.et_input_title);
        mEtInputTitle.setOnClickListener(this);
        mLlSelectNotebook = (LinearLayout) findViewById(R.id.ll_select_notebook);
        mLlSelectNotebook.setOnClickListener(this);
        mBtnBottom = (Button) findViewById(R.id.btn_bottom);
        mBtnBottom.setOnClickListener(this);
        mLlTopbarRight = (LinearLayout) findViewById(R.id.ll_topbar_right);
        mLlTopbarRight.setOnClickListener(this);
        mEtInputPrice = (EditText) findViewById(R.id.et_input_price);
        mEtInputPrice.setOnClickListener(this);
        // Number-only input so that the Integer.parseInt calls on the trimmed price text see
        // digits.
        mEtInputPrice.setInputType(InputType.TYPE_CLASS_NUMBER);
        mTvNotebookTitleLabel = (TextView) findViewById(R.id.tv_notebook_title_label);
        findViewById(R.id.ll_add_keywords, this);
        findViewById(R.id.ll_add_topics, this);
        mTvPreviewPageCount = (TextView) findViewById(R.id.tv_preview_page_count);
        findViewById(R.id.ll_edit_preview_page_count, this);
        mLlBtnSave = (LinearLayout) findViewById(R.id.ll_btn_save);
        mLlBtnSave.setOnClickListener(this);
        mTvKeywordsCount = (TextView) findViewById(R.id.tv_keywords_count);
        mTvTopicsCount = (TextView) findViewById(R.id.tv_topics_count);
        mTvNotebookLevelLabel = (TextView) findViewById(R.id.tv_notebook_level_label);
        mTvNotebookSubjectLabel = (TextView) findViewById(R.id.tv_notebook_subject_label);
        mTvNotebookGradeLabel = (TextView) findViewById(R.id.tv_notebook_grade_label);
        mTvTopbarTitle = (TextView) findViewById(R.id.tv_topbar_title);
        mIvNotebookForwardIcon = (ImageView) findViewById(R.id.iv_notebook_forward_icon);
        // 不显示价格
        findViewById(R.id.ll_payment).setVisibility(View.GONE);
    }

    /**
     * Chooses the note to edit in this order. First, the note cached under noteId. Second, a match
     * by id in the cached notebook's notes, which also gets the notebook and its user profile
     * attached. Third, a new note in the cached notebook when noteId is 0. Last, the application's
     * draft if it is unsaved (id 0), else a fresh note.
     */
    @Override
    public void initData() {
        long noteId = intent.getLongExtra("INTENT_ID", 0);
        long notebookId = intent.getLongExtra("INTENT_NOTEBOOK_ID", 0);

        Note editingNote = CacheManager.getInstance().get(Note.class, noteId + "");

        if (editingNote == null && 0 != noteId && 0 != notebookId) {
            // 笔记不在缓存中时，从所属笔记本的笔记列表中查找
            Notebook notebook = CacheManager.getInstance().get(Notebook.class, notebookId + "");

            if (null != notebook) {
                for (Note note : notebook.getNotes()) {
                    if (null != note && note.getId() == noteId) {
                        note.set_userProfile(notebook.get_userProfile());
                        note.setNotebook(notebook);
                        editingNote = note;
                        break;
                    }
                }
            }
        }

        Notebook book = null;
        if (0 == noteId && 0 != notebookId) {
            book = CacheManager.getInstance().get(Notebook.class, notebookId + "");
        }

        // Existing note: edit mode hides the create-notebook button and the notebook arrow and
        // locks the notebook row. For a published note (status 1) the save button is hidden and
        // the bottom button becomes publish update.
        if (editingNote != null) {
            isEditMode = true;
            mTvTopbarTitle.setText("编辑笔记");
            mLlTopbarRight.setVisibility(View.INVISIBLE);
            mIvNotebookForwardIcon.setVisibility(View.GONE);
            mLlSelectNotebook.setClickable(false);
            if (editingNote.getStatus() == 1) {
                mLlBtnSave.setVisibility(View.GONE);
                mBtnBottom.setText("发布更新");
            } else {
                mLlBtnSave.setVisibility(View.VISIBLE);
            }
            // Records the remote pages now, before any page editing, so they can later be diffed
            // for deletions.
            filterOldHttpImage(editingNote);
        } else if (book != null) {
            editingNote = new Note();
            editingNote.setNotebook(book);
        } else {
            // A draft with a nonzero id belongs to an existing note, so it is not reused for a new
            // one.
            editingNote = WenoteApplication.getInstance().getEditingNote();
            if (editingNote == null || editingNote.getId() != 0) {
                editingNote = new Note();
            }
        }

        mEditingNote = editingNote;
        // Shares the chosen note with the application so the page, keyword and topic editors work
        // on the same object.
        WenoteApplication.getInstance().setEditingNote(mEditingNote);

        setViewFromEditingNote();
    }

    private void filterOldHttpImage(Note note) {
        List<HttpFile> oldFiles = note.getPages();
        if (oldFiles != null) {
            for (HttpFile file : oldFiles) {
                if (file != null && file.getUrl() != null && file.getUrl().startsWith("http")) {
                    if (mOldHttpImages == null) {
                        mOldHttpImages = new ArrayList<>();
                    }
                    mOldHttpImages.add(file);
                }
            }
        }
    }

    private void setViewFromEditingNote() {
        mEtInputTitle.setText(mEditingNote.getTitle());

        updateNotebookLabel();
        updatePagesLabel();
        updateTopicsLabel();
        updateKeywordsLabel();

        // Only positive prices are shown; the text is trimmed before any parse.
        int price = mEditingNote.getPrice();
        if (price > 0) {
            mEtInputPrice.setText(" " + price);
        }
    }

    /**
     * Shows how many pages the note has and the free preview count. The preview count is raised to
     * at least 1 and written back to the note. Example: with 3 pages and preview 3 it shows the
     * all-pages label; with 0 pages, preview becomes 1, and it shows "1 页".
     */
    private void updatePagesLabel() {
        List<HttpFile> pages = mEditingNote.getPages();
        int pageSize = 0;
        if (pages != null) {
            pageSize = pages.size();
        }
        mTvPagesCount.setText("已添加 " + pageSize + " 页");

        int previewPages = Math.max(1,mEditingNote.getPreview_pages());
        mEditingNote.setPreview_pages(previewPages);
        if(previewPages == pageSize) {
            mTvPreviewPageCount.setText("全部页");
        } else {
            mTvPreviewPageCount.setText(previewPages + " 页");
        }
    }

    /**
     * Counts topics except one titled "note_comments", so that entry never adds to the shown
     * number.
     */
    private void updateTopicsLabel() {
        List<Topic> topics = mEditingNote.get_topics();
        int count = 0;
        if (topics != null) {
            for (Topic topic : topics) {
                if (!TextUtils.equals(topic.getTitle(), "note_comments")) {
                    count++;
                }
            }
        }
        mTvTopicsCount.setText(count + " 个话题");
    }

    /**
     * Counts keywords as the pieces of a split on single spaces, so "a b c" counts 3; null or
     * empty keywords count 0.
     */
    private void updateKeywordsLabel() {
        int noteKeywordsSize = 0;
        String keywords = mEditingNote.getKeywords();
        if (!TextUtils.isEmpty(keywords)) {
            String[] splitKeywords = keywords.split(" ");
            noteKeywordsSize = splitKeywords.length;
        }
        mTvKeywordsCount.setText(noteKeywordsSize + " 个关键字");
    }

    /**
     * With no notebook the labels prompt the user to create one and the category fields are
     * blanked.
     */
    private void updateNotebookLabel() {
        Notebook notebook = mEditingNote.getNotebook();
        if (notebook != null) {
            mTvNotebookTitleLabel.setText(notebook.getTitle());
            CategoryData category = Utils.getCategoryData(notebook);
            mTvNotebookLevelLabel.setText(category.level);
            mTvNotebookGradeLabel.setText(category.grade);
            mTvNotebookSubjectLabel.setText(category.subject);
        } else {
            mTvNotebookTitleLabel.setText("请先新建一个笔记本");
            mTvNotebookLevelLabel.setText("");
            mTvNotebookGradeLabel.setText("");
            mTvNotebookSubjectLabel.setText("");
        }
    }

    /**
     * The progress dialog is dismissed on every finish path, including cancel, drag-to-close and
     * upload completion.
     */
    @Override
    public void finish() {
        super.finish();
        dismissProgressDialog();
    }

    /**
     * Ends a save or publish: resets the upload flag, clears the application's draft and draft
     * data, and returns the note and notebook ids. The note must have a notebook, as
     * checkFormSaveOk requires.
     */
    public void saveOrPublishNoteCompleted() {
        isUploadingPages = false;

        if (mIsPublishNote) { // 发布笔记
            showLongToast("成功发布笔记");
        } else {
            showLongToast("成功保存笔记");
        }

        WenoteApplication.getInstance().clearEditingNote();
        WenoteApplication.getInstance().clearEditingNoteData();
        setResult(RESULT_OK, new Intent()
                .putExtra(RESULT_ITEM_ID, mEditingNote.getId())
                .putExtra(RESULT_NOTEBOOK_ID, mEditingNote.getNotebook().getId()));
        finish();
    }

    /**
     * If an upload was started, the application's draft is cleared first. saveEditingNoteData then
     * always copies the title and price back and hands the note to the application again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (isUploadingPages) {
            WenoteApplication.getInstance().clearEditingNote();
            WenoteApplication.getInstance().clearEditingNoteData();
        }

        saveEditingNoteData();
    }

    /**
     * Copies the form's title, notebook id and price into the note so the draft keeps unsaved
     * input. The price is stored only when the field is non-empty, and a negative value becomes 0.
     */
    private void saveEditingNoteData() {
        String title = mEtInputTitle.getText().toString().trim();
        mEditingNote.setTitle(title);
        if (mEditingNote.getNotebook() != null) {
            mEditingNote.setBook_id(Long.toString(mEditingNote.getNotebook().id));
        }

        String price = mEtInputPrice.getText().toString().trim();
        if (!TextUtils.isEmpty(price)) {
            int p = Integer.parseInt(price);
            if (p < 0) {
                p = 0;
            } else if (p > 10000) {
                p = 99;
            }
            mEditingNote.setPrice(p);
        }

        WenoteApplication.getInstance().setEditingNote(mEditingNote);
    }

    @Override
    public void onDragBottom(boolean bottom) {
        if (!bottom) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_add_notes:
                // Only an existing published note passes -1 to the page grid editor; every other
                // case passes 0.
                boolean isPublishNote = isEditMode && mEditingNote.getStatus() == 1;
                toActivity(NotePagesEditGridActivity.createIntent(context, isPublishNote ? -1 : 0));
                break;
            case R.id.ll_select_notebook:
                runWithLogin(() -> {
                    if (mNotebookList != null && mNotebookList.size() > 0) {
                        launchNotebookMenu("选择一个笔记本");
                    } else {
                        showLongToast("您还没有笔记本，请先新建一个笔记本");
                    }
                });
                break;
            case R.id.ll_topbar_right:
                runWithLogin(() -> { toActivity(NotebookEditActivity.createIntent(context),REQUEST_TO_CREATE_NOTEBOOK,true);});
                break;
            // Status is set before the login check, so it stays changed even if login is required
            // and nothing is sent.
            case R.id.btn_bottom:
                mEditingNote.setStatus(1);
                runWithLogin(this::publishOrSave);
                break;
            case R.id.ll_btn_save:
                mEditingNote.setStatus(0);
                runWithLogin(this::publishOrSave);
                break;
            case R.id.ll_add_keywords:
                toActivity(NoteKeywordsEditActivity.createIntent(context));
                break;
            case R.id.ll_add_topics:
                toActivity(TopicsEditListActivity.createIntent(context));
                break;
            case R.id.ll_edit_preview_page_count:
                launchPreviewPageMenu();
                break;
            default:
                break;
        }
    }

    /**
     * Runs the action only for a logged-in user; otherwise it opens the login screen and the
     * action is not kept for later.
     */
    private void runWithLogin(Runnable run) {
        if (WenoteApplication.getInstance().isLoggedIn()) {
            if(null != run) {
                run.run();
            }
        } else {
            toActivity(LoginActivity.createIntent(context));
        }
    }

    private void publishOrSave() {
        if (checkFormSaveOk()) {
            showPublishOrSaveAlert();
        }
    }

    /**
     * Checks in order: a non-empty title, a chosen notebook, at least one page, and a price from 0
     * to 10000. The first failure shows a toast and returns false. On success the trimmed title
     * and the price are written into the note.
     */
    private boolean checkFormSaveOk() {
        String title = mEtInputTitle.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            showLongToast("请输入笔记标题");
            return false;
        } else {
            mEditingNote.setTitle(title);
        }

        if (mEditingNote.getNotebook() == null) {
            showLongToast("请选择一个笔记本");
            return false;
        }

        List<HttpFile> pages = mEditingNote.getPages();
        if (pages == null || pages.isEmpty()) {
            showLongToast("未添加笔记页面，请添加笔记");
            return false;
        }

        int price = 0;
        String priceShow = mEtInputPrice.getText().toString().trim();
        if (!TextUtils.isEmpty(priceShow)) {
            price = Integer.parseInt(priceShow);
        }
        if (price < 0) {
            showLongToast("输入的价格不能小于零");
            return false;
        } else if (price > 10000) {
            showLongToast("价格请小于10000元，请重新输入");
            return false;
        } else {
            mEditingNote.setPrice(price);
        }
        return true;
    }

    /**
     * Status not 0 means publish. Edit mode switches the wording to updating a published note, or
     * to saving changes.
     */
    private void showPublishOrSaveAlert() {
        boolean isPublish = mEditingNote.getStatus() != 0;
        String title = mEditingNote.getTitle();
        String tips;
        if (isPublish) {
            tips = "你确定发布笔记 “" + title + "” 吗？";
            if (isEditMode && mEditingNote.getStatus() == 1) {
                tips = "笔记 “" + title + "” 有更新，你确定发布更新吗？";
            }
        } else {
            tips = "你确定保存笔记 “" + title + "” 吗？";
            if (isEditMode) {
                tips = "笔记 “" + title + "” 有修改，你确定保存修改吗？";
            }
        }
        AlertDialog alertDialog = new AlertDialog(context, isPublish ? "发布笔记" : "保存笔记", tips, true, 0, (item, isPositiveBtn) -> {
            if (isPositiveBtn) {
                confirmPublishOrSave();
            }
        });
        alertDialog.show();
    }

    /**
     * Shows a progress dialog whose cancel action drops the draft and finishes only once the
     * upload has started. It then converts pages and sends the note. Edit mode sends PUT with the
     * note id and the remote pages to keep; a new note sends POST. Both replies go to
     * onRequestNoteDone.
     */
    private void confirmPublishOrSave() {
        mIsPublishNote = mEditingNote.getStatus() != 0;
        showProgressDialog(null, mIsPublishNote ? "正在发布笔记..." : "正在保存笔记...", dialog -> {
            LogUtil.d("onCancel dialog");
            if (isUploadingPages) {
                WenoteApplication.getInstance().clearEditingNote();
                WenoteApplication.getInstance().clearEditingNoteData();
                finish();
            }
        });

        preparePagesImage(() -> {
            if(isEditMode) {
                //编辑笔记
                LogUtil.i("UploadWorker edit note title:" + mEditingNote.getTitle() + " ref:" + mEditingNote.getId()
                        + " orders:" + getPageOrders());

                HttpRequest.putNoteByToken(WenoteApplication.getInstance().getCurrentUserToken(),
                        mEditingNote.getId(),
                        mEditingNote.getTitle(),
                        mEditingNote.getNotebook().getId(),
                        mEditingNote.getPrice(),
                        mEditingNote.getStatus(),
                        mEditingNote.getPreview_pages(),
                        getPageOrders(),
                        getRemotePages(),
                        mEditingNote.getKeywords(),
                        0,
                        (requestCode, resultJson, error) -> onRequestNoteDone(resultJson));
            } else {
                //新建笔记
                LogUtil.i("UploadWorker new note title:" + mEditingNote.getTitle() + " orders:" + getPageOrders());

                HttpRequest.postNoteByToken(WenoteApplication.getInstance().getCurrentUserToken(),
                        mEditingNote.getTitle(),
                        mEditingNote.getNotebook().getId(),
                        mEditingNote.getPrice(),
                        mEditingNote.getStatus(),
                        mEditingNote.getPreview_pages(),
                        getPageOrders(),
                        mEditingNote.getKeywords(),
                        0,
                        (requestCode, resultJson, error) -> onRequestNoteDone(resultJson));
            }
        });
    }

    /**
     * A null reply or one that parses to no note ends with the dialog dismissed and a toast. The
     * reply is one JSON object, so it is wrapped in brackets and parsed as a one-element array.
     */
    private void onRequestNoteDone(String resultJson) {
        boolean isPublish = mEditingNote.getStatus() != 0;
        LogUtil.d("resultJson=" + resultJson);
        if (resultJson == null) {
            dismissProgressDialog();
            showLongToast(isPublish ? "创建笔记失败，请再试一次" : "编辑笔记失败，请再试一次");
            return;
        }
        List<Note> notes = JSON.parseArray("[" + resultJson + "]", Note.class);
        if (notes != null && !notes.isEmpty()) {
            // Remote pages removed since opening are deleted first; uploadImages runs afterwards
            // in either branch.
            List<HttpFile> deleted = filterDeletedFiles();
            if (deleted.isEmpty()) {
                uploadImages(notes);
            } else {
                deleteFiles(deleted, () -> {
                    uploadImages(notes);
                });
            }
        } else {
            dismissProgressDialog();
            showLongToast(isPublish ? "创建笔记失败，请再试一次" : "编辑笔记失败，请再试一次");
        }
    }

    /**
     * Returns the old remote pages, keyed by id above 0, whose id no longer appears among the
     * current http pages. Example: old ids 5 and 7 with current remote page id 5 leaves page 7 to
     * delete.
     */
    private List<HttpFile> filterDeletedFiles() {
        Map<Long, HttpFile> filterFiles = new HashMap<>();
        if (mOldHttpImages != null) {
            for (HttpFile file : mOldHttpImages) {
                if (file.id > 0) {
                    filterFiles.put(file.id, file);
                }
            }
        }
        List<HttpFile> pages = mEditingNote.getPages();
        if (pages != null && !filterFiles.isEmpty()) {
            for (HttpFile page : pages) {
                if (page != null && page.getUrl() != null && page.getUrl().startsWith("http")) {
                    filterFiles.remove(page.id);
                }
            }
        }
        return new ArrayList(filterFiles.values());
    }

    /**
     * Sends one delete request per file and ignores the replies; the runnable runs right after the
     * requests are sent, without waiting for them.
     */
    private void deleteFiles(List<HttpFile> files, Runnable uploadImagesRunnable) {
        for (HttpFile file : files) {
            HttpRequest.deleteFile(WenoteApplication.getInstance().getCurrentUserToken(), file.id, 0, (requestCode, resultJson, error) -> {
            });
        }
        uploadImagesRunnable.run();
    }

    /**
     * Takes the server id from the first parsed note, so a new note gets its real id before
     * upload. It then registers this activity with the application and sets isUploadingPages. The
     * uploader's callback toasts the outcome, clears the draft, sets the result and finishes,
     * unless the activity is already finishing.
     */
    private void uploadImages(List<Note> notes) {
        boolean isPublish = mEditingNote.getStatus() != 0;
        long noteId = notes.get(0).getId();
        mEditingNote.setId(noteId);
        WenoteApplication.getInstance().setUploadNoteData(this);
        isUploadingPages = true;
        WenoteApplication.getInstance().getNoteUploader().upload(mEditingNote, (success)->{
            if (!isFinishing()) {
                dismissProgressDialog();
                String result = isPublish ? "发布" : "保存";
                if (success) {
                    showLongToast(result + "笔记成功");
                } else {
                    showLongToast(result + "笔记失败，后台会自动重试");
                }
                WenoteApplication.getInstance().clearEditingNote();
                WenoteApplication.getInstance().clearEditingNoteData();
                setResult(RESULT_OK, new Intent()
                        .putExtra(RESULT_ITEM_ID, mEditingNote.getId())
                        .putExtra(RESULT_NOTEBOOK_ID, mEditingNote.getNotebook().getId()));
                finish();
            }
        });
    }

    // ---------------------------準備頁面圖片(檔名為按照順序命名)------------------
    private void preparePagesImage(Runnable runnable) {
        List<HttpFile> files = mEditingNote.getPages();
        // With no pages the runnable never runs; checkFormSaveOk normally rules this case out
        // before it is reached.
        if (files == null || files.isEmpty()) {
            LogUtil.e("NoteEditActivity file list cannot be empty when prepare images");
            return;
        }
        HashSet<String> names = new HashSet<>();
        List<HttpFile> newFiles = new ArrayList<>();
        // names collects every page name already used in this pass, so two source files with the
        // same name do not get the same output name.
        runThread("PreparePagesImage", () -> { // 此處在後台線程解析圖片
            for (HttpFile file : files) {
                if (file != null && !TextUtils.isEmpty(file.getUrl())) {
                    if (!file.getUrl().startsWith("http")) {
                        File dir = getExternalCacheDir();
                        if (dir == null) {
                            LogUtil.e("getExternalCacheDir null");
                            continue;
                        }
                        // 解析高清原图
                        Bitmap bitmap = AppUtil.extractThumbNail(file.getUrl(), 1440, 1920, false);

                        if (null != bitmap && bitmap.getWidth() > bitmap.getHeight()) {
                            Bitmap b = AppUtil.rotatePicture(bitmap, 90);
                            if (null != b) {
                                bitmap.recycle();
                                bitmap = b;
                            }
                        }

                        // 图片按照顺序命名
                        String f = getNoneExistFile(names, dir, file.getUrl());
                        // 存到本地
                        String path = CommonUtil.savePhotoToSDCard(dir.getAbsolutePath(), f, "jpg", bitmap);

                        // A page whose save fails is left out of the new list.
                        if (path != null) {
                            // 添加进新的文件列表
                            HttpFile httpFile = new HttpFile();
                            httpFile.setUrl(path);
                            httpFile.setName(new File(path).getName());
                            names.add(httpFile.getName());
                            newFiles.add(httpFile);
                        }
                    } else {
                        names.add(file.getName());
                        newFiles.add(file);
                    }
                }
            }
            runOnUiThread(() -> {
                mEditingNote.setPages(newFiles);
                if (newFiles.isEmpty()) {
                    showShortToast("解析图片出错");
                } else {
                    runnable.run();
                }
            });
        });
    }

    /**
     * Returns a jpg base name that is neither used in this pass nor present in dir. Example:
     * "/x/IMG_1.png" gives "IMG_1", and if "IMG_1.jpg" is taken it tries "IMG_1_1", then
     * "IMG_1_2". A name that starts with a dot keeps its dot, because only a dot past the first
     * character is cut off.
     */
    private String getNoneExistFile(HashSet<String> names, File dir, String path) {
        String name = new File(path).getName();
        if (TextUtils.isEmpty(name)) {
            name = "cache";
        }
        int p = name.lastIndexOf('.');
        String base = name;
        if (p > 0) {
            base = name.substring(0, p);
        }
        String check = base + ".jpg";
        File file = new File(dir, check);
        int index = 1;
        while (names.contains(check) || file.exists()) {
            check = base + "_" + (index++) + ".jpg";
            file = new File(dir, check);
        }
        check = file.getName();
        // The extension is dropped because the save call above adds "jpg" itself.
        return check.substring(0, check.lastIndexOf('.'));
    }

    /**
     * The page names in current page order, sent to the server as the page order; after
     * preparePagesImage, local pages carry their new jpg names.
     */
    private List<String> getPageOrders() {
        List<String> orders = new ArrayList<>();
        List<HttpFile> pages = mEditingNote.getPages();
        if (pages != null) {
            for (HttpFile file : pages) {
                orders.add(file.getName());
            }
        }
        return orders;
    }

    /**
     * Only pages whose url starts with "http", sent with an edit so the server knows which
     * existing pages remain.
     */
    public List<HttpFile> getRemotePages() {
        List<HttpFile> files = new ArrayList<>();
        List<HttpFile> pages = mEditingNote.getPages();
        if (pages != null) {
            for (HttpFile file : pages) {
                if(null != file && !TextUtils.isEmpty(file.getUrl())) {
                    if (file.getUrl().startsWith("http")) {
                        files.add(file);
                    }
                }
            }
        }
        return files;
    }

    @Override
    public void initEvent() {

    }

    /**
     * Fills the menu in reverse list order. Example: notebooks [A, B, C] give menu [C, B, A], and
     * onActivityResult maps index i back to list position size - i - 1.
     */
    private void launchNotebookMenu(String menuTips) {
        if (mNotebookList != null && mNotebookList.size() > 0) {
            mMenuTextArray = new String[mNotebookList.size()];
            int index = 0;
            for (Notebook book : mNotebookList) {
                mMenuTextArray[mMenuTextArray.length - index - 1] = book.getTitle();
                index++;
            }
            toActivity(BottomMenuWindow.createIntent(context, mMenuTextArray)
                    .putExtra("INTENT_TITLE", menuTips), REQUEST_TO_NOTEBOOK_MENU, false);
        }
    }

    /**
     * One entry per page count, with the last entry replaced by the all-pages label. Example: 3
     * pages give "1 页", "2 页", then the all-pages label.
     */
    private void launchPreviewPageMenu() {
        List<HttpFile> pages = mEditingNote.getPages();
        if (pages != null && !pages.isEmpty()) {
            mPreviewMenuTextArray = new String[pages.size()];
            for (int i = 0 ; i< pages.size(); i++) {
                mPreviewMenuTextArray[i] = (i + 1) + " 页";
            }
            mPreviewMenuTextArray[pages.size() - 1] = "全部页";
            toActivity(BottomMenuWindow.createIntent(context, mPreviewMenuTextArray)
                    .putExtra("INTENT_TITLE", "请选择可免费预览页数"), REQUEST_TO_PREVIEW_PAGE_MENU, false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_TO_NOTEBOOK_MENU:
                if (data != null) {
                    int id = data.getIntExtra("RESULT_ITEM_ID", -1);
                    if (id >= 0 && mNotebookList != null) {
                        mTvNotebookTitleLabel.setText(mMenuTextArray[id]); // 更新选中的目标
                        // Reverses the order used in launchNotebookMenu: with 3 notebooks, menu
                        // index 0 is list position 2.
                        Notebook notebook = mNotebookList.get(mNotebookList.size() - id - 1);
                        mEditingNote.setNotebook(notebook); // 更新
                        updateNotebookLabel();
                    }
                }
                break;
            case REQUEST_TO_CREATE_NOTEBOOK:
                if (data != null) {
                    // Stores the new notebook id and reloads the list directly, without the
                    // mRequestingNotebookList guard, so onHttpResponse can select that notebook.
                    mCreateNotebookId = data.getLongExtra(RESULT_ITEM_ID, 0);
                    HttpRequest.getNotebooksListOfUser(WenoteApplication.getInstance().getCurrentUserId(),
                            CODE_GET_NOTEBOOK,
                            NoteEditActivity.this);
                }
                break;
            case REQUEST_TO_PREVIEW_PAGE_MENU:
                if(data != null) {
                    int id = data.getIntExtra("RESULT_ITEM_ID", -1);
                    if (id >= 0) {
                        // Menu index i means i + 1 free pages.
                        mEditingNote.setPreview_pages(id + 1);
                        mTvPreviewPageCount.setText(mPreviewMenuTextArray[id]);
                        // Choosing all pages also sets the price field to 0.
                        if(id == mPreviewMenuTextArray.length - 1) {
                            showShortToast("如果可预览全部页，则是免费笔记");
                            mEtInputPrice.setText("0");
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        // The pending flag is cleared before the null check, so a failed request can be retried on
        // the next onResume.
        if (requestCode == CODE_GET_NOTEBOOK) {
            mRequestingNotebookList = false;
        }
        LogUtil.d("resultJson=" + resultJson);
        if (resultJson == null) {
            return;
        }
        if (requestCode == CODE_GET_NOTEBOOK) {
            List<Notebook> list = JSON.parseArray(resultJson, Notebook.class);
            // An empty list, or one whose first entry is null, leaves the previous list and the
            // chosen notebook unchanged.
            if (list != null && !list.isEmpty() && list.get(0) != null) {
                mNotebookList = list;
                // A newly created notebook is selected by id; otherwise, when no notebook is
                // chosen yet, the last one in the list is used, which is the first entry in the
                // reversed menu.
                if (mCreateNotebookId > 0) {
                    for (Notebook notebook : mNotebookList) {
                        if (notebook.getId() == mCreateNotebookId) {
                            mEditingNote.setNotebook(notebook);
                        }
                    }
                } else if (mEditingNote.getNotebook() == null) {
                    mEditingNote.setNotebook(list.get(list.size() - 1));
                }
                updateNotebookLabel();
            }
        }
    }
}
