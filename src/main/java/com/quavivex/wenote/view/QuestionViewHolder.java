/*
 * RecyclerView holder for a question card. It shows the title, the top answer's text, the author's
 * name, school and avatar, a relative time and a like count. setData replaces the card's click
 * listener on each bind, so a tap opens QuestionActivity for the question currently shown. Every
 * branch sets all the answer and author views, so a recycled card keeps nothing from its previous
 * question. The missing-answer and missing-profile cases fill in placeholders, and the avatar for
 * a missing profile is left to AppUtil.setProfileAvatar with null.
 */
package com.quavivex.wenote.view;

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

public class QuestionViewHolder extends BaseViewHolder<Question> {
    /**
     * Used both to build and to start the QuestionActivity intent, and as the context for avatar
     * loading.
     */
    private BaseActivity mActivity;
    private LinearLayout mLlQuestionCard;
    private ImageView mIvAuthorAvatar;
    private TextView mTvAuthorName;
    private TextView mTvAuthorSchool;
    private TextView mTvQuestionTitle;
    private TextView mTvAnswerContent;
    private TextView mTvAnswerTime;
    private ImageView mIvLikeIcon;
    private TextView mTvAnswerLikeCount;

    int mIndex;

    public QuestionViewHolder(BaseActivity activity, ViewGroup parent, int index) {
        super(parent, R.layout.question_list_item);
        mActivity = activity;
        mIndex = index;
        mLlQuestionCard = (LinearLayout) $(R.id.ll_question_card);
        mTvAuthorName = (TextView) $(R.id.tv_author_name);
        mIvAuthorAvatar = (ImageView) $(R.id.iv_author_avatar);
        mTvAuthorSchool = (TextView) $(R.id.tv_author_school);
        mTvQuestionTitle = (TextView) $(R.id.tv_question_title);
        mTvAnswerContent = (TextView) $(R.id.tv_answer_content);
        mTvAnswerTime = (TextView) $(R.id.tv_answer_time);
        mTvAnswerLikeCount = (TextView) $(R.id.tv_answer_like_count);
    }

    @Override
    public void setData(Question question) {
        super.setData(question);
        // A new listener replaces the old one on each bind, so the captured question always
        // matches the displayed data.
        mLlQuestionCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.toActivity(QuestionActivity.createIntent(mActivity,question.getId()));
            }
        });

        mTvQuestionTitle.setText(question.getTitle());
        // Only the top answer is shown; a null answer takes the placeholder branch at the end.
        Answer answer = question.get_top_answer();
        if (answer != null){
            mTvAnswerContent.setText(answer.getContent());
            Profile authorProfile = answer.get_userProfile();
            // Without a profile, placeholders replace the name, school and avatar.
            if (authorProfile != null){
                //昵称处理
                String nickname = authorProfile.getNickname();
                mTvAuthorName.setText(nickname);
                //大学、学院处理
                mTvAuthorSchool.setText(Utils.formatUserSchool(authorProfile));
                //头像处理
                AppUtil.setProfileAvatar(authorProfile,mActivity,mIvAuthorAvatar);

            }else{
                mTvAuthorName.setText("(无)");
                mTvAuthorSchool.setText(" ");
                AppUtil.setProfileAvatar(null, mActivity, mIvAuthorAvatar);
            }
            Date date = AppUtil.parseDate(answer.getCreated_at());
            // An unparsable time clears the time text.
            if (date != null) {
                // TimeUtil.getTimeFormatText turns the parsed time into the displayed relative
                // text.
                mTvAnswerTime.setText(TimeUtil.getTimeFormatText(date));
            }else{
                mTvAnswerTime.setText("");
            }
            // The like count gets a leading space; for example, 5 shows as " 5". The no-answer
            // branch writes "0" without one.
            mTvAnswerLikeCount.setText(" "+answer.get_like_count());
        }else{
            mTvAnswerContent.setText("(没有回答)");
            mTvAnswerLikeCount.setText("0");
            mTvAuthorName.setText("(无)");
            mTvAuthorSchool.setText(" ");
            AppUtil.setProfileAvatar(null, mActivity, mIvAuthorAvatar);
            // Without an answer, the time shows the placeholder rather than the blank used when a
            // time fails to parse.
            mTvAnswerTime.setText("(无)");
        }
    }
}
