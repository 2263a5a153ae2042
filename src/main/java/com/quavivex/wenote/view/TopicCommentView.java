/*
 * Renders one topic comment as a list item. createView looks up the avatar, name, content and time
 * views once, and bindView fills them from a TopicComment. The commenter's profile supplies the
 * name and avatar, and TimeUtil turns the creation time into display text. A comment with a
 * positive parent id gets the parent author's nickname as a prefix when that parent is found in
 * CacheManager. bindView relies on createView having run first, because it writes to the fields
 * that createView assigns.
 */
package com.quavivex.wenote.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elranex.library.base.BaseView;
import com.elranex.library.manager.CacheManager;
import com.quavivex.wenote.R;
import com.quavivex.wenote.model.Profile;
import com.quavivex.wenote.model.TopicComment;
import com.quavivex.wenote.util.AppUtil;
import com.quavivex.wenote.util.TimeUtil;

import java.util.Date;

public class TopicCommentView extends BaseView<TopicComment> implements View.OnClickListener {

    private static final String TAG = TopicCommentView.class.getSimpleName();

    private ImageView mIvItemAvatar;
    private TextView mTvCommentUserName;
    private TextView mTvCommentContent;
    private TextView mTvCommentTime;
    private View mViewLeftPadding;

    public TopicCommentView(Activity activity, ViewGroup parent) {
        super(activity, R.layout.topic_comment_list_item, parent);
    }

    @Override
    public View createView() {
        // Each view is resolved once here and kept in a field, so bindView can run again and again
        // on the same item without further lookups.
        mIvItemAvatar = (ImageView) findView(R.id.iv_item_avatar);
        mTvCommentUserName = (TextView) findView(R.id.tv_comment_user_name);
        mTvCommentContent = (TextView) findView(R.id.tv_comment_content);
        mTvCommentTime = (TextView) findView(R.id.tv_comment_time);
        mViewLeftPadding = (View) findView(R.id.view_left_padding);
        return super.createView();
    }

    @Override
    public void bindView(TopicComment topicComment) {
        // A null item is replaced by an empty TopicComment, so the getters below have an object to
        // read.
        if (topicComment == null) topicComment = new TopicComment();
        super.bindView(topicComment);

        Profile profile = data.get_userProfile();
        // Without a profile the method stops here, before the name, time, content and avatar are
        // written.
        if (profile == null) return;

        mTvCommentUserName.setText(profile.getNickname());

        Date parsedDate = AppUtil.parseDate(data.getCreated_at());
        // The time is written only when AppUtil.parseDate returns a date.
        if (parsedDate != null) mTvCommentTime.setText(TimeUtil.getTimeFormatText(parsedDate));

        // 处理回复文本
        long parentId = Long.valueOf(topicComment.getParent_id());
        // A parent_id above 0 marks a reply. The parent is looked up only in the cache, keyed by
        // its id as a string. If it is cached with a user profile, the text becomes "回复 <nickname>: <content>";
        // otherwise only the content is shown.
        if (parentId > 0) {
            TopicComment parentComment = CacheManager.getInstance().get(TopicComment.class, parentId + "");
            String commentContent = data.getContent();
            String parentContent = "";

            if (parentComment != null && parentComment.get_userProfile() != null) {
                Profile parentProfile = parentComment.get_userProfile();
                parentContent = "回复 " + parentProfile.getNickname() + ": ";
                commentContent = parentContent + data.getContent();
            }

            mTvCommentContent.setText(commentContent);
        } else {
            // A top-level comment, with a parent id of 0 or below, shows its content unchanged.
            mTvCommentContent.setText(data.getContent());
        }

        //加载头像
        AppUtil.setProfileAvatar(profile, context, mIvItemAvatar);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

    }

}
