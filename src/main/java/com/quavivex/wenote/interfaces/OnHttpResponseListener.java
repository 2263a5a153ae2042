/*
 * Callback pair for HTTP results: success with result code and JSON, or failure with the
 * exception.
 */
package com.quavivex.wenote.interfaces;

public interface OnHttpResponseListener {
    void onHttpSuccess(int requestCode, int resultCode, String resultJson);

    void onHttpError(int requestCode, Exception error);
}
