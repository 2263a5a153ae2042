/*
 * Holds a user's name, phone, head string, int sex code and a starred flag, each with a getter and
 * setter, correct only with a positive id.
 */
package com.quavivex.wenote.model;

import com.elranex.library.base.BaseModel;

/**
 * 用户
 */
public class User extends BaseModel {
    private static final long serialVersionUID = 1L;

    private String name;
    private String phone;
    private String head;
    /**
     * An int code; this class attaches no meaning to any value, and an unset field reads as 0.
     */
    private int sex;
    /**
     * False until setStarred is called.
     */
    private boolean starred;

    public User() {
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

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public boolean getStarred() {
        return starred;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }
}
