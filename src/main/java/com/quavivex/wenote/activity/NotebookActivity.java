/*
 * Shows one notebook and its notes. onCreate reads the notebook id and ownership flag from the
 * intent, fills the header from a cached Notebook or fetches it over HTTP, and loads the note list
 * through getListAsync, whose replies come back to onHttpResponse under request code 0 and go on
 * to setList. Owners also get an edit mode that selects notes in NoteListAdapter and deletes them
 * one request at a time, plus a bottom dialog that deletes the whole notebook and finishes the
 * activity once the server answers. A NoteChangeEvent posted on the EventBus triggers a reload;
 * registration happens at the end of onCreate and is undone in onDestroy.
 */
package com.quavivex.wenote.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elranex.library.base.BaseHttpListActivity;
import com.elranex.library.interfaces.AdapterCallBack;
import com.elranex.library.interfaces.CacheCallBack;
import com.elranex.library.interfaces.OnBottomDragListener;
import com.elranex.library.manager.CacheManager;
import com.elranex.library.ui.AlertDialog;
import com.elranex.library.util.JSON;
import com.elranex.library.util.Log;
import com.quavivex.wenote.R;
import com.quavivex.wenote.adapter.NoteListAdapter;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.manager.event.NoteChangeEvent;
import com.quavivex.wenote.model.CategoryData;
import com.quavivex.wenote.model.Note;
import com.quavivex.wenote.model.Notebook;
import com.quavivex.wenote.model.NotebookFav;
import com.quavivex.wenote.model.Profile;
import com.quavivex.wenote.util.AppUtil;
import com.quavivex.wenote.util.HttpRequest;
import com.quavivex.wenote.util.LogUtil;
import com.quavivex.wenote.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NotebookActivity
        extends BaseHttpListActivity<Note, ListView, NoteListAdapter>
        implements OnBottomDragListener, CacheCallBack<Note>, View.OnClickListener {

    /**
     * Request codes handed to HttpRequest and passed back as the url argument of the callback;
     * only CODE_DELETE_NOTEBOOK is checked in onHttpResponse, while note deletions use their own
     * lambda callback.
     */
    private static final int CODE_DELETE_NOTE = 1004;
    private static final int CODE_DELETE_NOTEBOOK = 1005;

    /**
     * Read into mRange in onCreate; here mRange only changes the cache group key, and createIntent
     * never sets it, so intents built there leave it at 0.
     */
    public static final String INTENT_RANGE = "INTENT_RANGE";
    public static final int RANGE_ALL = 0;
    public static final int RANGE_RECOMMEND = 1;

    private static final String TAG = "NotebookActivity";

    /**
     * The id and ownership flag travel under the same keys that onCreate reads back, so both must
     * change together.
     */
    public static Intent createIntent(Context context, long id, boolean isMine){
        return new Intent(context, NotebookActivity.class)
                .putExtra("INTENT_ID", id)
                .putExtra("INTENT_TYPE", isMine);
    }

    /**
     * isMyNotebook picks the token-based note endpoint and enables the add button, the edit
     * controls and the delete-notebook button.
     */
    private boolean isMyNotebook = false;
    private boolean isEditMode = false;
    private int mRange = 0;
    private long mNotebookId = 0;
    /**
     * Starts false on every launch and flips only after a non-null favorite response, so the first
     * tap on the favorite button always posts a new favorite.
     */
    private boolean mIsFav = false;

    private NoteListAdapter mAdapter;
    private ImageButton mIbAdd;
    private TextView mTvNoteListEdit;
    private TextView mTvNoteListEditComplete;
    private TextView mTvNoteListSelectAll;
    private TextView mTvNoteListLabel;
    private TextView mTvNoteCountLabel;
    private TextView mTvTopTitle;
    private TextView mTvNoteBookLevel;
    private TextView mTvNoteBookGrade;
    private TextView mTvNoteBookSubject;
    private ImageView mIvOperationMore;
    private TextView mTvNotebookTitle;
    private LinearLayout mLlNoteBookTag;

    private LinearLayout mLlNoContent;
    private LinearLayout mLlDeleteNoteContainer;
    private LinearLayout mLlProgress;
    /**
     * Stays null until setView runs from the cache or the network; the add and favorite handlers
     * check for null before using it.
     */
    private Notebook mNotebook;
    private ImageView mIvFavIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notebook_activity, this);

        // intent is a field of the base activity.
        intent = getIntent();
        mRange = intent.getIntExtra(INTENT_RANGE, mRange);
        mNotebookId = intent.getLongExtra("INTENT_ID", mNotebookId);
        isMyNotebook = intent.getBooleanExtra("INTENT_TYPE", false);

        // A missing id extra falls back to 0, so it ends the activity here, before views, cache or
        // EventBus are set up.
        if(mNotebookId <= 0){
            finishWithError("用户不存在！");
            return;
        }
        // Registers this activity as the CacheCallBack whose getCacheClass, getCacheGroup and
        // getCacheId methods below key the cached note list.
        initCache(this);
        initView();
        initData();
        initEvent();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN thread mode keeps the adapter notify on the UI thread; the list is then fetched again
     * from page 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NoteChangeEvent event){
        if(mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        getListAsync(0);
    }

    @Override
    public void initView(){
        super.initView();

        mIvFavIcon = findViewById(R.id.iv_fav_icon);
        mTvNotebookTitle = findViewById(R.id.tv_notebook_title);
        mTvTopTitle = findViewById(R.id.tv_top_title);
        findViewById(R.id.ll_notebook_fav_btn, this);
        mTvNoteCountLabel = findViewById(R.id.tv_note_count_label);

        mLlNoContent = findViewById(R.id.ll_no_content);

        mTvNoteListLabel = findViewById(R.id.tv_note_list_label);
        mLlDeleteNoteContainer = findViewById(R.id.ll_delete_note_container);
        findViewById(R.id.ll_delete_note, this);
        mTvNoteListEdit = findViewById(R.id.tv_note_list_edit, this);
        mTvNoteListEditComplete = findViewById(R.id.tv_note_list_edit_complete, this);
        mTvNoteListSelectAll = findViewById(R.id.tv_note_list_select_all, this);

        mLlNoteBookTag = findViewById(R.id.ll_notebook_tag);
        mTvNoteBookLevel = findViewById(R.id.tv_notebook_level_label);
        mTvNoteBookGrade = findViewById(R.id.tv_notebook_grade_label);
        mTvNoteBookSubject = findViewById(R.id.tv_notebook_subject_label);
        mIvOperationMore = findView(R.id.iv_operation_more, this);

        mLlProgress = findView(R.id.ll_progress);

        mIbAdd = findView(R.id.btn_add, this);
        // The add button is only made visible here, for owners; updateEditMode hides it again
        // while edit mode is on.
        if(isMyNotebook) {
            mIbAdd.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void initData() {
        super.initData();
        // Auto load-more is turned off both in the base class and on the refresh layout, because
        // getListAsync always asks for page 0 and gets the whole list at once.
        enableAutoLoadMore(false);
        srlBaseHttpList.setEnableAutoLoadMore(false);
        // Runs off the UI thread, so every view change below goes through runUiThread.
        runThread("initData", () -> {
            Notebook notebook = CacheManager.getInstance()
                    .get(Notebook.class, mNotebookId + "");
            // A cached notebook is used only if it carries its owner's profile; otherwise the
            // notebook is fetched again so the title can show the nickname.
            if(notebook != null && notebook.get_userProfile() != null){
                setView(notebook);
            } else {
                runUiThread(() -> mLlProgress.setVisibility(View.VISIBLE));
                // The request code 123 is not read by this lambda.
                HttpRequest.getNotebookById(mNotebookId, 123, (url, resultJson, e) -> {
                    LogUtil.d("resultJson=" + resultJson);
                    runUiThread(() -> mLlProgress.setVisibility(View.GONE));
                    if(resultJson == null){
                        return ;
                    }
                    // The server returns a single object, so it is wrapped in brackets to reuse
                    // parseArray; for example {"id":5} becomes [{"id":5}], a one-element list.
                    List<Notebook> notebookList = JSON.parseArray("[" + resultJson + "]",
                            Notebook.class);
                    if(notebookList != null && !notebookList.isEmpty() && notebookList.get(0) != null){
                        setView(notebookList.get(0));
                    }
                });
            }
        });
    }

    /**
     * Stores the notebook, then on the UI thread fills the header and hands the notes embedded in
     * the notebook to setList, so notes appear before getListAsync replaces them.
     */
    private void setView(Notebook notebook) {
        mNotebook = notebook;
        if(mNotebook == null){
            Log.w(TAG, "setView  mNotebook == null >> mNotebook = new User();");
            return;
        }
        runUiThread(() -> {
            Profile profile = mNotebook.get_userProfile();
            if(profile != null){
                mTvTopTitle.setText(profile.getNickname() + "的笔记本");
            }
            // Runs after the nickname title, so owners always see the fixed title.
            if(isMyNotebook){
                mTvTopTitle.setText("我的笔记本");
                mTvNoteListLabel.setText("我的笔记");
            }
            mTvNotebookTitle.setText("《" + mNotebook.getTitle() + "》");

            mLlNoteBookTag.setVisibility(View.VISIBLE);
            CategoryData categoryData = Utils.getCategoryData(mNotebook);
            // setTextOrGone never sets a view back to VISIBLE, so a tag hidden by one setView call
            // stays hidden on later calls.
            setTextOrGone(mTvNoteBookLevel, categoryData.level);
            setTextOrGone(mTvNoteBookGrade, categoryData.grade);
            setTextOrGone(mTvNoteBookSubject, categoryData.subject);

            setList(mNotebook.getNotes());
        });

    }

    private void setTextOrGone(TextView textView, String str){
        if(TextUtils.isEmpty(str)){
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(str);
        }
    }

    @Override
    public void setList(List<Note> list){
        setList(new AdapterCallBack<NoteListAdapter>() {

            @Override
            public NoteListAdapter createAdapter() {
                mAdapter = new NoteListAdapter(context);
                return mAdapter;
            }

            @Override
            public void refreshAdapter() {
                if (list != null) {
                    // Sorts the given list in place before it reaches the adapter.
                    AppUtil.sortDataList(list);
                }
                ((NoteListAdapter) adapter).refresh(list);
                if(list != null && list.size() > 0){
                    mTvNoteListLabel.setVisibility(View.VISIBLE);
                    mLlNoContent.setVisibility(View.GONE);
                    mTvNoteCountLabel.setText("共 "+  list.size() + " 个笔记");
                    if(isMyNotebook ){
                        //编辑模式
                        updateEditMode(isEditMode);
                    }
                } else {
                    mTvNoteListLabel.setVisibility(View.INVISIBLE);
                    // The edit button is hidden for an empty list; exitEditMode below only acts
                    // while edit mode is on, so outside edit mode the button stays hidden.
                    mTvNoteListEdit.setVisibility(View.GONE);
                    mLlNoContent.setVisibility(View.VISIBLE);
                    mTvNoteCountLabel.setText("共 0 个笔记");
                    if(isMyNotebook) {
                        exitEditMode();
                    }
                }
            }

        });
    }

    @Override
    public void getListAsync(final int page) {
        if(isMyNotebook) {
            HttpRequest.getNotesListOfBookByToken(WenoteApplication.getInstance().getCurrentUserToken(),
                    mNotebookId, WenoteApplication.getInstance().getCurrentUserId(),
                    0, this);
        } else {
            HttpRequest.getNotesListOfBook(mNotebookId, 0, this);
        }
    }


    @Override
    public List<Note> parseArray(String json) {
        return JSON.parseArray(json, Note.class);
    }

    @Override
    public Class<Note> getCacheClass() {
        return Note.class;
    }

    @Override
    public int getCacheCount() {
        return 0;
    }

    @Override
    public String getCacheGroup() {
        // Keeps cached note lists apart per notebook and range, for example
        // "notebookId=42&range=0".
        return "notebookId=" + mNotebookId + "&range=" + mRange;
    }

    @Override
    public String getCacheId(Note data) {
        // A null note gets a null cache id.
        return data == null ? null : data.getId() + "";
    }

    @Override
    public void initEvent(){
        super.initEvent();
    }


    @Override
    public void onDragBottom(boolean rightToLeft) {
        // Only a left-to-right drag closes the screen.
        if (! rightToLeft) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.d("NotebookActivity onItemClick id " + id);
        // In edit mode a tap toggles the row's selection by its id and does not open the note.
        if(isEditMode){
            if(mAdapter != null){
                mAdapter.toggleSelect(id);
            }
            return;
        }
        Note note = null;
        if(mAdapter != null){
            note = mAdapter.getItem(position);
        }
        // Owners' notes first go through AppUtil.checkNoteFailedProgress, which is given the
        // navigation as a callback; other users' notes open directly.
        if(note != null && isMyNotebook){
            AppUtil.checkNoteFailedProgress(this, note, () -> {
                toActivity(NoteActivity.createIntent(context, id));
            });
        } else {
            toActivity(NoteActivity.createIntent(context, id));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_top_right_submit:
                toActivity(AnswerEditActivity.createIntent(context, mNotebook.getId(), mNotebook.getTitle()));
                break;
            case R.id.tv_note_list_edit:
                enterEditMode();
                break;
            case R.id.tv_note_list_edit_complete:
                exitEditMode();
                break;
            case R.id.tv_note_list_select_all:
                selectAll();
                break;
            case R.id.ll_delete_note:
                deleteSelectedNote();
                break;
            case R.id.ll_notebook_fav_btn:
                addFav();
                break;
            case R.id.btn_add:
                if(mNotebook != null) {
                    toActivity(NoteEditActivity.createIntentByBook(context, mNotebook.getId()));
                }
                break;
            case R.id.iv_operation_more:
                showMoreOperationDialog();
                break;
        }
    }

    private void showMoreOperationDialog(){
        new MoreOperationDialog(this).show();
    }

    private void deleteNotebook(){
        HttpRequest.deleteNotebookById(WenoteApplication.getInstance().getCurrentUserToken(),
                mNotebookId, CODE_DELETE_NOTEBOOK, this);
    }
// 编辑模式=======================================================
    private void enterEditMode() {
        // The guard makes repeated enter calls no-ops; exitEditMode uses the same guard the other
        // way round.
        if(!isEditMode) {
            isEditMode = true;
            updateEditMode(true);
        }
    }

    private void exitEditMode() {
        if(isEditMode) {
            isEditMode = false;
            updateEditMode(false);
        }
    }

    /**
     * The parameter shadows the field; callers pass the value the field has just been set to.
     */
    private void  updateEditMode(boolean isEditMode){
        mTvNoteListLabel.setVisibility(isEditMode? View.GONE : View.VISIBLE);
        mTvNoteListEdit.setVisibility(isEditMode? View.GONE: View.VISIBLE);
        mTvNoteListEditComplete.setVisibility(isEditMode? View.VISIBLE: View.GONE);
        mTvNoteListSelectAll.setVisibility(isEditMode? View.VISIBLE: View.GONE);
        mLlDeleteNoteContainer.setVisibility(isEditMode? View.VISIBLE: View.GONE);
        // The add button shows only for the owner and only outside edit mode.
        mIbAdd.setVisibility((isMyNotebook && (!isEditMode))? View.VISIBLE: View.GONE);
        if(mAdapter != null) {
            mAdapter.setIsInEditMode(isEditMode);
        }
    }

    /**
     * Select-all is ignored outside edit mode.
     */
    private void selectAll(){
        if(! isEditMode) {
            return;
        }
        if(mAdapter != null) {
            mAdapter.selectAll();
        }
    }

    private void deleteSelectedNote(){
        List<Long> selectList = null;
        if(mAdapter != null) {
            selectList = mAdapter.getSelectedNotes();
        }
        // With nothing selected, the delete button only leaves edit mode.
        if (selectList == null || selectList.size() <= 0) {
            exitEditMode();
            return;
        }
        // The same list is consumed by the sequential delete, which removes one id per step.
        final  List<Long> noteIdList = selectList;
        AlertDialog alertDialog = new AlertDialog(this, null, "确定删除当前笔记吗？",
                true,
                0, (id, isOk) -> {
            if(isOk) {
                exitEditMode();
                showProgressDialog("正在删除...");
                deleteSelectedNote(noteIdList);
            }
        });
        alertDialog.show();
    }

    // Deletes the notes one by one, continuing with the next after each successful response
    private void deleteSelectedNote(List<Long> list){
        // Example with [7, 9]: id 7 is removed and deleted; on success the list is [9], so id 9 is
        // deleted next; then the list is empty and the success branch shows the toast and reloads.
        if (list.size() > 0) {
            long noteId = list.remove(0);
            HttpRequest.deleteNoteByIdByToken(WenoteApplication.getInstance().getCurrentUserToken(),
                    noteId, CODE_DELETE_NOTE, (url, resultJson, e) -> {
                        // A step counts as successful only if the reply parses into a Note; the
                        // first failure stops the chain, leaving earlier notes deleted and later
                        // ones kept, and reloads the list.
                        if (resultJson != null && JSON.parseObject(resultJson, Note.class) != null) {
                            deleteSelectedNote(list);
                        } else {
                            showShortToast("删除笔记失败");
                            dismissProgressDialog();
                            getListAsync(0);
                        }
                    });
        } else {
            showShortToast("删除笔记成功");
            dismissProgressDialog();
            getListAsync(0);
        }
    }


    @Override
    public void onBackPressed(){
        // Back leaves edit mode first; a second press closes the screen.
        if(isEditMode) {
            exitEditMode();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, which also covers the first load after onCreate.
        getListAsync(0);
    }

    @Override
    public void onLoadMore() {
        // With no notes shown, load-more fetches page 0 again and marks loading itself instead of
        // asking the base class for a next page.
        if(mAdapter != null && mAdapter.getItemCount() == 0){
            isLoading = true;
            getListAsync(0);
        } else {
            super.onLoadMore();
        }
    }

    @Override
    public void onHttpResponse(int url, String resultJson, Exception e) {
        LogUtil.d("resultJson=" + resultJson);
        // A null reply is dropped here with no change to the UI.
        if(resultJson == null){
            return ;
        }
        if(url == 0) {
            // An empty notebook is answered with "[]". That case is finished here as an empty
            // first page, and the more-operation button (whose dialog deletes the notebook) is
            // shown only then, and only to the owner.
            if (TextUtils.equals(resultJson, "[]")) {
                onLoadSucceed(0, new ArrayList<>());
                if(isMyNotebook) {
                    runUiThread(() ->  mIvOperationMore.setVisibility(View.VISIBLE));
                }
            } else {
                super.onHttpResponse(url, resultJson, e);
            }
        } else if(url == CODE_DELETE_NOTEBOOK){
            runUiThread(() ->  finish());
        }
    }
    //---收藏
    private void addFav() {
        // Toggles on mIsFav; both branches reject a notebook that has not loaded yet.
        if(mIsFav) {
            deleteFav(mNotebook);
        } else {
            postFav(mNotebook);
        }
    }

    private void postFav(Notebook notebook) {
        if (notebook == null) {
            showShortToast("笔记本信息错误");
            return;
        }
        HttpRequest.postNotebookFavoritesByToken(WenoteApplication.getInstance().getCurrentUserToken(),
                notebook.getId(), 1, (url, resultJson, e) -> {
                    LogUtil.d("resultJson=" + resultJson);
                    if(resultJson == null){
                        return ;
                    }
                    // The icon and flag change for any non-null reply, before it is parsed.
                    mIvFavIcon.setImageResource(R.drawable.icon_sc_1);
                    mIsFav = true;
                    // The reply is a single object wrapped in brackets, the same way the notebook
                    // fetch in initData is handled.
                    List<NotebookFav> favList = JSON.parseArray("[" + resultJson + "]",
                            NotebookFav.class);
                    if(favList != null && !favList.isEmpty() && favList.get(0) != null){
                        Notebook fav = favList.get(0).getNotebook();
                        if(fav != null) {
                            showShortToast("收藏 " + fav.getTitle());
                        }
                    }
        });
    }

    private void deleteFav(Notebook notebook) {
        if(notebook == null){
            showShortToast("笔记本信息错误");
            return;
        }
        HttpRequest.deleteNotebookFavoritesByToken(WenoteApplication.getInstance().getCurrentUserToken(),
                notebook.getId(), 1, (url, resultJson, e) -> {
                    LogUtil.d( "resultJson=" + resultJson);
                    if(resultJson == null){
                        return ;
                    }
                    mIvFavIcon.setImageResource(R.drawable.icon_sc);
                    mIsFav = false;
                    // Unlike postFav, this reply is parsed as an array without wrapping.
                    List<NotebookFav> favList = JSON.parseArray(resultJson, NotebookFav.class);
                    if(favList != null && !favList.isEmpty() && favList.get(0) != null){
                        Notebook fav = favList.get(0).getNotebook();
                        if(fav != null) {
                            showShortToast("取消收藏 " + fav.getTitle());
                        }
                    }
                });

    }

    /**
     * Bottom-anchored, full-width sheet whose delete row starts deleteNotebook and closes; the
     * activity itself finishes later from onHttpResponse.
     */
    private class  MoreOperationDialog extends Dialog{

        MoreOperationDialog(Context context){
            super(context);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.delete_notebook_dialog);
            Window dialogWindow = getWindow();
            if (dialogWindow != null) {
                // Color 0 is fully transparent, so only the layout's own background shows.
                dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.gravity = Gravity.BOTTOM;
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialogWindow.setAttributes(lp);
            }
            findViewById(R.id.tv_delete).setOnClickListener(v -> {
                deleteNotebook();
                this.dismiss();
            });
            findViewById(R.id.tv_cancel).setOnClickListener(v -> this.dismiss());
        }
    }
}
