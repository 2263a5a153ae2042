/*
 * Renders one answer list item from an Answer. The author block comes from the attached profile,
 * the follow label from is_followed and the like icon from is_liked. The content, a padded like
 * count and a relative creation time are also shown. Tapping the avatar opens the author's profile
 * screen through the hosting BaseActivity.
 */
package com.quavivex.wenote.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.elranex.library.base.BaseActivity;
import com.elranex.library.base.BaseView;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.UserProfileActivity;
import com.quavivex.wenote.model.Answer;
import com.quavivex.wenote.model.Profile;
import com.quavivex.wenote.util.AppUtil;
import com.quavivex.wenote.util.TimeUtil;
import com.quavivex.wenote.util.Utils;

import java.util.Date;

public class AnswerView extends BaseView<Answer> implements View.OnClickListener {
    private static final String TAG = "AnswerView";

    private TextView mTvAuthorName, mTvAuthorFollow, mTvAnswerContent, mTvAnswerTime, mTvAuthorSchool, mTvAnswerLikeCount;
    private ImageView mIvAuthorAvatar, mIvLikeIcon;

    private BaseActivity mActivity;

    public AnswerView(Activity context, ViewGroup root) {
        super(context, R.layout.answer_list_item, root);
        // The host activity must be a BaseActivity, or the cast throws at construction; it is used
        // later for avatar loading and navigation.
        this.mActivity = (BaseActivity)context;
    }

    @Override
    public View createView() {
        mTvAuthorName = (TextView) findView(R.id.tv_author_name);
        mTvAuthorFollow = (TextView) findView(R.id.tv_author_follow);

        mTvAnswerContent = (TextView) findView(R.id.tv_answer_content);
        mTvAnswerTime = (TextView) findView(R.id.tv_answer_time);

        mIvAuthorAvatar = (ImageView) findViewById(R.id.iv_author_avatar);
        mTvAuthorSchool = (TextView) findViewById(R.id.tv_author_school);

        mTvAnswerLikeCount = (TextView) findView(R.id.tv_answer_like_count);
        mIvLikeIcon = (ImageView) findViewById(R.id.iv_like_icon);
        mIvLikeIcon.setOnClickListener(this);

        return super.createView();
    }

    @Override
    public void bindView(Answer data) {
        // Null input is replaced with a blank Answer so the getters below have an object to read.
        super.bindView((data != null) ? data : new Answer());

        final Profile profile = this.data.get_userProfile();
        // The author name, school, avatar and avatar click are set only when a profile is present.
        // Otherwise those views are cleared.
        if (profile != null) {
            mTvAuthorName.setText(profile.getNickname());
            mTvAuthorSchool.setText(Utils.formatUserSchool(profile));
            AppUtil.setProfileAvatar(profile, mActivity, mIvAuthorAvatar);

            mIvAuthorAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures this binding's final profile and opens
                    // UserProfileActivity for its uid.
                    mActivity.toActivity(UserProfileActivity.createIntent(mActivity, Long.valueOf(profile.getUid())));
                }
            });
        } else {
            mTvAuthorName.setText("");
            mTvAuthorSchool.setText("");
            AppUtil.setProfileAvatar(null, mActivity, mIvAuthorAvatar);
            // Removing the listener keeps a reused row without a profile from opening the author
            // of an earlier binding.
            mIvAuthorAvatar.setOnClickListener(null);
        }

        if (this.data.is_followed()) {
            mTvAuthorFollow.setText("已关注");
            // Label colours are resolved through BMapManager.getContext() rather than the
            // activity; grey marks the followed state.
            mTvAuthorFollow.setTextColor(BMapManager.getContext().getColor(R.color.gray_text_3));
        } else {
            mTvAuthorFollow.setText("+ " + "关注");
            mTvAuthorFollow.setTextColor(BMapManager.getContext().getColor(R.color.title_bar_text_slt));
        }

        if (this.data.is_liked()) mIvLikeIcon.setImageResource(R.drawable.icon_ax);
        else mIvLikeIcon.setImageResource(R.drawable.icon_ax_1);

        mTvAnswerContent.setText(this.data.getContent());
        // The count is padded with a leading space; for example, 12 shows as " 12".
        mTvAnswerLikeCount.setText(" " + this.data.get_like_count());

        Date createdAt = AppUtil.parseDate(this.data.getCreated_at());
        // When AppUtil.parseDate returns null, the time text is not touched.
        if (createdAt != null) mTvAnswerTime.setText(TimeUtil.getTimeFormatText(createdAt));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default :
                break;
        }
    }
}
