/*
 * Shows the topics of one note, fetched from the server, and hides the topic titled
 * "note_comments". onCreate requires a positive note id in "INTENT_ID" and finishes with an error
 * otherwise. It then requests page 0 with this activity as the listener, and the base class passes
 * the replies through parseArray and setList. Every refresh or page load asks for page 0 again.
 * Tapping a row opens TopicActivity for that row's id.
 */
package com.quavivex.wenote.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elranex.library.base.BaseHttpListActivity;
import com.elranex.library.interfaces.AdapterCallBack;
import com.elranex.library.interfaces.CacheCallBack;
import com.elranex.library.interfaces.OnBottomDragListener;
import com.elranex.library.util.JSON;
import com.quavivex.wenote.R;
import com.quavivex.wenote.adapter.TopicAdapter;
import com.quavivex.wenote.model.Topic;
import com.quavivex.wenote.util.HttpRequest;
import com.quavivex.wenote.util.LogUtil;

import java.util.List;

public class TopicsListActivity extends BaseHttpListActivity<Topic, ListView, TopicAdapter>
        implements OnBottomDragListener, CacheCallBack<Topic> {
    private static final String TAG = "TopicsListActivity";

    public static final String INTENT_RANGE = "INTENT_RANGE";
    public static final int RANGE_ALL = 0;
    public static final int RANGE_RECOMMEND = 1;

    private int mRange = RANGE_ALL;
    private long mNoteId = 0;


    public static Intent createIntent(Context context, long noteId) {
        return new Intent(context, TopicsListActivity.class).putExtra("INTENT_ID", noteId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_list_activity, this);
        intent = this.getIntent();

        mRange = intent.getIntExtra(INTENT_RANGE, mRange);
        mNoteId = intent.getLongExtra("INTENT_ID", mNoteId);
        // 0 is both the default and an invalid id, so a missing extra ends here, before the cache
        // or views are set up.
        if (mNoteId <= 0) {
            finishWithError("用户不存在！");
            return;
        }
        initCache(this);
        initView();
        initData();
        initEvent();

        // Starts the first load directly; it is the same request getListAsync makes.
        HttpRequest.getTopicsOfNote(mNoteId, 0, this);
    }

    @Override
    public void initView() {
        super.initView();
        // getListAsync ignores the page number and always asks for page 0, so automatic loading of
        // further pages is turned off.
        enableAutoLoadMore(false);//禁用自动加载更多
    }

    @Override
    public void setList(final List<Topic> list) {
        setList(new AdapterCallBack<TopicAdapter>() {

            @Override
            public TopicAdapter createAdapter() {
                return new TopicAdapter(context);
            }

            @Override
            public void refreshAdapter() {
                // 去掉评论话题，不在列表中显示
                for (Topic topic:list) {
                    if (topic != null && topic.getTitle().equals("note_comments")){
                        list.remove(topic);
                        break;
                    }
                }
                adapter.refresh(list);
            }
        });

    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void getListAsync(int page) {
        HttpRequest.getTopicsOfNote(mNoteId, 0, this);
    }

    @Override
    public List<Topic> parseArray(String json) {
        // Turns the reply body into topics for the base class to hand to setList.
        return JSON.parseArray(json, Topic.class);
    }


    @Override
    public Class<Topic> getCacheClass() {
        return Topic.class;
    }

    @Override
    public String getCacheGroup() {
        // For example, note 7 and mRange 0 give "noteId=7&range=0". RANGE_ALL is used when the
        // intent has no range.
        return "noteId=" + mNoteId + "&range=" + mRange;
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
    public void onDragBottom(boolean rightToLeft) {
        // A drag that is not right-to-left closes the screen; a right-to-left drag is ignored.
        if (rightToLeft == false) {
            finish();//关闭Activity
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {//打开话题页面

        LogUtil.d("TopicsListActivity onItemClick topic id " + id);
        // The row id supplied by the ListView is used as the topic id.
        toActivity(TopicActivity.createIntent(context, id));

    }

    @Override
    public int getCacheCount() {
        return 10;
    }
}
