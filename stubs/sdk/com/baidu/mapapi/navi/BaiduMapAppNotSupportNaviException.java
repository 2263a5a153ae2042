/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry here serves; written from its
 * callers in this app.
 */
package com.baidu.mapapi.navi;

/**
 * Thrown when the Baidu Maps app, which the call needs, is not installed.
 */
public class BaiduMapAppNotSupportNaviException extends RuntimeException {

    public BaiduMapAppNotSupportNaviException(String message) {
        super(message);
    }
}
