/*
 * The share count for one note, which is referred to by a String id.
 */
package com.quavivex.wenote.model;

/**
 * 笔记分享
 */
public class NoteShare {
    private String note_id;
    /**
     * Starts at 0 until set.
     */
    private int _shared_count;

    public NoteShare() {
    }

    public String getNote_id() {
        return note_id;
    }

    public void setNote_id(String note_id) {
        this.note_id = note_id;
    }

    public int get_shared_count() {
        return _shared_count;
    }

    public void set_shared_count(int _shared_count) {
        this._shared_count = _shared_count;
    }
}
