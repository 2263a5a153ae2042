/*
 * Result of a sign-in: a jwt string, the UserAccount and its Profile. It is not a BaseModel, so it
 * has no id or validity check.
 */
package com.quavivex.wenote.model;

/**
 * 登录认证
 */
public class Authentication {
    /**
     * Kept as the string received; nothing here parses or checks it.
     */
    private String jwt;
    private UserAccount user;
    private Profile _userProfile;

    public Authentication() {
    }

    public String getJwt() {
        return jwt;
    }

    public void setJwt(String jwt) {
        this.jwt = jwt;
    }

    public UserAccount getUser() {
        return user;
    }

    public void setUser(UserAccount user) {
        this.user = user;
    }

    public Profile get_userProfile() {
        return _userProfile;
    }

    public void set_userProfile(Profile _userProfile) {
        this._userProfile = _userProfile;
    }
}
