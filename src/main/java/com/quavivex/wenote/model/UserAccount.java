/*
 * Holds an account's name and phone as plain strings with getters and setters; it counts as
 * correct only when the inherited id is above zero.
 */
package com.quavivex.wenote.model;

import com.elranex.library.base.BaseModel;

/**
 * 用户账号
 */
public class UserAccount extends BaseModel {
    private static final long serialVersionUID = 1L;

    private String name;
    private String phone;

    public UserAccount() {
    }

    @Override
    protected boolean isCorrect() {
        return id > 0;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
