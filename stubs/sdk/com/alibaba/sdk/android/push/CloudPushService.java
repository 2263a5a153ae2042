/*
 * Stand-in for the Aliyun push SDK (com.alibaba.sdk.android.push), which no registry here serves
 * and whose push service can not be reached from here; written from its callers in this app.
 */
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {

    /**
     * Registers this device; the callback gets the device id.
     */
    void register(Context context, CommonCallback callback);

    /**
     * Binds an account to the registered device.
     */
    void bindAccount(String account, CommonCallback callback);

    /**
     * The device id, or null before {@link #register}.
     */
    String getDeviceId();

    String getUTDeviceId();
}
