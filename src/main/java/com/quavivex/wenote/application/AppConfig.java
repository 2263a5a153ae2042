/*
 * Holds app-wide compile-time switches; here a single boolean flag set to false.
 */
package com.quavivex.wenote.application;

public class AppConfig {

    public static final boolean SHOW_PAYMENT = false;  //是否显示支付

}
