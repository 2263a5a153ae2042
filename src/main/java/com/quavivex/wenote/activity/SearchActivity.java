/*
 * search() trims the input, refuses an empty query with a toast, and sends it through HttpRequest
 * under REQUEST_SEARCH_NOTES with this activity as the listener. The token variant is used when
 * WenoteApplication holds a token. onHttpResponse parses the reply into Note objects and refreshes
 * the adapter created in initData. Item taps are wired in initEvent, after that adapter exists.
 */
package com.quavivex.wenote.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.elranex.library.base.BaseActivity;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.util.JSON;
import com.quavivex.wenote.R;
import com.quavivex.wenote.adapter.NoteListAdapter;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.model.Note;
import com.quavivex.wenote.util.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches notes by title. A logged-in user searches with the token. A tap on a result opens it
 * in NoteActivity.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnHttpResponseListener {

    /**
     * The only request this screen sends, which is why onHttpResponse does not check requestCode.
     */
    private static final int REQUEST_SEARCH_NOTES = 1;

    private EditText mEtSearchInput;
    private ListView mLvNotes;
    private NoteListAdapter mAdapter;

    public static Intent createIntent(Context context) {
        return new Intent(context, SearchActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity, this);
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        findView(R.id.tv_top_left_back).setOnClickListener(this);
        findView(R.id.tv_search_btn).setOnClickListener(this);
        mEtSearchInput = findView(R.id.et_search_input);
        mLvNotes = findView(R.id.lv_search_notes);
    }

    @Override
    public void initData() {
        mAdapter = new NoteListAdapter(context);
        mLvNotes.setAdapter(mAdapter);
    }

    @Override
    public void initEvent() {
        mLvNotes.setOnItemClickListener(this);
    }

    private void search() {
        // Trimming makes input of only spaces count as empty.
        String words = mEtSearchInput.getText().toString().trim();
        if (TextUtils.isEmpty(words)) {
            showShortToast("请输入搜索内容");
            return;
        }
        String token = WenoteApplication.getInstance().getCurrentUserToken();
        // A null or empty token means no logged-in user, so the search without a token is sent.
        if (TextUtils.isEmpty(token)) {
            HttpRequest.getSearchNotesList(words, REQUEST_SEARCH_NOTES, this);
        } else {
            HttpRequest.getSearchNotesListByToken(token, words, REQUEST_SEARCH_NOTES, this);
        }
    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        // On a request error the list keeps whatever results it showed before.
        if (e != null) {
            showShortToast("搜索失败，请检查网络后重试");
            return;
        }
        List<Note> notes = JSON.parseArray(resultJson, Note.class);
        // A null and an empty result both toast and then refresh with an empty list, so results
        // from an earlier search are cleared rather than left showing.
        if (notes == null || notes.isEmpty()) {
            showShortToast("没有找到相关笔记");
            notes = new ArrayList<>();
        }
        mAdapter.refresh(notes);
    }

    @Override
    public void onClick(View v) {
        // Only the back and search buttons are handled; search only runs on the button, not on a
        // keyboard action.
        switch (v.getId()) {
            case R.id.tv_top_left_back:
                finish();
                break;
            case R.id.tv_search_btn:
                search();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's item id is the note id.
        toActivity(NoteActivity.createIntent(context, id));
    }
}
