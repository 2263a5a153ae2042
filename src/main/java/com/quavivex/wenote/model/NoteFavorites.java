/*
 * The favourite count for one note, which is referred to by a String id.
 */
package com.quavivex.wenote.model;

/**
 * 笔记收藏
 */
public class NoteFavorites {
    private String note_id;
    /**
     * Starts at 0 until set.
     */
    private int _favorite_count;

    public NoteFavorites() {
    }

    public String getNote_id() {
        return note_id;
    }

    public void setNote_id(String note_id) {
        this.note_id = note_id;
    }

    public int get_favorite_count() {
        return _favorite_count;
    }

    public void set_favorite_count(int _favorite_count) {
        this._favorite_count = _favorite_count;
    }
}
