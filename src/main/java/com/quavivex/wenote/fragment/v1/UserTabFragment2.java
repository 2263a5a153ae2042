/*
 * Renders the user tab: the logged-in user's nickname, note id and avatar, or a login prompt when
 * nobody is logged in, and turns taps on its rows into navigation to other activities.
 * onCreateView inflates the layout, lets ButterKnife fill the bound fields, then runs initView,
 * initData and initEvent in that order, because initData writes to views that the other two steps
 * look up. onResume reruns initData so a login or logout made on another screen shows up on
 * return. Every click lands in onClick, and the order rows pass through launchOrderActivity, which
 * sends logged-out users to LoginActivity instead.
 */
package com.quavivex.wenote.fragment.v1;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elranex.library.base.BaseFragment;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.ui.AlertDialog;
import com.elranex.library.util.JSON;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.AllUsersListActivity;
import com.quavivex.wenote.activity.FollowActivity;
import com.quavivex.wenote.activity.LoginActivity;
import com.quavivex.wenote.activity.UserProfileActivity;
import com.quavivex.wenote.activity.WenoteAboutActivity;
import com.quavivex.wenote.activity.WenoteOrderActivity;
import com.quavivex.wenote.activity.WenoteUserInfoActivity;
import com.quavivex.wenote.activity.v1.AboutActivity;
import com.quavivex.wenote.activity.v1.InfoOneActivity;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.model.Profile;
import com.quavivex.wenote.model.WardInfo;
import com.quavivex.wenote.util.AppUtil;
import com.quavivex.wenote.util.LogUtil;

import java.util.List;

