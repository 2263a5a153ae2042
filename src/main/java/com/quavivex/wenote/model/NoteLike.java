/*
 * The like count for one note, which is referred to by a String id.
 */
package com.quavivex.wenote.model;

/**
 * 笔记点赞
 */
public class NoteLike {
    private String note_id;
    /**
     * Starts at 0 until set.
     */
    private int _like_count;

    public NoteLike() {
    }

    public String getNote_id() {
        return note_id;
    }

    public void setNote_id(String note_id) {
        this.note_id = note_id;
    }

    public int get_like_count() {
        return _like_count;
    }

    public void set_like_count(int _like_count) {
        this._like_count = _like_count;
    }
}
