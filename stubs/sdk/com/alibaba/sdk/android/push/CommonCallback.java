/*
 * Stand-in for the Aliyun push SDK (com.alibaba.sdk.android.push), which no registry here serves
 * and whose push service can not be reached from here; written from its callers in this app.
 */
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
