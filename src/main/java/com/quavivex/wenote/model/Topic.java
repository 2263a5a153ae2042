/*
 * Holds a topic's title and content text plus the id of a note as a string, with plain accessors
 * and validity resting on a positive id.
 */
package com.quavivex.wenote.model;

import com.elranex.library.base.BaseModel;

/**
 * 话题
 */
public class Topic extends BaseModel {
    private static final long serialVersionUID = 1L;

    private String title;
    private String content;
    /**
     * A string, so it is not checked against any numeric id format here.
     */
    private String note_id;

    public Topic() {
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNote_id() {
        return note_id;
    }

    public void setNote_id(String note_id) {
        this.note_id = note_id;
    }
}
