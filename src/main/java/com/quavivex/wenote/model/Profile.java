/*
 * Holds a user's public profile: identity strings, personal and location text, an avatar file, an
 * int verification flag, three counters, whether the profile is followed, and a list of Channel
 * objects. Each field has a plain getter and setter; none is checked or converted, and correctness
 * rests only on the inherited id.
 */
package com.quavivex.wenote.model;

import com.elranex.library.base.BaseModel;

import java.util.ArrayList;

/**
 * 用户资料
 */
public class Profile extends BaseModel {
    private static final long serialVersionUID = 1L;

    private String uid;
    private String nickname;
    private String bjid;
    private String gender;
    /**
     * Kept as text, so any format the source gives is stored as is; nothing here parses it.
     */
    private String birthday;
    private String school;
    private String major;
    private String bio;
    private String province;
    private String city;
    private HttpFile avatar;
    /**
     * An int rather than a boolean, so more than two states can be held; this class gives no
     * meaning to any value.
     */
    private int verified;
    private int _like_count;
    private int _followed_count;
    private int _followers_count;
    /**
     * False until set_followed is called.
     */
    private boolean _followed;
    /**
     * Null until set_channels is called, so get_channels can return null.
     */
    private ArrayList<Channel> _channels;

    public Profile() {
    }

    @Override
    protected boolean isCorrect() {
        // Correct only with a positive id.
        return id > 0;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getBjid() {
        return bjid;
    }

    public void setBjid(String bjid) {
        this.bjid = bjid;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public HttpFile getAvatar() {
        return avatar;
    }

    public void setAvatar(HttpFile avatar) {
        this.avatar = avatar;
    }

    public int getVerified() {
        return verified;
    }

    public void setVerified(int verified) {
        this.verified = verified;
    }

    public int get_like_count() {
        return _like_count;
    }

    public void set_like_count(int _like_count) {
        this._like_count = _like_count;
    }

    public int get_followed_count() {
        return _followed_count;
    }

    public void set_followed_count(int _followed_count) {
        this._followed_count = _followed_count;
    }

    public int get_followers_count() {
        return _followers_count;
    }

    public void set_followers_count(int _followers_count) {
        this._followers_count = _followers_count;
    }

    public boolean is_followed() {
        return _followed;
    }

    public void set_followed(boolean _followed) {
        this._followed = _followed;
    }

    /**
     * Returns the stored list itself, so adding to or removing from the result changes this
     * profile.
     */
    public ArrayList<Channel> get_channels() {
        return _channels;
    }

    /**
     * Keeps the caller's list object, not a copy, so later changes the caller makes to it show up
     * here.
     */
    public void set_channels(ArrayList<Channel> _channels) {
        this._channels = _channels;
    }
}
