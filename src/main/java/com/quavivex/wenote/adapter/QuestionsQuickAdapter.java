/*
 * Binds Question items into question_list_item rows that show the title and, when one exists, the
 * top answer with its author, time and like state. Each bind captures the row's views into fields,
 * restores their visibility, then either fills the answer area or hides it. Tapping the row opens
 * QuestionActivity. Tapping the like icon first checks login, then sends a like or unlike request
 * whose result goes to the fragment as a QuestionsListFragment.
 */
package com.quavivex.wenote.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elranex.library.base.BaseFragment;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.LoginActivity;
import com.quavivex.wenote.activity.QuestionActivity;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.fragment.QuestionsListFragment;
import com.quavivex.wenote.model.Answer;
import com.quavivex.wenote.model.Profile;
import com.quavivex.wenote.model.Question;
import com.quavivex.wenote.util.AppUtil;
import com.quavivex.wenote.util.HttpRequest;
import com.quavivex.wenote.util.LogUtil;
import com.quavivex.wenote.util.TimeUtil;
import com.quavivex.wenote.util.Utils;

import java.util.Date;

public class QuestionsQuickAdapter extends BaseQuickAdapter<Question, BaseViewHolder>
{
    private static final String TAG = "QuestionsQuickAdapter";

    /**
     * Fragment that starts screens and, when cast to QuestionsListFragment, receives the results
     * of like requests.
     */
    private BaseFragment baseFragment;

    public QuestionsQuickAdapter(BaseFragment fragment)
    {
        super(R.layout.question_list_item);
        baseFragment = fragment;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return super.onCreateViewHolder(parent, viewType);
    }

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
     * Runs first in every convert, so the fields refer to the row being bound.
     */
    private void initView(BaseViewHolder viewHolder)
    {
        mLlQuestionCard = viewHolder.getView(R.id.ll_question_card);
        mTvAuthorName = viewHolder.getView(R.id.tv_author_name);
        mIvAuthorAvatar = viewHolder.getView(R.id.iv_author_avatar);
        mTvAuthorSchool = viewHolder.getView(R.id.tv_author_school);
        mTvQuestionTitle = viewHolder.getView(R.id.tv_question_title);
        mTvAnswerContent = viewHolder.getView(R.id.tv_answer_content);
        mTvAnswerTime = viewHolder.getView(R.id.tv_answer_time);
        mTvAnswerLikeCount = viewHolder.getView(R.id.tv_answer_like_count);
        mIvLikeIcon = viewHolder.getView(R.id.iv_like_icon);
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, final Question question)
    {
        initView(viewHolder);
        resetView();

        viewHolder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                baseFragment.toActivity(QuestionActivity
                        .createIntent(baseFragment.getContext(), question.getId()));
            }
        });

        mTvQuestionTitle.setText(question.getTitle());

        final Answer answer = question.get_top_answer();
        // An answer counts only when it exists and its content is non-empty. Otherwise the answer
        // area is hidden and the time text shows the no-answer message.
        if(answer != null && !TextUtils.isEmpty(answer.getContent()))
        {
            mTvAnswerContent.setText(answer.getContent());

            Profile profile = answer.get_userProfile();
            // Without an author profile, placeholder name and school texts are shown.
            // AppUtil.setProfileAvatar still receives the profile, even when it is null.
            if(profile != null)
            {
                mTvAuthorName.setText(profile.getNickname());
                mTvAuthorSchool.setText(Utils.formatUserSchool(profile));
            }
            else
            {
                mTvAuthorName.setText("用户名");
                mTvAuthorSchool.setText("学校 · 专业");
            }
            AppUtil.setProfileAvatar(profile, baseFragment, mIvAuthorAvatar);

            // When the creation time cannot be parsed, a fixed fallback text is shown instead of a
            // relative time.
            Date created_timestamp = AppUtil.parseDate(answer.getCreated_at());
            if (created_timestamp != null)
            {
                String dateString = TimeUtil.getTimeFormatText(created_timestamp);
                mTvAnswerTime.setText(dateString);
            } else
            {
                mTvAnswerTime.setText("2000-01-01");
            }

            if (answer.is_liked())
            {
                mIvLikeIcon.setImageResource(R.drawable.icon_ax);
                // The like state is stored as the icon's tag, so the click handler acts on the
                // state shown at bind time.
                mIvLikeIcon.setTag(Boolean.valueOf(true));
            } else
            {
                mIvLikeIcon.setImageResource(R.drawable.icon_ax_1);
                mIvLikeIcon.setTag(Boolean.valueOf(false));
            }

            // The count is shown with a leading space, so 12 likes give " 12".
            mTvAnswerLikeCount.setText(" " + answer.get_like_count());

            mIvLikeIcon.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (isLoggedIn())
                    {
                        // Unboxes the Boolean tag set during bind: true sends an unlike, false
                        // sends a like.
                        boolean isLike = (boolean) v.getTag();
                        addLike(answer, isLike);
                    }
                }
            });
        }
        else
        {
            mIvAuthorAvatar.setVisibility(View.GONE);
            mTvAuthorName.setVisibility(View.GONE);
            mTvAuthorSchool.setVisibility(View.GONE);
            mTvAnswerContent.setVisibility(View.GONE);
            mTvAnswerTime.setText("暂无回答");
            mTvAnswerLikeCount.setVisibility(View.INVISIBLE);
            mIvLikeIcon.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Undoes the hiding done by the no-answer branch on an earlier bind of this recycled row. The
     * time text is never hidden there, so it needs no reset.
     */
    private void resetView()
    {
        mIvAuthorAvatar.setVisibility(View.VISIBLE);
        mTvAuthorName.setVisibility(View.VISIBLE);
        mTvAuthorSchool.setVisibility(View.VISIBLE);
        mTvAnswerContent.setVisibility(View.VISIBLE);
        mTvAnswerLikeCount.setVisibility(View.VISIBLE);
        mIvLikeIcon.setVisibility(View.VISIBLE);
    }

    /**
     * When no user is logged in, this opens LoginActivity and returns false, and the like click
     * does nothing more.
     */
    private boolean isLoggedIn()
    {
        if(!WenoteApplication.getInstance().isLoggedIn())
        {
            baseFragment.toActivity(LoginActivity.createIntent(baseFragment.getContext()));
            return false;
        }
        return true;
    }

    private void addLike(Answer answer, boolean isAlreadyLike)
    {
        LogUtil.i("answer.like = "+answer.is_liked() + ",isLike ="+isAlreadyLike +", "+answer.getContent());

        if (isAlreadyLike)
        {
            deleteLike(answer);
        } else
        {
            postLike(answer);
        }
    }

    private void postLike(Answer answer)
    {
        // Request code 1004 goes with posting a like and 1005 with deleting one. The cast requires
        // the fragment to be a QuestionsListFragment, or it throws ClassCastException.
        HttpRequest.postAnswerLikesByToken(WenoteApplication.getInstance()
                .getCurrentUserToken(), answer.getId(), 1004, (QuestionsListFragment)baseFragment);
    }

    private void deleteLike(Answer answer)
    {
        HttpRequest.deleteAnswerLikesByToken(WenoteApplication.getInstance()
                .getCurrentUserToken(), answer.getId(), 1005, (QuestionsListFragment)baseFragment);
    }

}
