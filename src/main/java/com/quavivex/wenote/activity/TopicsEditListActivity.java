/*
 * Lets the user review and extend the topics attached to the note being edited, then writes the
 * list back when the screen closes. initData takes the editing note and its JSON form from the
 * application singleton. It copies every topic except the one titled "note_comments" into
 * mDataList. getListAsync just hands that local list to onLoadSucceed, so no network request is
 * made. The add button opens TopicEditActivity for a result, and the returned title and content
 * become a new Topic appended to mDataList. finish calls save, which stores the adapter's list in
 * the note, in the JSON data and in shared preferences.
 */
package com.quavivex.wenote.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.elranex.library.base.BaseListActivity;
import com.elranex.library.interfaces.AdapterCallBack;
import com.elranex.library.interfaces.CacheCallBack;
import com.elranex.library.interfaces.OnBottomDragListener;
import com.elranex.library.util.JSON;
import com.quavivex.wenote.R;
import com.quavivex.wenote.adapter.TopicAdapter;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.model.Note;
import com.quavivex.wenote.model.Topic;
import com.quavivex.wenote.util.LogUtil;
import com.quavivex.wenote.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class TopicsEditListActivity extends BaseListActivity<Topic, ListView, TopicAdapter>
        implements OnBottomDragListener, CacheCallBack<Topic>, View.OnClickListener {
    private static final String TAG = "TopicsEditListActivity";
    public static final String INTENT_RANGE = "INTENT_RANGE";
    public static final int RANGE_ALL = 0;
    public static final int RANGE_RECOMMEND = 1;
    private static final int REQUEST_TO_TOPIC_EDIT = 23;

    /**
     * Read only to build the cache group key.
     */
    private int mRange = RANGE_ALL;
    private long mNoteId = 0;
    /**
     * Never cleared: initTopicList fills it once and onActivityResult appends to it, so repeated
     * refreshes hand the same entries to onLoadSucceed without duplicating them.
     */
    private List<Topic> mDataList = new ArrayList<Topic>();
    private JSONObject mNoteDataJson;
    private Note mEditingNote;
    private LinearLayout mLlAddTopicBtn;


    public static Intent createIntent(Context context) {
        return new Intent(context, TopicsEditListActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topics_edit_list_activity, this);
        intent = this.getIntent();

        mRange = intent.getIntExtra(INTENT_RANGE, mRange);
        mNoteId = intent.getLongExtra("INTENT_ID", mNoteId);

        // initData must run before onRefresh, because getListAsync shows whatever mDataList holds
        // at that moment; in the other order the list would appear empty.
        initCache(this);
        initView();
        initData();
        initEvent();
        onRefresh();
    }

    @Override
    public void initView() {
        super.initView();
        mLlAddTopicBtn = (LinearLayout) findViewById(R.id.ll_add_topic_btn);
        mLlAddTopicBtn.setOnClickListener(this);
    }

    @Override
    public void setList(final List<Topic> list) {
        // Topics go to the adapter unfiltered, because "note_comments" was already left out when
        // mDataList was built.
        setList(new AdapterCallBack<TopicAdapter>() {

            @Override
            public TopicAdapter createAdapter() {
                return new TopicAdapter(context);
            }

            @Override
            public void refreshAdapter() {
                adapter.refresh(list);
            }
        });

    }

    @Override
    public void initData() {
        super.initData();

        // save later calls put on mNoteDataJson without a null check, so it must be set by the
        // time the screen closes.
        mNoteDataJson = WenoteApplication.getInstance().getEditingNoteData();
        mEditingNote = WenoteApplication.getInstance().getEditingNote();
        initTopicList();
    }

    private void initTopicList() {
        if (mEditingNote != null) {
            List<Topic> topics = mEditingNote.get_topics();
            if (topics != null) {
                for(Topic topic : topics){
                    // TextUtils.equals accepts null, so a topic with a null title is kept rather
                    // than throwing.
                    if (TextUtils.equals(topic.getTitle(), "note_comments")){
                        // 评论话题不在此列表中编辑
                    } else {
                        mDataList.add(topic);
                    }
                }
            }
        }

    }

    private void initTopicListFromJson() {
        if (mNoteDataJson != null) {
            LogUtil.d("mNoteDataJson=" + mNoteDataJson);
            boolean containsKey = mNoteDataJson.containsKey("topics");
            if (containsKey) {
                List<Topic> list = (List<Topic>) mNoteDataJson.get("topics");
                mDataList.addAll(list);
            }
        }
    }


    /**
     * There is no paging: every page number receives the same full local list.
     */
    @Override
    public void getListAsync(int page) {
        showProgressDialog(R.string.loading);

        onLoadSucceed(page, mDataList);//刷新数据或提示无数据
    }


    @Override
    public Class<Topic> getCacheClass() {
        return Topic.class;
    }

    @Override
    public String getCacheGroup() {
        // For example, "range=0" when the intent has no range extra; the note id is not part of
        // the key.
        return "range=" + mRange;
    }

    @Override
    public String getCacheId(Topic item) {
        // For example, a topic with id 5 is cached as "5"; a null item gets a null id.
        return item == null ? null : item.getId() + "";
    }


    @Override
    public void initEvent() {
        super.initEvent();
    }



    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_add_topic_btn) {
            // Passing 0 leaves TopicEditActivity's mNoteId at its default.
            toActivity(TopicEditActivity.createIntent(context, 0), REQUEST_TO_TOPIC_EDIT, false);
        }
    }



    @Override
    public void onDragBottom(boolean rightToLeft) {
        if (rightToLeft == false) {
            finish();//关闭Activity
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {//打开话题页面

        LogUtil.d("TopicsEditListActivity onItemClick topic id " + id);
        // The row id supplied by the ListView is passed on as the topic id.
        toActivity(TopicActivity.createIntent(context, id));

    }

    @Override
    public int getCacheCount() {
        return 10;
    }

    @Override
    public void finish() {
        // save reads the adapter's current list, so topics added through onActivityResult are
        // included.
        super.finish();
        save();
    }

    private void save() {
        List<Topic> topics = adapter.getList();
        // A null or empty list becomes a new empty list, so the note and the JSON data never
        // receive null for their topics.
        if (topics == null || topics.size() <= 0) {
            topics = new ArrayList<>();
        }

        if (mEditingNote != null){
            // Replaces the note's whole topic list with the one shown on screen.
            mEditingNote.set_topics(topics);
            WenoteApplication.getInstance().setEditingNote(mEditingNote);
        }
        mNoteDataJson.put("topics", topics);
        WenoteApplication.getInstance().setEditingNoteData(mNoteDataJson);
        // Stores the whole note, not only its topics, as a JSON string under "key_editing_note".
        PreferencesUtil.put(context, "key_editing_note", JSON.toJSONString(mEditingNote));//保存
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling or going back gives a result other than OK, so nothing is added.
        if (resultCode != RESULT_OK) {//点击的不是"确定"
            return;
        }
        if (requestCode == REQUEST_TO_TOPIC_EDIT&& data != null) {
            String title = data.getStringExtra(TopicEditActivity.RESULT_TOPIC_TITLE);
            String content = data.getStringExtra(TopicEditActivity.RESULT_TOPIC_CONTENT);
            // The new topic carries only a title and content; it stays local until save writes the
            // list back.
            Topic topic = new Topic();
            topic.setTitle(title);
            topic.setContent(content);
            mDataList.add(topic);
            // Reloading page 0 with the grown list repaints it with the new entry at the end.
            onLoadSucceed(0, mDataList);
        }
    }


}
