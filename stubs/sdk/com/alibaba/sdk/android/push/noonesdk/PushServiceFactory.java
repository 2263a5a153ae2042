/*
 * Stand-in for the Aliyun push SDK (com.alibaba.sdk.android.push), which no registry here serves
 * and whose push service can not be reached from here; written from its callers in this app.
 */
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.UUID;

/**
 * Hands out the one {@link CloudPushService}. The device ids are made on the device the first time
 * they are needed and kept in the app's preferences; there is no push server, so registering and
 * binding only record the device and the account here. Callbacks come on the main thread, after
 * the call has returned.
 */
public class PushServiceFactory {
    private static final String PREFS_NAME = "cloud_push_service";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_UT_DEVICE_ID = "ut_device_id";
    private static final String KEY_ACCOUNT = "account";

    private static LocalPushService sService;

    public static void init(Context context) {
        if (sService == null) {
            sService = new LocalPushService(context.getApplicationContext());
        }
    }

    /**
     * The service, or null before {@link #init}.
     */
    public static CloudPushService getCloudPushService() {
        return sService;
    }

    private static class LocalPushService implements CloudPushService {
        private final SharedPreferences prefs;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private boolean registered;

        LocalPushService(Context context) {
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }

        @Override
        public void register(Context context, final CommonCallback callback) {
            registered = true;
            final String deviceId = getDeviceId();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(deviceId);
                }
            });
        }

        @Override
        public void bindAccount(final String account, final CommonCallback callback) {
            final boolean bound = registered && !TextUtils.isEmpty(account);
            if (bound) {
                prefs.edit().putString(KEY_ACCOUNT, account).apply();
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (bound) {
                        callback.onSuccess(account);
                    } else if (!registered) {
                        callback.onFailed("DEVICE_NOT_REGISTERED", "register the device before binding an account");
                    } else {
                        callback.onFailed("ACCOUNT_EMPTY", "the account is empty");
                    }
                }
            });
        }

        @Override
        public String getDeviceId() {
            return registered ? getOrCreate(KEY_DEVICE_ID) : null;
        }

        @Override
        public String getUTDeviceId() {
            return getOrCreate(KEY_UT_DEVICE_ID);
        }

        private String getOrCreate(String key) {
            String id = prefs.getString(key, null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(key, id).apply();
            }
            return id;
        }
    }
}
