/*
 * Holds one like record for an answer: who liked it, which answer it targets, two timestamps and a
 * like count, all set and read through plain accessors. isCorrect accepts the record only when its
 * inherited id is positive.
 */
package com.quavivex.wenote.model;

import com.elranex.library.base.BaseModel;

/**
 * 答案点赞
 *
 */
public class AnswerLike extends BaseModel {
    private static final long serialVersionUID = 1L;

    private String created_at, updated_at;
    private UserAccount user; //用户
    private String answer_id;
    private int _like_count;

    public AnswerLike() {
    }

    /**
     * Chains to the empty constructor, then stores the given id; new AnswerLike(0) gives a record
     * whose isCorrect is false.
     */
    public AnswerLike(long id) {
        this();
        this.id = id;
    }

    @Override
    protected boolean isCorrect() {
        return id > 0;
    }

    @Override
    public String getCreated_at() {
        return created_at;
    }

    @Override
    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    @Override
    public String getUpdated_at() {
        return updated_at;
    }

    @Override
    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public UserAccount getUser() {
        return user;
    }

    public void setUser(UserAccount user) {
        this.user = user;
    }

    public String getAnswer_id() {
        return answer_id;
    }

    public void setAnswer_id(String answer_id) {
        this.answer_id = answer_id;
    }

    public int get_like_count() {
        return _like_count;
    }

    public void set_like_count(int _like_count) {
        this._like_count = _like_count;
    }
}
