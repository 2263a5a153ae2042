/*
 * Builds the main screen's bottom tab bar on BaseBottomTabActivity. Four selectable tabs map to
 * the home, notebook, message and user fragments shown in flMainTabFragmentContainer. The middle
 * button, llBottomTabTab2, is not a tab and opens the note editor instead. Every tab except home,
 * and the editor button, first go through isLoggedIn, which sends a logged-out user to the login
 * screen and blocks the action. Tab switches also recolor the status bar through the shared
 * tintManager, and two back presses within two seconds end the process.
 */
package com.quavivex.wenote.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elranex.library.base.BaseBottomTabActivity;
import com.elranex.library.interfaces.OnBottomDragListener;
import com.elranex.library.manager.SystemBarTintManager;
import com.quavivex.wenote.DEMO.DemoTabFragment;
import com.quavivex.wenote.R;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.fragment.HomeTabFragment;
import com.quavivex.wenote.fragment.MessageTabFragment;
import com.quavivex.wenote.fragment.MyNotebookTabFragment;
import com.quavivex.wenote.fragment.UserTabFragment;

/**
 * 文记主程序底部选项卡,调用[]BaseBottomTabActivity类
 */
public class WenoteMainTabActivity extends BaseBottomTabActivity implements OnBottomDragListener, View.OnClickListener {

    /**
     * Request code matched in onRequestPermissionsResult for the location permission result.
     */
    private static final int LOCATION_CODE = 1001;
    /**
     * Time of the last back press that showed the toast; starting at 0 makes the first press
     * always show it.
     */
    private long firstTime = 0;
    /**
     * Request code used when starting the note editor from the middle button.
     */
    public static final int REQUEST_TO_CREATE_NOTE = 32;
    private DemoTabFragment demoTabFragment;
    private LinearLayout mLlBottomTabTab2;
    SystemBarTintManager tintManager;

    public static Intent createIntent(Context context) {
        return new Intent(context, WenoteMainTabActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wenote_main_tab_activity, this);
        // tintManager is created before initView and initEvent, because the tab listeners call
        // setSystemBarColor, which uses it.
        tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);

