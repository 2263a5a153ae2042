/*
 * Runs a phone-number login by SMS code. Tapping the code button validates the number and the
 * network, requests a code and starts a 60-second countdown on a Timer whose ticks relabel the
 * button through the UI thread. The server reply is kept in mSmsCode, and whether it carries a uid
 * decides if the login button signs the user in or registers a new account. Both calls answer
 * through onHttpResponse, which keys on the request code, stores the authenticated user and
 * profile in WenoteApplication and closes the screen. A code must be requested first, because
 * login stops while mSmsCode is null.
 */
package com.quavivex.wenote.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elranex.library.base.BaseActivity;
import com.elranex.library.interfaces.OnBottomDragListener;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.util.JSON;
import com.quavivex.wenote.R;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.fragment.HomeTabFragment;
import com.quavivex.wenote.model.Authentication;
import com.quavivex.wenote.model.Profile;
import com.quavivex.wenote.model.SmsCode;
import com.quavivex.wenote.util.AppUtil;
import com.quavivex.wenote.util.HttpRequest;
import com.quavivex.wenote.util.LogUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends BaseActivity implements View.OnClickListener, OnBottomDragListener, OnHttpResponseListener {
    private static final String KEY_TITLE = "KEY_TITLE";
    private static final String KEY_PRICE = "KEY_PRICE";
    private static final String KEY_STATUS = "KEY_STATUS";
    private static final String TAG = "PayResultActivity";
    /**
     * Countdown state shared by the click handler and the timer thread: -1 means idle, 0 to 60
     * means a countdown is running and the code button ignores taps.
     */
    private int mCount = -1;
    TextView tvGetSmsCode;

    private TextView mTvProductTitle;
    private TextView mTvProductPrice;
    private TextView mTvPayResult;
    private ImageView mIvProductDetailPicture;
    private EditText mEtAccountPhone;
    private EditText mEtSmsCode;

    /**
     * Request codes passed to HttpRequest and handed back to onHttpResponse, which picks the
     * parser and the failure message by them.
     */
    public static final int CODE_LOGIN_BY_SMS_CODE = 1001;
    public static final int CODE_LOGIN_BY_PASSWORD = 1002;
    public static final int CODE_REGISTER_BY_DEFAULT = 1003;
    public static final int CODE_GET_USER_PROFILE = 1004;
    public static final int CODE_POST_USER_PROFILE = 1005;

    /**
     * Created afresh for each countdown and cancelled when it reaches 60, when the code request
     * fails, in finishActivity and in onDestroy.
     */
    private Timer mTimer;
    /**
     * Reply to the last code request; null until one succeeds and again after a registration is
     * sent, so login then asks for a new code.
     */
    SmsCode mSmsCode = null;
    /**
     * Set from whether that reply held a non-empty uid; it picks login over registration.
     */
    boolean isRegisteredUser = false;

    public static Intent createIntent(Context context) {
        final Intent intent = new Intent(context, LoginActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity, this);
        intent = getIntent();
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        mTvProductTitle = (TextView) findView(R.id.tv_product_name);
        mTvProductPrice = (TextView) findView(R.id.tv_order_price);
        mTvPayResult = (TextView) findView(R.id.tv_pay_result);
        mIvProductDetailPicture = (ImageView) findView(R.id.iv_result_icon);
        mEtAccountPhone = (EditText) findView(R.id.et_account_phone);
        mEtSmsCode = (EditText) findView(R.id.et_sms_code);
        tvGetSmsCode = (TextView) findViewById(R.id.tv_get_sms_code);
        // Both fields take digits only, matching the 11-digit phone and 4-digit code checks below.
        mEtAccountPhone.setInputType(InputType.TYPE_CLASS_NUMBER);
        mEtSmsCode.setInputType(InputType.TYPE_CLASS_NUMBER);
        mEtSmsCode.setFocusable(true);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {
        findView(R.id.tv_get_sms_code).setOnClickListener(this);
        findView(R.id.btn_login).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its thread no longer posts label updates once the screen is
        // destroyed.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mCount = -1;
        super.onDestroy();
    }

    @Override
    public void onDragBottom(boolean isSliding) {
        // Closes only once the drag has ended, not while it is still sliding.
        if (isSliding) {
            return;
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_sms_code: {
                getSmsCode();
                // Focus moves to the code field even when getSmsCode returned early on bad input.
                mEtSmsCode.requestFocus();
            }
            break;
            case R.id.btn_login: {
                login();
            }
            break;
        }
    }

    private void getSmsCode() {
        final String accountPhone = mEtAccountPhone.getText().toString();
        if (TextUtils.isEmpty(accountPhone)) {
            showLongToast("请输入手机号");
            return;
        } else if (accountPhone.length() != 11) {
            showLongToast("请输入有效的手机号");
            return;
        }
        if (!isNetworkConnected(this)) {
            showLongToast("网络未连接，请检查您的网络");
            return;
        }
        // a countdown is still running
        if (mCount >= 0 && mCount <= 60) {
            LogUtil.d("mCount " + mCount + "click!!!");
            return;
        }
        // The request goes out before the countdown starts; if it fails, its callback cancels the
        // timer and resets mCount and the label.
        getLoginSmsCode();
        showLongToast("请查收短信验证码");
        mCount = 0;
        // Daemon timer with no start delay and a one-second period: the first tick moves mCount
        // from 0 to 1 and shows 59, and the tick that reaches 60 restores the label and sets
        // mCount back to -1, reopening the button.
        mTimer = new Timer(true);
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                mCount++;
                if (mCount == 60) {
                    LogUtil.d("mCount " + mCount + ", ==60");
                    setCodeText("获取验证码 ");
                    mTimer.cancel();
                    mCount = -1;
                } else {
                    setCodeText((60 - mCount) + "秒后重新获取");
                    LogUtil.d("mCount " + mCount + ", ");
                }
            }
        }, 0, 1000);
        // Sets the label from the current mCount, which is 60 seconds while mCount is still 0.
        setCodeText((60 - mCount) + "秒后重新获取");
    }

    private void setCodeText(final String text) {
        // Timer ticks and HTTP callbacks call this, so the view update is posted to the UI thread.
        runUiThread(new Runnable() {
            @Override
            public void run() {
                tvGetSmsCode.setText(text);
            }
        });
    }

    private void getLoginSmsCode() {
        final String accountPhone = mEtAccountPhone.getText().toString();
        if (TextUtils.isEmpty(accountPhone)) {
            showLongToast("请输入手机号");
            return;
        } else if (accountPhone.length() != 11) {
            showLongToast("请输入有效的手机号");
            return;
        }
        // The number is checked again because this method reads the field itself. A missing reply
        // or an error stops the countdown and restores the label so the user can ask again at
        // once.
        HttpRequest.getSmsCode(2, accountPhone, 123, (requestCode, result, e) -> {
            LogUtil.i("getSmsCode result:" + result);
            if (e != null || TextUtils.isEmpty(result)) {
                showLongToast("获取验证码失败");
                if (mTimer != null) {
                    mTimer.cancel();
                }
                mCount = -1;
                setCodeText("获取验证码 ");
                return;
            }
            if (!TextUtils.isEmpty(result)) {
                final SmsCode smsCode = JSON.parseObject(result, SmsCode.class);
                if (smsCode != null) {
                    mSmsCode = smsCode;
                    // A non-empty uid in the reply marks the number as already registered. If
                    // parsing yields null, the previous mSmsCode and flag stay as they were.
                    isRegisteredUser = !TextUtils.isEmpty(smsCode.getUid());
                }
            }
        });
    }

    /**
     * Validates an 11-digit phone number and a 4-digit code, then needs a prior code reply in
     * mSmsCode, whose id and the typed code go to either loginBySmsCode or
     * registerAndLoginByDefault.
     */
    private void login() {
        final String accountPhone = mEtAccountPhone.getText().toString();
        final String smsCode = mEtSmsCode.getText().toString();
        if (TextUtils.isEmpty(accountPhone)) {
            showLongToast("请输入手机号");
            return;
        } else if (accountPhone.length() != 11) {
            showLongToast("请输入有效的手机号");
            return;
        }
        if (TextUtils.isEmpty(smsCode)) {
            showLongToast("请输入验证码");
            return;
        } else if (smsCode.length() != 4) {
            showLongToast("请输入有效的验证码");
            return;
        }
        if (mSmsCode == null) {
            showLongToast("请获取验证码");
            return;
        }
        // The server checks the code the user typed; its reply to getSmsCode carries none.
        mSmsCode.setCode(AppUtil.string2int(smsCode));
        final String code = String.valueOf(mSmsCode.getCode());
        if (isRegisteredUser) {
            loginBySmsCode(accountPhone, mSmsCode);
        } else {
            registerAndLoginByDefault(accountPhone, mSmsCode);
        }
    }

    private void registerAndLoginByDefault(String accountPhone, SmsCode smsCode) {
        // Masks the middle digits for the default name: 12345678901 gives 用户 123****8901. The
        // substrings rely on the 11-digit check in login.
        final String username = "用户 " + accountPhone.substring(0, 3) + "****" + accountPhone.substring(7);
        final String code = String.valueOf(smsCode.getCode());
        final int resource = (int) smsCode.getId();
        final String gender = "male";
        final String mobile = accountPhone;
        // A random 32-character hex password from a UUID with its dashes removed; it is not kept
        // here, since onHttpResponse saves the returned authentication instead.
        final String password = java.util.UUID.randomUUID().toString().replace("-", "");
        HttpRequest.register(username, code, resource, gender, mobile, password, CODE_REGISTER_BY_DEFAULT, this);
        // Cleared as soon as the request is sent, so a retry must fetch a new code first.
        mSmsCode = null;
    }

    private void loginBySmsCode(String accountPhone, SmsCode smsCode) {
        final String mobile = accountPhone;
        final String code = String.valueOf(smsCode.getCode());
        // The code reply's id is narrowed to int and sent as the resource together with the typed
        // code.
        final int resource = (int) smsCode.getId();
        HttpRequest.loginBySmsCode(mobile, code, resource, CODE_LOGIN_BY_SMS_CODE, this);
    }

    private void loginByPassword(String accountPhone, String password) {
        final String mobile = "10000000000";
        final String pwd = "nopassword";
        HttpRequest.loginByPassword2(mobile, pwd, CODE_LOGIN_BY_PASSWORD, this);
    }

    /**
     * Besides finishing, stops any running countdown and marks it idle.
     */
    private void finishActivity() {
        finish();
        if (mTimer != null) {
            mTimer.cancel();
        }
        mCount = -1;
    }

    /**
     * 检查网络连接
     */
    public boolean isNetworkConnected(Context context) {
        // Returns false for a null context or when no network is active; otherwise reports whether
        // the active one is available.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    @Override
    public void onHttpResponse(int requestCode, String result, Exception e) {
        // A null result gets a failure message chosen by request code; codes not listed are
        // ignored.
        if (result == null) {
            switch (requestCode) {
                case CODE_GET_USER_PROFILE: {
                    showLongToast("获取用户数据失败");
                }
                break;
                case CODE_LOGIN_BY_PASSWORD: {
                    showLongToast("密码登录失败");
                }
                break;
                case CODE_LOGIN_BY_SMS_CODE: {
                    showLongToast("验证码登录失败");
                }
                break;
                case CODE_POST_USER_PROFILE: {
                    showLongToast("创建用户数据失败");
                }
                break;
                case CODE_REGISTER_BY_DEFAULT: {
                    showLongToast("用户注册失败");
                }
                break;
            }
        } else {
            LogUtil.d("resultJson=" + result);
            // Wraps the reply in brackets so a single JSON object parses as a one-element list,
            // e.g. {…} becomes [{…}]; the profile fetch below parses the raw reply and so expects
            // an array already.
            final String json = "[" + result + "]";
            switch (requestCode) {
                case CODE_REGISTER_BY_DEFAULT: {
                    final List<Authentication> authentications = JSON.parseArray(json, Authentication.class);
                    if (authentications == null || authentications.isEmpty() || authentications.get(0) == null) {
                        showLongToast("用户注册失败");
                    } else {
                        final Authentication authentication = authentications.get(0);
                        // Saves the authentication and its embedded profile in the application,
                        // flags the home tab to reload channels and closes the screen.
                        WenoteApplication.getInstance().saveCurrentUser(authentication);
                        WenoteApplication.getInstance().setProfile(authentication.get_userProfile());
                        showLongToast("登录成功");
                        HomeTabFragment.setNeedUpdateChannels(true);
                        finishActivity();
                    }
                }
                break;
                case CODE_LOGIN_BY_PASSWORD:
                case CODE_LOGIN_BY_SMS_CODE: {
                    // Password and SMS logins share this branch; unlike registration it also runs
                    // the application's after-login work, after the screen has begun closing.
                    final List<Authentication> authentications = JSON.parseArray(json, Authentication.class);
                    if (authentications == null || authentications.isEmpty() || authentications.get(0) == null) {
                        showLongToast("登录失败 1");
                    } else {
                        final Authentication authentication = authentications.get(0);
                        WenoteApplication.getInstance().saveCurrentUser(authentication);
                        WenoteApplication.getInstance().setProfile(authentication.get_userProfile());
                        showLongToast("登录成功");
                        HomeTabFragment.setNeedUpdateChannels(true);
                        finishActivity();
                        WenoteApplication.getInstance().doAfterLogin();
                    }
                }
                break;
                case CODE_GET_USER_PROFILE: {
                    final List<Profile> profiles = JSON.parseArray(result, Profile.class);
                    if (profiles == null || profiles.isEmpty() || profiles.get(0) == null) {
                        showLongToast("获取用户数据失败 1");
                    } else {
                        Profile profile = profiles.get(0);
                        WenoteApplication.getInstance().setProfile(profile);
                        showLongToast("登录成功");
                        finishActivity();
                    }
                }
                break;
                case CODE_POST_USER_PROFILE: {
                    final List<Profile> profiles = JSON.parseArray(json, Profile.class);
                    if (profiles == null || profiles.isEmpty() || profiles.get(0) == null) {
                        showLongToast("创建用户数据失败 2");
                    } else {
                        Profile profile = profiles.get(0);
                        WenoteApplication.getInstance().setProfile(profile);
                        showLongToast("登录成功");
                        finishActivity();
                    }
                }
                break;
            }

        }
    }

}
