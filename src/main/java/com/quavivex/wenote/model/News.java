/*
 * A news item: title, issuer, issue date, view count and one image. It is valid for isCorrect only
 * when its BaseModel id is positive.
 */
package com.quavivex.wenote.model;

import com.elranex.library.base.BaseModel;

/**
 * 资讯
 */
public class News extends BaseModel {
    private static final long serialVersionUID = 1L;

    private String title;
    private String issuer;
    /**
     * A String of its own; nothing here parses it into a date.
     */
    private String issue_date;
    /**
     * Starts at 0. Only its setter changes it.
     */
    private int view_count;
    /**
     * A single HttpFile, null when the item has no image.
     */
    private HttpFile image1;

    public News() {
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

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public String getIssue_date() {
        return issue_date;
    }

    public void setIssue_date(String issue_date) {
        this.issue_date = issue_date;
    }

    public int getView_count() {
        return view_count;
    }

    public void setView_count(int view_count) {
        this.view_count = view_count;
    }

    public HttpFile getImage1() {
        return image1;
    }

    public void setImage1(HttpFile image1) {
        this.image1 = image1;
    }
}
