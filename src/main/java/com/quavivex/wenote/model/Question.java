/*
 * Holds a question: its title, one Answer kept as the top answer, the asker's Profile, and two
 * boolean flags for followed and favorited, with correctness resting on a positive id.
 */
package com.quavivex.wenote.model;

import com.elranex.library.base.BaseModel;

/**
 * 问题
 */
public class Question extends BaseModel {
    private static final long serialVersionUID = 1L;

    private String title;
    private Answer _top_answer;
    private Profile _userProfile;
    private boolean _followed;
    private boolean _favorited;

    public Question() {
    }

    /**
     * Sets only the id.
     */
    public Question(long id) {
        // Running the no-argument constructor first keeps any setup added there in effect for this
        // constructor too.
        this();
        // Assigns the inherited id directly, so a question built this way passes isCorrect exactly
        // when the given id is positive: new Question(5) passes and new Question(0) does not.
        this.id = id;
    }

    @Override
    protected boolean isCorrect() {
        return id > 0;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Answer get_top_answer() {
        return _top_answer;
    }

    public void set_top_answer(Answer _top_answer) {
        this._top_answer = _top_answer;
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

    public boolean is_favorited() {
        return _favorited;
    }

    public void set_favorited(boolean _favorited) {
        this._favorited = _favorited;
    }
}
