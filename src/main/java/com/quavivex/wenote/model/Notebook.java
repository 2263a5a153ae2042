/*
 * A notebook with a title, int level, grade and subject, its notes, the owner's profile and a
 * follow flag. The copy constructor builds a copy without notes, for embedding. isCorrect accepts
 * only a positive id.
 */
package com.quavivex.wenote.model;

import com.elranex.library.base.BaseModel;

import java.util.List;

/**
 * 笔记本
 */
public class Notebook extends BaseModel {
    private static final long serialVersionUID = 1L;

    private String title;
    private int level;
    private int grade;
    private int subject;
    private List<Note> notes;
    private Profile _userProfile;
    private boolean _followed;

    public Notebook() {
    }

    /**
     * Copies every field but the notes, so a note can carry its notebook without the notebook
     * carrying the note again.
     */
    public Notebook(Notebook notebook) {
        // Runs the no-argument constructor first, so notes stays null in the copy.
        this();
        // A null notebook throws NullPointerException here, before anything is copied.
        this.id = notebook.id;
        this.title = notebook.title;
        this.level = notebook.level;
        this.grade = notebook.grade;
        this.subject = notebook.subject;
        // created_at and updated_at live in BaseModel, so they are copied through its getters and
        // setters.
        setCreated_at(notebook.getCreated_at());
        setUpdated_at(notebook.getUpdated_at());
        // Copied by reference: the copy and the source share one Profile object.
        this._userProfile = notebook._userProfile;
        this._followed = notebook._followed;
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

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public int getSubject() {
        return subject;
    }

    public void setSubject(int subject) {
        this.subject = subject;
    }

    /**
     * Returns the list itself, so changes made to it show in this notebook.
     */
    public List<Note> getNotes() {
        return notes;
    }

    public void setNotes(List<Note> notes) {
        this.notes = notes;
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
