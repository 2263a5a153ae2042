package com.elranex.library.interfaces;

/**
 * Receives the reply of an HTTP request.
 */
public interface OnHttpResponseListener {

    /**
     * @param requestCode the code the request was sent with
     * @param resultJson the reply body, or null when the request failed
     * @param e why the request failed, or null
     */
    void onHttpResponse(int requestCode, String resultJson, Exception e);
}
