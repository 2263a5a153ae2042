/*
 * Shows the current user's name and offers edit and logout buttons. ButterKnife binds the views in
 * onCreate before initView writes the name, and initView runs again on every resume so changes
 * made in UserEditActivity2 appear on return. Logout goes through a confirmation dialog. Its
 * positive button, matched by request code 0 in onDialogButtonClick, removes the stored user and
 * closes the screen.
 */
package com.quavivex.wenote.activity.v1;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elranex.library.base.BaseActivity;
import com.elranex.library.ui.AlertDialog;
import com.elranex.library.util.DownloadUtil;
import com.quavivex.wenote.R;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.model.UserAccount;

import java.io.File;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener, AlertDialog.OnDialogButtonClickListener {

    private static final String TAG = "UserInfoActivity";

    ImageView ivUserAvatar;
    TextView tvUserName;

    public static Intent createIntent(Context context) {
        return new Intent(context, UserInfoActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_activity);
        // Binding must come before initView, which writes to tvUserName.
        ButterKnife.bind(this);

        initView();
        initData();
        initEvent();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the name each time the screen comes back to the front; on first start this
        // repeats the initView call made in onCreate.
        initView();
    }

    @Override
    public void initView() {
        String strName;
        //读取用户信息
        if (WenoteApplication.getInstance().isLoggedIn()) {
            UserAccount user = WenoteApplication.getInstance().getCurrentUserAccount();
            // A logged-in user's name is shown with 先生 appended after a space; otherwise a
            // not-logged-in message is shown.
            strName = user.getName() + " 先生";
        } else {
            strName = "用户未登录";
        }
        tvUserName.setText(strName);
    }

    private void downloadApp() {
        showProgressDialog("正在下载...");
        runThread("UserInfoActivitydownloadApp", new Runnable() {
            @Override
            public void run() {
                File file = DownloadUtil.downLoadFile(context, "OSSLibraryDemo", ".apk", "http://files.example/files/demo/OSSLibraryDemoApp.apk");
                dismissProgressDialog();

                DownloadUtil.openFile(context, file);
            }
        });
    }

    @Override
    public void initData() {
    }

    @Override
    public void initEvent() {
        findView(R.id.btn_edit).setOnClickListener(this);
        findView(R.id.btn_logout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_edit:
                toActivity(UserEditActivity2.createIntent(context));
                break;

            case R.id.btn_logout:
                logoutAlert();
                break;

        }
    }

    private void logoutAlert() {
        // Request code 0 ties this dialog to the logout case in onDialogButtonClick, and this
        // activity receives the button click.
        new AlertDialog(context, "退出登录", "您确定退出登录吗？", true, 0, this).show();
    }

    private void logout() {
        showLongToast("成功退出登录");
        WenoteApplication.getInstance().removeCurrentUser();
        finish();
    }

    @Override
    public void onDialogButtonClick(int requestCode, boolean isPositive) {
        // A negative button does nothing, whatever the request code.
        if (!isPositive) {
            return;
        }
        switch (requestCode) {
            case 0: //退出登录
                logout();
                break;
            case 1:
                break;
            case 2:
                break;
        }
    }

}
