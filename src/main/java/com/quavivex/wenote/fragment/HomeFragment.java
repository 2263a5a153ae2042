/*
 * Builds a home screen of tappable rows that each open another activity, plus a header image that
 * only shows a toast and a logout row that asks for confirmation first. onCreateView inflates the
 * layout and then runs initView, initData and initEvent in that order, and initEvent needs the
 * header image that initView looks up. Every click comes to one onClick method, which picks the
 * action from the view id.
 */
package com.quavivex.wenote.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elranex.library.base.BaseFragment;
import com.elranex.library.ui.AlertDialog;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.StoreListActivity;
import com.quavivex.wenote.activity.v1.AboutActivity;
import com.quavivex.wenote.activity.v1.NewsListActivity;
import com.quavivex.wenote.activity.WenoteAboutActivity;
import com.quavivex.wenote.activity.v1.UniversitiesListActivity;
import com.quavivex.wenote.activity.v1.VideosListActivity;

public class HomeFragment extends BaseFragment implements View.OnClickListener, AlertDialog.OnDialogButtonClickListener {

    private ImageView ivSettingHead;


    public HomeFragment() {
    }

    public static HomeFragment createInstance() {
        return new HomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated on every call, with no check for an existing view.
        setContentView(R.layout.home_fragment);

        initView();
        initData();
        initEvent();

        return view;
    }

    @Override
    public void initView() {
        ivSettingHead = (ImageView) findView(R.id.ivSettingHead);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initEvent() {
        // Each listed view shares this fragment as its click handler, so onClick must handle every
        // id registered here.
        ivSettingHead.setOnClickListener(this);
        findView(R.id.llSettingSetting).setOnClickListener(this);
        findView(R.id.llSettingAbout).setOnClickListener(this);
        findView(R.id.llSettingLogout).setOnClickListener(this);
        findView(R.id.more_service_center).setOnClickListener(this);
        findView(R.id.more_video).setOnClickListener(this);
        findView(R.id.more_news).setOnClickListener(this);
        findView(R.id.more_university).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A view id not listed in the cases is ignored.
        switch (v.getId()) {
            case R.id.ivSettingHead:
                showShortToast("onClick  ivSettingHead");
                break;
            case R.id.llSettingSetting:
                toActivity(WenoteAboutActivity.createIntent(context));
                break;
            case R.id.llSettingAbout:
                toActivity(AboutActivity.createIntent(context));
                break;
            case R.id.llSettingLogout:
                // The dialog gets this fragment as its listener, so its button press comes back
                // through onDialogButtonClick.
                AlertDialog dialog = new AlertDialog(context, "退出登录", "确定退出登录？", true, 0, this);
                dialog.show();
                break;

            case R.id.more_service_center:
                // All four list screens are opened through createIntent with the value 0 as the
                // second argument.
                toActivity(StoreListActivity.createIntent(context,0));
                break;

            case R.id.more_video:
                toActivity(VideosListActivity.createIntent(context,0));
                break;

            case R.id.more_news:
                toActivity(NewsListActivity.createIntent(context,0));
                break;

            case R.id.more_university:
                toActivity(UniversitiesListActivity.createIntent(context,0));
                break;
        }
    }

    @Override
    public void onDialogButtonClick(int requestCode, boolean isPositive) {

    }
}
