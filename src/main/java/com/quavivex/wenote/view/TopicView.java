/*
 * Shows a Topic as a list item by binding its title and content text into views found once in
 * createView. A null topic is bound as an empty Topic.
 */
package com.quavivex.wenote.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elranex.library.base.BaseModel;
import com.elranex.library.base.BaseView;
import com.quavivex.wenote.R;
import com.quavivex.wenote.model.Topic;

public class TopicView extends BaseView<Topic> implements View.OnClickListener {

    private static final String TAG = com.quavivex.wenote.view.TopicView.class.getSimpleName();

    private TextView mTvTopTitle;
    private TextView mTvTopicContent;
    private TextView mTvTopicLikeCount;
    private TextView mTvTopicCommentsCount;

    public TopicView(Activity activity, ViewGroup parent) {
        super(activity, R.layout.topic_list_item, parent);
    }

    @Override
    public View createView() {
        // findView is used here without casts, so its return type is inferred from the field it is
        // assigned to.
        mTvTopTitle = findView(R.id.tv_top_title);
        mTvTopicContent = findView(R.id.tv_topic_content);
        mTvTopicLikeCount = findView(R.id.tv_topic_like_count);
        mTvTopicCommentsCount = findView(R.id.tv_topic_comments_count);
        return super.createView();
    }

    @Override
    public void bindView(Topic topic) {
        super.bindView(topic == null ? new Topic() : topic);
        mTvTopTitle.setText(data.getTitle());
        mTvTopicContent.setText(data.getContent());
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored unless BaseModel.isCorrect accepts the bound data.
        if (!BaseModel.isCorrect(data)) return;

        int id = v.getId();

    }

}
