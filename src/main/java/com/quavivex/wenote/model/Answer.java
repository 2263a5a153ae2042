/*
 * An answer to a question, holding its text, its images, the related notes and the author's
 * profile. Alongside these it keeps the title, follow state, like state and like count as separate
 * fields. It counts as valid only when its BaseModel id is positive.
 */
package com.quavivex.wenote.model;

import com.elranex.library.base.BaseModel;

import java.util.List;

/**
 * 回答
 */
public class Answer extends BaseModel {
    private static final long serialVersionUID = 1L;

    /**
     * The question is referred to by a String id, while the answer's own id is BaseModel's long.
     */
    private String question_id;
    private String content;
    /**
     * Each image is an HttpFile, with its own name, url and size.
     */
    private List<HttpFile> images;
    private String _title;
    /**
     * A list of notes, not a single one. It stays null until set.
     */
    private List<Note> _note;
    private Profile _userProfile;
    /**
     * Kept as a plain flag, so it is false until set.
     */
    private boolean _followed;
    private boolean _liked;
    /**
     * An int that starts at 0. Nothing here changes it when _liked changes, so callers must update
     * both.
     */
    private int _like_count;

    public Answer() {
    }

    @Override
    protected boolean isCorrect() {
        return id > 0;
    }

    public String getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<HttpFile> getImages() {
        return images;
    }

    public void setImages(List<HttpFile> images) {
        this.images = images;
    }

    public String get_title() {
        return _title;
    }

    public void set_title(String _title) {
        this._title = _title;
    }

    public List<Note> get_note() {
        return _note;
    }

    public void set_note(List<Note> _note) {
        this._note = _note;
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

    public boolean is_liked() {
        return _liked;
    }

    public void set_liked(boolean _liked) {
        this._liked = _liked;
    }

    public int get_like_count() {
        return _like_count;
    }

    public void set_like_count(int _like_count) {
        this._like_count = _like_count;
    }
}
