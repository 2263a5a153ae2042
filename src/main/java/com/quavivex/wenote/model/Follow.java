/*
 * One follow link, from user to followee, with when it was made, the other side's profile and a
 * flag. It is not a BaseModel, so it has no id or validity check.
 */
package com.quavivex.wenote.model;

/**
 * 关注
 */
public class Follow {
    /**
     * Both ends are String ids, not objects.
     */
    private String user;
    private String followee;
    /**
     * A String of its own, not a BaseModel date; nothing here parses it.
     */
    private String created_at;
    private Profile _userProfile;
    /**
     * False until set.
     */
    private boolean _followed;

    public Follow() {
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getFollowee() {
        return followee;
    }

    public void setFollowee(String followee) {
        this.followee = followee;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public Profile get_userProfile() {
        return _userProfile;
    }

    public void set_userProfile(Profile _userProfile) {
        this._userProfile = _userProfile;
    }

    public boolean is_followed() {
        return _followed;
    }

    public void set_followed(boolean _followed) {
        this._followed = _followed;
    }
}
