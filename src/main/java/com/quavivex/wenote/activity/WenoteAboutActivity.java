/*
 * Shows the app's about screen. It reads the installed package's version name and code into a text
 * view. Taps on its rows become an upgrade check, web pages for the privacy policy and user
 * agreement, other screens, or a logout. Logout goes through a confirmation dialog whose positive
 * button calls back into onDialogButtonClick with request code 0. That then clears the current
 * user, flags the home tab to reload its channels, broadcasts event 2 and closes the screen with
 * an OK result.
 */
package com.quavivex.wenote.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.library.base.BaseActivity;
import com.elranex.library.ui.AlertDialog;
import com.elranex.library.util.DownloadUtil;
import com.tencent.bugly.beta.Beta;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.v1.AboutActivity;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.fragment.HomeTabFragment;
import com.quavivex.wenote.manager.EventManager;

import java.io.File;

public class WenoteAboutActivity extends BaseActivity implements View.OnClickListener, AlertDialog.OnDialogButtonClickListener {

    private static final String TAG = "WenoteAboutActivity";
    TextView appInfoTv;
    private LinearLayout mLlLogout;


    public static Intent createIntent(Context context) {
        return new Intent(context, WenoteAboutActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wenote_about_activity);
        // initView has to run before initData, because loadAppInfo writes into appInfoTv, which is
        // only looked up in initView.
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        appInfoTv = (TextView) findViewById(R.id.tv_app_info);

        mLlLogout = (LinearLayout) findViewById(R.id.ll_logout);
        // The logout row gets its listener here, while the other rows get it in initEvent; onClick
        // tells them all apart by view id.
        mLlLogout.setOnClickListener(this);
    }

    @Override
    public void initData() {
        loadAppInfo();
    }

    private void loadAppInfo() {
        try {
            StringBuilder sb = new StringBuilder();
            // A failed lookup, such as a missing package name, lands in the catch below, and the
            // text view keeps whatever its layout set.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
            int versionCode = packageInfo.versionCode;
            String versionName = packageInfo.versionName;

            // Joins the version name, a dot and the version code, so version name "1.2" with
            // version code 5 shows as the label followed by "1.2.5".
            sb.append("版本号 ").append(versionName).append(".").append(versionCode);
            appInfoTv.setText(sb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void downloadApp() {
        showProgressDialog("正在下载...");
        // downLoadFile blocks inside runThread's worker, so openFile is only reached once the
        // download call has returned a file.
        runThread("WenoteAboutActivitydownloadApp", new Runnable() {
            @Override
            public void run() {
                File file = DownloadUtil.downLoadFile(context, "OSSLibraryDemo", ".apk",
                        "https://files.cnblogs.com/files/sampleuser/OSSLibraryDemoApp.apk");

                dismissProgressDialog();
                DownloadUtil.openFile(context, file);
            }
        });
    }

    @Override
    public void initEvent() {

        findView(R.id.ll_check_upgrade).setOnClickListener(this);
        findView(R.id.ll_privacy_policy).setOnClickListener(this);
        findView(R.id.ll_user_agreement).setOnClickListener(this);
        findView(R.id.ll_verification).setOnClickListener(this);
        findView(R.id.ll_test).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ll_check_upgrade:
                Beta.checkUpgrade();
                break;
            case R.id.ll_logout:
                logoutAlert();
                break;
            case R.id.ll_privacy_policy:
                toActivity(com.elranex.library.ui.WebViewActivity.createIntent(context, " ", "http://notes-app.example/private.html"));
                break;
            case R.id.ll_test:
                toActivity(AboutActivity.createIntent(context));
                break;
            case R.id.ll_user_agreement:
                toActivity(com.elranex.library.ui.WebViewActivity.createIntent(context, " ", "http://notes-app.example/services.html"));
                break;
            case R.id.ll_verification:
                toActivity(VerifyActivity.createIntent(context));
                break;
            default:
                break;
        }

    }

    private void logoutAlert() {
        // Request code 0 passed here is the value onDialogButtonClick matches to run logout.
        new AlertDialog(context, "退出登录", "您确定退出登录吗？", true, 0, this).show();
    }

    private void logout() {
        showLongToast("成功退出登录");
        // The current user is removed before event 2 is sent, so anything reacting to that event
        // already sees the logged-out state.
        WenoteApplication.getInstance().removeCurrentUser();
        HomeTabFragment.setNeedUpdateChannels(true);


        EventManager.getInstance().notify(2);

        // The RESULT_STATUS extra lets a caller that started this screen for a result see that
        // logout finished.
        setResult(RESULT_OK, new Intent().putExtra("RESULT_STATUS", "completed"));

        finish();
    }

    @Override
    public void onDialogButtonClick(int requestCode, boolean isPositive) {
        // A negative button press ends here and leaves the user logged in.
        if (isPositive == false) {
            return;
        }

        switch (requestCode) {
            case 0:
                logout();
                break;
            default:
                break;
        }
    }

}