public class UserTabFragment2 extends BaseFragment implements
        AlertDialog.OnDialogButtonClickListener, OnHttpResponseListener, View.OnClickListener {
    /**
     * Request code that onHttpResponse checks to parse the result as WardInfo.
     */
    public static final int CODE_WARD_INFO = 1001;
    // Bound by UserTabFragment2_ViewBinding
    ImageView ivUserAvatar;
    TextView tvUserName;
    TextView tvUserBjId;
    LinearLayout llSaleOrderTab0;
    LinearLayout llSaleOrderTab1;
    /**
     * The fields from here on are looked up by hand in initView rather than bound by ButterKnife.
     */
    private TextView mTvUser3;
    private TextView tvUser5;
    private Button mBtnOption2;
    private TextView tvUser6;
    private ImageButton mTopbarRightBtn;

    public static UserTabFragment2 createInstance() {
        return new UserTabFragment2();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The init steps and ButterKnife.bind all read view, so it must be filled by
        // setContentView before any of them run.
        setContentView(R.layout.user_tab_fragment2);
        ButterKnife.bind(this, view);

        // initView must come before initData, since initData changes the visibility of
        // mBtnOption2, which is only assigned in initView.
        initView();
        initData();
        initEvent();
        return view;
    }

    @Override
    public void initView() {
        tvUser5 = (TextView) view.findViewById(R.id.tv_user_5);
        tvUser5.setOnClickListener(this);
        tvUser6 = (TextView) view.findViewById(R.id.tv_user_6);
        tvUser6.setOnClickListener(this);
        mTopbarRightBtn = (ImageButton) view.findViewById(R.id.topbar_right_btn);
        mTopbarRightBtn.setOnClickListener(this);
        mBtnOption2 = (Button) view.findViewById(R.id.btn_option_2);
        mBtnOption2.setOnClickListener(this);
        mTvUser3 = (TextView) view.findViewById(R.id.tv_user_3);
        mTvUser3.setOnClickListener(this);
    }

    @Override
    public void initData() {
        if (WenoteApplication.getInstance().isLoggedIn()) {
            Profile profile = WenoteApplication.getInstance().getProfile();
            CharSequence name;
            String s;
            // A loaded profile supplies the nickname and the note id shown after the label.
            if (profile != null) {
                name = profile.getNickname();
                tvUserName.setText(name);
                tvUserBjId.setText("笔记号：" + profile.getBjid());
            } else {
                // No profile loaded yet: fall back to the user token
                s = WenoteApplication.getInstance().getCurrentUserToken();
                // substring(0, 10) needs a token of at least ten characters; the whole token is
                // then shown in the id field.
                tvUserName.setText(s.substring(0, 10));
                tvUserBjId.setText("笔记号：" + s);
            }
            tvUserBjId.setVisibility(View.VISIBLE);
            // Runs in both profile branches, so profile reaches AppUtil.setProfileAvatar as null
            // when only the token was available.
            AppUtil.setProfileAvatar(profile, this, ivUserAvatar);
            // mBtnOption2 opens WenoteUserInfoActivity, so it is shown only to a logged-in user.
            mBtnOption2.setVisibility(View.VISIBLE);
        } else {
            // Logged out: show the login label, hide the id line, reset the avatar and hide
            // mBtnOption2.
            tvUserName.setText("登 录");
            tvUserBjId.setVisibility(View.GONE);
            ivUserAvatar.setImageResource(R.drawable.default_avatar);
            mBtnOption2.setVisibility(View.GONE);
        }
    }

    @Override
    public void initEvent() {
        // These rows are never stored in fields; each one only registers this fragment, so all
        // their taps go to onClick.
        findView(R.id.llSettingSetting).setOnClickListener(this);
        findView(R.id.llSettingAbout).setOnClickListener(this);

        findView(R.id.ll_user_part).setOnClickListener(this);
        findView(R.id.ll_about).setOnClickListener(this);
        findView(R.id.tv_all_orders).setOnClickListener(this);
        findView(R.id.ll_order_tab_0).setOnClickListener(this);
        findView(R.id.ll_order_tab_1).setOnClickListener(this);
        findView(R.id.ll_order_tab_2).setOnClickListener(this);
        findView(R.id.ll_order_tab_3).setOnClickListener(this);
        findView(R.id.ll_sale_order_tab_0).setOnClickListener(this);
        findView(R.id.ll_sale_order_tab_1).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Views are told apart by id; an id with no case, such as ll_sale_order_tab_1, does
        // nothing.
        switch (view.getId()) {
            // "All orders" opens the same first tab as ll_order_tab_0.
            case R.id.tv_all_orders:
                launchOrderActivity(0);
                break;
            case R.id.llSettingSetting:
                toActivity(WenoteAboutActivity.createIntent(context));
                break;
            case R.id.llSettingAbout:
                toActivity(AboutActivity.createIntent(context));
                break;
            case R.id.ll_user_part:
                // The user header opens the login screen when logged out, otherwise the current
                // user's own profile.
                if (!WenoteApplication.getInstance().isLoggedIn()) {
                    toActivity(LoginActivity.createIntent(context));
                } else {
                    toActivity(UserProfileActivity.createIntent(context, WenoteApplication.getInstance().getCurrentUserId()));
                }
                break;
            case R.id.ll_order_tab_0:
                launchOrderActivity(0);
                break;
            case R.id.ll_order_tab_1:
                launchOrderActivity(1);
                break;
            case R.id.ll_order_tab_2:
                launchOrderActivity(2);
                break;
            case R.id.ll_order_tab_3:
                launchOrderActivity(3);
                break;
            case R.id.ll_sale_order_tab_0:
                // Opens the current user's profile directly, without the login check that
                // ll_user_part makes.
                toActivity(UserProfileActivity.createIntent(context, WenoteApplication.getInstance().getCurrentUserId()));
                break;
            case R.id.tv_user_3:
                toActivity(AllUsersListActivity.createIntent(context, 0));
                break;
            case R.id.btn_option_2:
                toActivity(WenoteUserInfoActivity.createIntent(context));
                break;
            case R.id.tv_user_5:
                // The two follow rows differ only in the last argument: 0 for tv_user_5 and 1 for
                // tv_user_6.
                toActivity(FollowActivity.createIntent(context, 0, 0));
                break;
            case R.id.tv_user_6:
                toActivity(FollowActivity.createIntent(context, 0, 1));
                break;
            case R.id.topbar_right_btn:
                toActivity(WenoteAboutActivity.createIntent(context));
                break;
        }
    }

    private void launch() {
        Intent intent = new Intent().setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("openapp://localhost:8000/main?product_id=81"));
        startActivity(intent);
    }

    private void launchOrderActivity(int orderTab) {
        if (WenoteApplication.getInstance().isLoggedIn()) {
            // The second argument is always 0 here; orderTab is 0 to 3, from the four order rows
            // or tv_all_orders.
            toActivity(WenoteOrderActivity.createIntent(context, 0, orderTab));
        } else {
            toActivity(LoginActivity.createIntent(context));
        }
    }

    public void onResume() {
        super.onResume();
        // Refreshes the header every time the fragment comes back, so it matches the current login
        // state.
        initData();
    }

    private void showConsultantInfoAlert() {
        // Request code 1 is the value onDialogButtonClick checks before it opens InfoOneActivity.
        new AlertDialog(context,"开启监护","是否前往 “免费获取咨询报告” ？",true, 1,this).show();
    }

    private void toConsultantInfo() {
        toActivity(InfoOneActivity.createIntent(context));
    }

    @Override
    public void onDialogButtonClick(int requestCode, boolean isPositive) {
        // A negative answer is ignored, and so is any request code other than 1.
        if (!isPositive) return;
        if (requestCode == 1) {
            toConsultantInfo();

        }
    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception error) {
        // A null result ends the handling at once; the error argument is never examined.
        if (resultJson == null) return;

        LogUtil.d("resultJson=" + resultJson);
        // Wraps the single JSON object in brackets so parseArray can read it as a list of one,
        // e.g. {"id":5} becomes [{"id":5}].
        resultJson = "[" + resultJson + "]";

        if (requestCode == CODE_WARD_INFO) {
            java.util.List<WardInfo> list = (java.util.List<WardInfo>) JSON.parseArray(resultJson, WardInfo.class);
            // Guards against a failed parse, an empty array and a null first element before
            // reading index 0.
            if (list != null && !list.isEmpty() && list.get(0) != null) {
                WardInfo wardInfo = list.get(0);
            }

        }
    }
}
