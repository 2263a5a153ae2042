/*
 * Binds a question row showing the question title and its top answer with author, time and like
 * count. Tapping the card opens QuestionActivity for the question's id. setData first calls
 * resetView, which restores views hidden by an earlier bind that had no answer. It then branches
 * on whether created_at is set, and inside that on whether the top answer has content.
 */
package com.quavivex.wenote.view;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.elranex.library.base.BaseActivity;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.QuestionActivity;
import com.quavivex.wenote.model.Answer;
import com.quavivex.wenote.model.Profile;
import com.quavivex.wenote.model.Question;
import com.quavivex.wenote.util.AppUtil;
import com.quavivex.wenote.util.TimeUtil;
import com.quavivex.wenote.util.Utils;

import java.util.Date;

/**
 * 问题列表项
 *
 */

public class MyQuestionViewHolder extends BaseViewHolder<Question> {
    private BaseActivity mActivity;
    private int[] noteImageIds = {R.id.iv_image_1, R.id.iv_image_2, R.id.iv_image_3, R.id.iv_image_4, R.id.iv_image_5, R.id.iv_image_6};
    int mIndex;

    private LinearLayout mLlQuestionCard;
    private TextView mTvAuthorName;
    private ImageView mIvAuthorAvatar;
    private TextView mTvAuthorSchool;
    private TextView mTvQuestionTitle;
    private TextView mTvAnswerContent;
    private TextView mTvAnswerTime;
    private TextView mTvAnswerLikeCount;
    private ImageView mIvLikeIcon;


    /**
     * Views are looked up once from question_list_item; setData only refills them.
     */
    public MyQuestionViewHolder(BaseActivity activity, ViewGroup parent, int index) {
        super(parent, R.layout.question_list_item);
        mActivity = activity;
        mIndex = index;

        mLlQuestionCard = $(R.id.ll_question_card);
        mTvAuthorName = $(R.id.tv_author_name);
        mIvAuthorAvatar = $(R.id.iv_author_avatar);
        mTvAuthorSchool = $(R.id.tv_author_school);
        mTvQuestionTitle = $(R.id.tv_question_title);
        mTvAnswerContent = $(R.id.tv_answer_content);
        mTvAnswerTime = $(R.id.tv_answer_time);
        mTvAnswerLikeCount = $(R.id.tv_answer_like_count);
        mIvLikeIcon = $(R.id.iv_like_icon);

    }

    @Override
    public void setData(Question data) {
        super.setData(data);
        // Must run before the branches, because the no-answer branch hides views and a recycled
        // holder would otherwise keep them hidden.
        resetView();
        // With an empty created_at the texts are cleared and the card tap is removed, so nothing
        // from a previous bind remains.
        if(!TextUtils.isEmpty(data.getCreated_at())) {
            mLlQuestionCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener captures this bind's data, so a tap opens the question most
                    // recently bound to the row.
                    mActivity.toActivity(QuestionActivity.createIntent(mActivity, data.getId()));
                }
            });

            mTvQuestionTitle.setText(data.getTitle());

            Answer answer = data.get_top_answer();
            // An answer with empty content is shown the same way as no answer at all.
            if(answer != null && !TextUtils.isEmpty(answer.getContent())) {
                mTvAnswerContent.setText(answer.getContent());
                //用户数据
                Profile profile = answer.get_userProfile();
                // A null profile gets the default avatar and placeholder name and school texts.
                if(profile != null) {
                    mTvAuthorName.setText(profile.getNickname());
                    mTvAuthorSchool.setText(Utils.formatUserSchool(profile));
                    AppUtil.setProfileAvatar(profile, mActivity, mIvAuthorAvatar);

                } else {
                    mIvAuthorAvatar.setImageResource(R.drawable.default_avatar);
                    mTvAuthorName.setText("用户名");
                    mTvAuthorSchool.setText("学校 · 专业");
                }
                Date date = AppUtil.parseDate(answer.getCreated_at());
                if(date != null) {
                    mTvAnswerTime.setText(TimeUtil.getTimeFormatText(date));
                } else {
                    // A fixed placeholder string is shown when the answer's date does not parse.
                    mTvAnswerTime.setText("2000-01-01");
                }
                // A space is put in front of the count, e.g. 12 likes shows " 12".
                mTvAnswerLikeCount.setText(" " + answer.get_like_count());
            } else {
                // GONE collapses the author views and content. The like count and icon use
                // INVISIBLE and keep their space, and the time view shows the "no answer" text.
                mIvAuthorAvatar.setVisibility(View.GONE);
                mTvAuthorName.setVisibility(View.GONE);
                mTvAuthorSchool.setVisibility(View.GONE);
                mTvAnswerContent.setVisibility(View.GONE);
                mTvAnswerTime.setText("暂无回答");
                mTvAnswerLikeCount.setVisibility(View.INVISIBLE);
                mIvLikeIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            mLlQuestionCard.setOnClickListener(null);
            mTvQuestionTitle.setText("");
            mTvAnswerContent.setText("");
            mTvAuthorName.setText("");
            mTvAuthorSchool.setText("");
            mTvAnswerTime.setText("");
            mTvAnswerLikeCount.setText("");
            AppUtil.setProfileAvatar(null, mActivity, mIvAuthorAvatar);
        }
    }

    /**
     * Only resets visibility; every text is rewritten by setData.
     */
    private void resetView() {
        mIvAuthorAvatar.setVisibility(View.VISIBLE);
        mTvAuthorName.setVisibility(View.VISIBLE);
        mTvAuthorSchool.setVisibility(View.VISIBLE);
        mTvAnswerContent.setVisibility(View.VISIBLE);
        mTvAnswerLikeCount.setVisibility(View.VISIBLE);
        mIvLikeIcon.setVisibility(View.VISIBLE);

    }

}
