package com.quavivex.wenote.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.elranex.library.base.BaseActivity;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.v1.ProductActivity;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseActivity {
    /**
     * Request code for the single permission request that asks for all missing location, storage
     * and camera permissions, not only location.
     */
    private static final int LOCATION_CODE = 1001;
    /**
     * Which query key the link matched; it stays empty for a plain launch.
     */
    private String mOpenKey = "";
    /**
     * Id parsed from the link; -1 means no usable id, and only values above 0 count as a link
     * target.
     */
    private long mOpenId = -1;

    private static final String KEY_NOTE_ID = "note_id";
    private static final String KEY_EMPLOYEE_ID = "employee_id";
    private static final String KEY_PRODUCT_ID = "product_id";

    /**
     * The declaration screen must return RESULT_OK with status "completed" before the app
     * continues.
     */
    private static final int REQUEST_TO_DECLARATION_ACTIVITY = 31;
    /**
     * Request code shared by the note, consultant and product screens opened from a link.
     */
    private static final int REQUEST_TO_SHARE_ACTIVITY = 32;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Intent intent = getIntent();
        LogUtil.d("intent="+intent);
        if(intent != null && intent.getData() != null) {
            Uri uri = intent.getData();
            LogUtil.d("uri="+uri);

            String schem = uri.getScheme();
            String host = uri.getHost();
            int port = uri.getPort();
            String path = uri.getPath();

            // A non-wenote scheme leaves mOpenKey empty, so the activity starts normally.
            if(schem.equals("wenote")) {
                String noteId = uri.getQueryParameter(KEY_NOTE_ID);
                String employeeId = uri.getQueryParameter(KEY_EMPLOYEE_ID);
                String produceId = uri.getQueryParameter(KEY_PRODUCT_ID);

                try {
                    // Only the first non-empty key is used, in the order note, employee, product.
                    // For example, ?note_id=42&product_id=7 opens note 42.
                    if(!TextUtils.isEmpty(noteId)) {
                        // The key is set before parsing. If the id is not an int, mOpenId stays -1
                        // and the check below still treats this as a plain launch.
                        mOpenKey = KEY_NOTE_ID;
                        mOpenId = Integer.parseInt(noteId);
                    } else if(!TextUtils.isEmpty(employeeId)) {
                        mOpenKey = KEY_EMPLOYEE_ID;
                        mOpenId = Integer.parseInt(employeeId);
                    } else if(!TextUtils.isEmpty(produceId)) {
                        mOpenKey = KEY_PRODUCT_ID;
                        mOpenId = Integer.parseInt(produceId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // A plain launch shows the declaration on first launch; otherwise it goes on with a 500 ms
        // delay.
        if(TextUtils.isEmpty(mOpenKey) || mOpenId <= 0) {
            if(WenoteApplication.getInstance().isFirstLaunch()) {
                toActivity(DeclarationActivity.createIntent(context), REQUEST_TO_DECLARATION_ACTIVITY, false);
            } else {
                launch(true);
            }
        } else {
            if(KEY_NOTE_ID.equals(mOpenKey)) {
                // The true flag is passed to every linked screen, and the screen's result is read
                // back through REQUEST_TO_SHARE_ACTIVITY.
                toActivity(NoteActivity.createIntent(context, mOpenId, true), REQUEST_TO_SHARE_ACTIVITY, false);
            } else if(KEY_EMPLOYEE_ID.equals(mOpenKey)) {
                toActivity(ConsultantActivity.createIntent(context, mOpenId, true), REQUEST_TO_SHARE_ACTIVITY, false);
            } else if(KEY_PRODUCT_ID.equals(mOpenKey)) {
                toActivity(ProductActivity.createIntent(context, mOpenId, true), REQUEST_TO_SHARE_ACTIVITY, false);
            }
        }
    }

    /**
     * Every exit, including the one from startHome, plays the fade/hold transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade, R.anim.hold);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK, such as the user backing out of the declaration or a linked
        // screen, closes the app's splash without going on.
        if(resultCode != Activity.RESULT_OK) {
            finish();
            return;
        }

        if(requestCode == REQUEST_TO_DECLARATION_ACTIVITY) {
            if(data != null && "completed".equals(data.getStringExtra("RESULT_STATUS"))) {
                launch(true);
            }
        } else if(requestCode == REQUEST_TO_SHARE_ACTIVITY) {
            // A linked screen can ask to enter the app with status "openapp". The first launch
            // still has to pass the declaration, and a later launch opens home without delay.
            if(data != null && "openapp".equals(data.getStringExtra("RESULT_STATUS"))) {
                if(!TextUtils.isEmpty(mOpenKey) && mOpenId > 0) {
                    if(WenoteApplication.getInstance().isFirstLaunch()) {
                        toActivity(DeclarationActivity.createIntent(context), REQUEST_TO_DECLARATION_ACTIVITY, false);
                    } else {
                        launch(false);
                    }
                }
            }
        }
    }

    /**
     * On Android M or later with a permission group missing, permissions are requested first.
     * Otherwise home opens at once, after the delay chosen by isFirstTime.
     */
    private void launch(boolean isFirstTime) {
        if(showAlertPermissions()) {
            checkSelfPermission();
        } else {
            startHome(isFirstTime);
        }
    }

    private void startHome(boolean isFirstTime) {
        // 500 ms when coming from a launch or a permission result, and 0 ms when a linked screen
        // asked to open the app.
        long postDelay = isFirstTime ? 500 : 0;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(WenoteApplication.getInstance().shouldShowGuide()) {
                    startActivity(GuideActivity.createIntent(SplashActivity.this));
                } else {
                    startActivity(WenoteMainTabActivity.createIntent(SplashActivity.this));
                }
                // Marks the app launched only once the home or guide screen starts, so a
                // declaration that is cancelled leaves the first-launch state unchanged.
                if(WenoteApplication.getInstance().isFirstLaunch()) {
                    WenoteApplication.getInstance().setLaunched();
                }
                SplashActivity.this.finish();
            }
        }, postDelay);
    }

    /**
     * Below Android M permissions are granted at install, so home opens directly.
     */
    public void checkSelfPermission() {
        if(!showCheckPermissions()) {
            startHome(true);
            return;
        }

        boolean hasAllPermission = true;
        List<String> mPermissions = new ArrayList<String>();
        // check permission
        if(!hasLocationPermission()) {
            mPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            mPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            hasAllPermission = false;
        }
        if(!hasStoragePermission()) {
            mPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            mPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            hasAllPermission = false;
        }
        if(!hasCameraPermission()) {
            mPermissions.add(Manifest.permission.CAMERA);
            hasAllPermission = false;
        }

        if(hasAllPermission) {
            startHome(true);
        } else {
            String permissions[] = new String[mPermissions.size()];
            int i=0;
            // Copies the list into the array that requestPermissions expects.
            for(String p : mPermissions) {
                permissions[i++] = p;
            }
            ActivityCompat.requestPermissions(SplashActivity.this, permissions, LOCATION_CODE);
        }
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {

    }

    private boolean hasLocationPermission() {
        // Fine or coarse location, either is enough.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasStoragePermission() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
    private boolean hasCameraPermission() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True only on Android M or later when at least one of the three groups is missing; launch
     * uses it to decide whether to ask.
     */
    public boolean showAlertPermissions() {
        return showCheckPermissions() && (!hasLocationPermission() || !hasStoragePermission() || !hasCameraPermission());
    }

    public boolean showCheckPermissions() {
        LogUtil.d("Build.VERSION.SDK_INT="+Build.VERSION.SDK_INT);
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults, as when the request is interrupted, leaves hasAllGranted true, so
        // no toast is shown.
        if (requestCode == LOCATION_CODE) {
            boolean hasAllGranted = true;
            // 判断是否所有的权限都已经授予了
            if(grantResults.length > 0) {
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        hasAllGranted = false;
                    }
                }
            }

            if(!hasAllGranted) {
                // The toast tells the user to grant the permissions in the system settings.
                Toast.makeText(this, "请前往 “设置/应用程序” 打开所需权限", Toast.LENGTH_LONG).show();
            }
        }
        // Home opens whatever the request code or the answers, so denied permissions never block
        // startup.
        startHome(true);
    }
}
