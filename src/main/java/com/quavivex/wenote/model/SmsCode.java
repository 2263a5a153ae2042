/*
 * Holds an SMS code and a uid string, correct only with a positive id.
 */
package com.quavivex.wenote.model;

import com.elranex.library.base.BaseModel;

/**
 * 短信验证码
 */
public class SmsCode extends BaseModel {
    private static final long serialVersionUID = 1L;

    /**
     * As an int, leading zeros are not kept: a code read as 0123 is held as 123.
     */
    private int code;
    private String uid;

    public SmsCode() {
    }

    @Override
    protected boolean isCorrect() {
        return id > 0;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
