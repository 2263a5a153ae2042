/*
 * Holds one comment on a topic: its text, the author's Profile and a parent_id string, correct
 * only with a positive id.
 */
package com.quavivex.wenote.model;

import com.elranex.library.base.BaseModel;

/**
 * 话题评论
 */
public class TopicComment extends BaseModel {
    private static final long serialVersionUID = 1L;

    /**
     * Kept as a string and never parsed here, so an empty or null value passes through unchanged.
     */
    private String parent_id;
    private String content;
    private Profile _userProfile;

    public TopicComment() {
    }

    @Override
    protected boolean isCorrect() {
        return id > 0;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Profile get_userProfile() {
        return _userProfile;
    }

    public void set_userProfile(Profile _userProfile) {
        this._userProfile = _userProfile;
    }
}
