/*
 * Renders one user-account row with a name, the phone number and a follow toggle, and keeps the
 * toggle in step with the server. bindView fills the text, then sends two asynchronous requests
 * for the row's account id: a profile fetch (request code 102) and a follow-status check (101).
 * The status callback sets isFollowed and the follow label. onClick reads isFollowed to choose
 * between post and delete, and their callbacks flip the label and the flag only when a non-null
 * response arrives. Until the status response lands, isFollowed is false, so a tap then sends a
 * follow request.
 */
package com.quavivex.wenote.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elranex.library.base.BaseModel;
import com.elranex.library.base.BaseView;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.util.JSON;
import com.quavivex.wenote.R;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.model.Follow;
import com.quavivex.wenote.model.Profile;
import com.quavivex.wenote.model.UserAccount;
import com.quavivex.wenote.util.HttpRequest;
import com.quavivex.wenote.util.LogUtil;

import java.util.List;

public class AllUsersView extends BaseView<UserAccount> implements View.OnClickListener {
    private static final String TAG = "StoreView";

    private ImageView mIvAuthorAvatar;
    private TextView mTvAuthorName, mTvAuthorSchool, mTvAuthorFollow;

    /**
     * Shared by the status callback, the post and delete callbacks, and onClick; it alone decides
     * which request a tap on the follow label sends.
     */
    boolean isFollowed = false;

    public AllUsersView(Activity context, ViewGroup root) {
        super(context, R.layout.all_users_view, root);
    }

    @Override
    public View createView() {
        mIvAuthorAvatar = (ImageView) findView(R.id.iv_author_avatar, this);
        mTvAuthorName = (TextView) findView(R.id.tv_author_name);
        mTvAuthorSchool = (TextView) findView(R.id.tv_author_school);
        mTvAuthorFollow = (TextView) findView(R.id.tv_author_follow);
        // Only the follow label is wired here to this view's onClick, which turns taps into post
        // or delete calls.
        mTvAuthorFollow.setOnClickListener(this);

        return super.createView();
    }

    @Override
    public void bindView(UserAccount data) {
        // A null account is replaced with a blank UserAccount, so this.data is never null for the
        // getters and id lookups below.
        super.bindView((data != null) ? data : new UserAccount());

        mTvAuthorName.setText(this.data.getName());
        // The phone number goes into the view laid out for the school.
        mTvAuthorSchool.setText(this.data.getPhone());

        // The profile response is parsed as a JSON array of Profile, and its first element is kept
        // when the list is non-empty; a null response is ignored.
        HttpRequest.getUserProfileByToken(WenoteApplication.getInstance().getCurrentUserToken(),
                this.data.getId(), 102, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                if (resultJson == null) return;
                Profile profile = null;
                List<Profile> members = com.elranex.library.util.JSON.parseArray(resultJson, Profile.class);
                if (members != null && !members.isEmpty()) profile = members.get(0);
            }
        });

        HttpRequest.getIsFollowedThisUserByToken(WenoteApplication.getInstance().getCurrentUserToken(),
                this.data.getId(), 101, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                // When the row is the signed-in user, the label becomes a single space and
                // isFollowed is left as it was, whatever the response; for example, a current user
                // id of 7 on row id 7 shows " ".
                if (AllUsersView.this.data.getId() == WenoteApplication.getInstance().getCurrentUserId()) {
                    mTvAuthorFollow.setText(" ");
                    return;
                }

                // A null response is read as "not followed". The label and isFollowed are reset.
                if (resultJson == null) {
                    isFollowed = false;
                    mTvAuthorFollow.setText("+ " + "关注");
                    mTvAuthorFollow.setTextColor(context.getColor(R.color.title_bar_text_slt));
                    return;
                }

                // Any non-null response counts as followed; its content is not checked first.
                mTvAuthorFollow.setText("已关注");
                mTvAuthorFollow.setTextColor(context.getColor(R.color.gray_text_3));
                isFollowed = true;

                // Wrapping the body in brackets lets a single JSON object parse as a one-element
                // Follow list.
                List<Follow> follows = com.elranex.library.util.JSON.parseArray("[" + resultJson + "]", Follow.class);
                Follow follow = null;
                if (follows != null && !follows.isEmpty() && follows.get(0) != null) {
                    follow = follows.get(0);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while BaseModel.isCorrect rejects the bound account.
        if (!BaseModel.isCorrect(data)) return;

        switch (v.getId()) {
            case R.id.tv_author_follow :
                if (isFollowed) delete(data);
                else post(data);
                break;

            default :
                break;
        }
    }

    /**
     * Sends a follow request with request code 1. A non-null response shows a toast with the bound
     * account's name, switches to the grey followed label and sets isFollowed; a null response
     * changes nothing, so the next tap posts again.
     */
    private void post(UserAccount question) {
        HttpRequest.postFollowByToken(WenoteApplication.getInstance().getCurrentUserToken(),
                question.getId(), 1, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {

                LogUtil.d("resultJson=" + resultJson);

                if (resultJson == null) return;
                showShortToast("关注了 " + data.getName());

                mTvAuthorFollow.setText("已关注");
                mTvAuthorFollow.setTextColor(context.getColor(R.color.gray_text_3));
                isFollowed = true;

                List<Follow> follows = com.elranex.library.util.JSON.parseArray("[" + resultJson + "]", Follow.class);
                Follow follow = null;
                if (follows != null && !follows.isEmpty() && follows.get(0) != null) {
                    follow = follows.get(0);
                }
            }
        });
    }

    /**
     * Mirrors post for unfollowing: a non-null response restores the follow prompt and its colour
     * and clears isFollowed, while a null response leaves the state unchanged.
     */
    private void delete(UserAccount question) {
        HttpRequest.deleteFollowByToken(WenoteApplication.getInstance().getCurrentUserToken(),
                question.getId(), 1, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {

                LogUtil.d("resultJson=" + resultJson);

                if (resultJson == null) return;
                showShortToast("取消关注 " + data.getName());

                mTvAuthorFollow.setText("+ 关注");
                mTvAuthorFollow.setTextColor(context.getColor(R.color.title_bar_text_slt));
                isFollowed = false;

                List<Follow> follows = com.elranex.library.util.JSON.parseArray("[" + resultJson + "]", Follow.class);
                Follow follow = null;
                if (follows != null && !follows.isEmpty() && follows.get(0) != null) {
                    follow = follows.get(0);
                }
            }
        });
    }
}