        // 设置一个状态栏背景色
        tintManager.setStatusBarTintResource(R.color.title_bar_bg);
        initView();
        initData();
        initEvent();
    }

    private void setSystemBarColor(int position) {

        // Position 3 is the fourth entry of getTabClickIds, the llBottomTabTab4 user tab, not the
        // view named Tab3; only that tab gets the title_bar_text_slt color.
        if (position == 3) {
            // 设置一个状态栏背景色
            tintManager.setStatusBarTintResource(R.color.title_bar_text_slt);
        } else {
            // 设置一个状态栏背景色
            tintManager.setStatusBarTintResource(R.color.title_bar_bg);
        }
    }

    @Override
    public void initView() {
        super.initView();
        exitAnim = R.anim.bottom_push_out;

        // demoTabFragment is only referenced again by onDragBottom.
        demoTabFragment = DemoTabFragment.createInstance("杭州");
        mLlBottomTabTab2 = (LinearLayout) findViewById(R.id.llBottomTabTab2);
        mLlBottomTabTab2.setOnClickListener(this);
    }

    @Override
    protected int[] getTabClickIds() {
        // Tab2 is left out, so positions 0–3 map to Tab0, Tab1, Tab3 and Tab4; getTabSelectIds and
        // getFragment must keep this same order.
        return new int[]{
                R.id.llBottomTabTab0,
                R.id.llBottomTabTab1,
                R.id.llBottomTabTab3,
                R.id.llBottomTabTab4,
        };
    }

    @Override
    protected int[][] getTabSelectIds() {
        // The first row holds icon ids and the second row label ids, each in the column order of
        // getTabClickIds.
        return new int[][]{
                {
                        R.id.ivBottomTabTab0, // 首页
                        R.id.ivBottomTabTab1,
                        R.id.ivBottomTabTab3, // 消息
                        R.id.ivBottomTabTab4, // 我
                },
                {
                        R.id.tvBottomTabTab0,
                        R.id.tvBottomTabTab1,
                        R.id.tvBottomTabTab3,
                        R.id.tvBottomTabTab4,
                }
        };
    }

    @Override
    protected Fragment getFragment(int position) {
        // Any position outside 0–3 falls through to null.
        switch (position) {
            case 0:
                return HomeTabFragment.createInstance();
            case 1:
                return MyNotebookTabFragment.createInstance();
            case 2:
                return MessageTabFragment.createInstance();
            case 3:
                return UserTabFragment.createInstance();
        }
        return null;
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initEvent() {
        // Each listener captures its own final index, which is the position passed to
        // setSystemBarColor and selectFragment.
        for (int i = 0; i < vTabClickViews.length; i++) {

            final int which = i;

            vTabClickViews[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Home switches with no login check; every other index needs isLoggedIn to
                    // return true.
                    if (which == 0) {//首页不登录也能看
                        setSystemBarColor(which);
                        selectFragment(which);
                    } else {
                        if (isLoggedIn()) {
                            setSystemBarColor(which);
                            selectFragment(which);
                        }
                    }

                }
            });
        }
    }

    @Override
    protected void selectTab(int i) {

    }

    /**
     * Lets other code switch tabs under the same login rule as a tab tap.
     */
    public void changeToFragment(int position) {
        if (position == 0) {
            setSystemBarColor(position);
            selectFragment(position);
        } else {
            if (isLoggedIn()) {
                setSystemBarColor(position);
                selectFragment(position);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llBottomTabTab2:
                if (isLoggedIn()) {
                    // The editor opens only for a logged-in user, and is started for a result
                    // under REQUEST_TO_CREATE_NOTE.
                    toActivity(NoteEditActivity.createIntent(context), REQUEST_TO_CREATE_NOTE, true);
                }
                break;
            default:
                break;
        }
    }


    private boolean isLoggedIn() {

        // Opening the login screen is a side effect of a false result, so callers only need to
        // stop when this returns false.
        if (WenoteApplication.getInstance().isLoggedIn() == false) {
            toActivity(LoginActivity.createIntent(context));
            return false;
        }

        return true;
    }

    @Override
    public void onDragBottom(boolean rightOrBottom) {
        // Acts only while position 2, the message tab, is current: rightOrBottom true calls
        // selectMan and false calls selectPlace.
        if (currentPosition == 2 && demoTabFragment != null) {
            if (rightOrBottom) {
                demoTabFragment.selectMan();
            } else {
                demoTabFragment.selectPlace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                long secondTime = System.currentTimeMillis();
                // Example: firstTime is 0 and a press at 10,000 ms gives a gap of 10,000, so the
                // toast shows and firstTime becomes 10,000. A press at 11,500 ms then gives 1,500
                // and exits.
                if (secondTime - firstTime > 2000) {//如果两次按键时间间隔大于2秒，则不退出  
                    showShortToast("再按一次退出");
                    firstTime = secondTime;//更新firstTime  
                } else {//两次按键小于2秒时，退出应用  

                    moveTaskToBack(false);
                    System.exit(0);

                }
                // The back key is always consumed here, so the base onKeyUp never receives it.
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == LOCATION_CODE) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                // When both rationale checks are true the user is told why location is needed.
                // Otherwise they are pointed to the settings screen, because the system will no
                // longer show the prompt after "don't ask again".
                if (ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.ACCESS_COARSE_LOCATION) &&
                        ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    Toast.makeText(context, "启动导航需要允许位置权限", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, "请前往 “设置/应用程序” 打开位置权限", Toast.LENGTH_LONG).show();

                }
            }

        }
    }

    @Override
    public int getFragmentContainerResId() {
        return R.id.flMainTabFragmentContainer;
    }
}
