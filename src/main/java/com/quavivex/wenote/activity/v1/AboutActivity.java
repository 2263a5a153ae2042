/*
 * Builds the about screen once in onCreate. initData reads this app's label and package info from
 * PackageManager and writes them into the two text views. If the package lookup fails, only a
 * stack trace is printed and the version view keeps whatever text its layout gives it. The back
 * button is the only click handled.
 */
package com.quavivex.wenote.activity.v1;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elranex.library.base.BaseActivity;
import com.quavivex.wenote.R;

/**
 * The app's name and version.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTvAppName;
    private TextView mTvAppVersion;

    public static Intent createIntent(Context context) {
        return new Intent(context, AboutActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity, this);
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        findView(R.id.tv_top_left_back).setOnClickListener(this);
        mTvAppName = findView(R.id.tv_app_name);
        mTvAppVersion = findView(R.id.tv_app_version);
    }

    @Override
    public void initData() {
        // getApplicationLabel falls back to the package name when the app sets no label.
        mTvAppName.setText(getPackageManager().getApplicationLabel(getApplicationInfo()));
        try {
            // Flags 0 fetch only the basic package fields, which include versionName and
            // versionCode.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Written like WenoteAboutActivity's: versionName "1.2" and versionCode 5 give "版本号 1.2.5".
            mTvAppVersion.setText("版本号 " + packageInfo.versionName + "." + packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // On failure the app name is already set; only the version text is left unfilled.
            e.printStackTrace();
        }
    }

    @Override
    public void initEvent() {
    }

    @Override
    public void onClick(View v) {
        // No other view on this screen has a click listener.
        if (v.getId() == R.id.tv_top_left_back) {
            finish();
        }
    }
}
