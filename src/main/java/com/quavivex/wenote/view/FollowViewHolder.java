/*
 * Fills one row of a follow list with a user's nickname, school and avatar, plus a follow toggle.
 * Tapping the avatar opens that user's profile screen. Tapping the toggle either posts a follow at
 * once or, when the row is already followed, asks for confirmation in a dialog and only then
 * deletes the follow. The isFollowed flag is set from the row data on each bind and is flipped by
 * the request callbacks once a non-null response arrives. Because of that flag, the next tap picks
 * the opposite action.
 */
package com.quavivex.wenote.view;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.elranex.library.base.BaseActivity;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.ui.AlertDialog;
import com.elranex.library.util.JSON;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.UserProfileActivity;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.model.Follow;
import com.quavivex.wenote.model.Profile;
import com.quavivex.wenote.util.AppUtil;
import com.quavivex.wenote.util.HttpRequest;
import com.quavivex.wenote.util.LogUtil;
import com.quavivex.wenote.util.Utils;

import java.util.List;

/**
 * 上下游列表项
 *
 */

public class FollowViewHolder extends BaseViewHolder<Follow> {
    /**
     * Used for navigation, the confirmation dialog, avatar loading and colour lookup in the
     * request callbacks.
     */
    private BaseActivity mActivity;
    private int mIndex;

    private ImageView mIvAuthorAvatar;
    private TextView mTvAuthorName;
    private TextView mTvAuthorSchool;
    private TextView mTvAuthorFollow;

    /**
     * Chooses the path in doFollow: true leads to unfollow with confirmation, false to an
     * immediate follow. It is written by setData and by the non-null response paths of post and
     * delete.
     */
    private boolean isFollowed = false;


    /**
     * Looks up the row's views once from follow_list_view; setData only refills them on each bind.
     */
    public FollowViewHolder(BaseActivity activity, ViewGroup parent, int index) {
        super(parent, R.layout.follow_list_view);
        mActivity = activity;
        mIndex = index;

        mIvAuthorAvatar = $(R.id.iv_author_avatar);
        mTvAuthorName = $(R.id.tv_author_name);
        mTvAuthorSchool = $(R.id.tv_author_school);
        mTvAuthorFollow = $(R.id.tv_author_follow);

    }

    @Override
    public void setData(Follow data) {
        super.setData(data);
        data.getUser();
        data.getFollowee();

        //用户数据
        final Profile profile = data.get_userProfile();
        // The uid check guards the Long.valueOf parse in the avatar click handler, since
        // Long.valueOf throws on an empty string.
        if(profile != null && !TextUtils.isEmpty(profile.getUid())) {
            mTvAuthorName.setText(profile.getNickname());
            mTvAuthorSchool.setText(Utils.formatUserSchool(profile));
            AppUtil.setProfileAvatar(profile, mActivity, mIvAuthorAvatar);
            mIvAuthorAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mActivity.toActivity(UserProfileActivity.createIntent(mActivity, Long.valueOf(profile.getUid())));
                }
            });
        }

        // The toggle's text and colour come from the row's is_followed. isFollowed mirrors it so
        // the first tap after a bind picks the matching action.
        if(data.is_followed()) {
            mTvAuthorFollow.setText("已关注");
            mTvAuthorFollow.setTextColor(getContext().getColor(R.color.gray_text_3));
            isFollowed = true;
        } else {
            mTvAuthorFollow.setText("+ 关注");
            mTvAuthorFollow.setTextColor(getContext().getColor(R.color.title_bar_text_slt));
            isFollowed = false;
        }
        // Re-bound on every setData so the handler uses this row's profile. With a null profile,
        // or one without a uid, a tap does nothing.
        mTvAuthorFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(profile != null && !TextUtils.isEmpty(profile.getUid()))
                    doFollow(profile);
            }
        });

    }

    /**
     * Unfollowing goes through a dialog with request code 0, and only a positive button leads to
     * delete. Following is sent without confirmation.
     */
    private void doFollow(Profile profile) {
        if(isFollowed) {
            new AlertDialog(mActivity, null, "不再关注 " + profile.getNickname(), true, 0, (which, isPositive) -> {
                if(isPositive) {
                    delete(profile);
                }
            }).show();
        } else {
            post(profile);
        }
    }

    /**
     * Sends a follow for the profile's uid with request code 1. The callback switches the toggle
     * to the followed look only when a response body arrives.
     */
    private void post(Profile profile) {
        //更新关注状态

        HttpRequest.postFollowByToken(WenoteApplication.getInstance().getCurrentUserToken(),
                Long.valueOf(profile.getUid()),
                1, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int i, String resultJson, Exception e) {
                        LogUtil.d("resultJson="+resultJson);

                        // A null body ends the callback and leaves the toggle and isFollowed
                        // unchanged.
                        if(resultJson == null)  return;
                        mTvAuthorFollow.setText("已关注");
                        mTvAuthorFollow.setTextColor(mActivity.getColor(R.color.gray_text_3));
                        isFollowed = true;

                        // The body is wrapped in brackets so a single JSON object parses as a
                        // one-element list.
                        List<Follow> followList = JSON.parseArray("[" + resultJson + "]", Follow.class);
                        if (followList != null && !followList.isEmpty() && followList.get(0) != null) {
                            Follow follow = followList.get(0);
                        }
                    }
                });
    }

    /**
     * Mirrors post: the request is sent with code 1, and on a non-null body the toggle returns to
     * the "+ 关注" look and isFollowed becomes false.
     */
    private void delete(Profile profile) {
        //更新关注数据
        HttpRequest.deleteFollowByToken(WenoteApplication.getInstance().getCurrentUserToken(),
                Long.valueOf(profile.getUid()),
                1, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int i, String resultJson, Exception e) {
                        LogUtil.d("resultJson="+resultJson);

                        if(resultJson == null)  return;
                        mTvAuthorFollow.setText("+ 关注");
                        mTvAuthorFollow.setTextColor(mActivity.getColor(R.color.title_bar_text_slt));
                        isFollowed = false;

                        // Same bracket wrapping as in post, so a lone object parses as a list of
                        // one.
                        List<Follow> followList = JSON.parseArray("[" + resultJson + "]", Follow.class);
                        if (followList != null && !followList.isEmpty() && followList.get(0) != null) {
                            Follow follow = followList.get(0);
                        }
                    }
                });
    }

}
