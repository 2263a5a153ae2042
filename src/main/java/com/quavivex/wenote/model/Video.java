/*
 * Holds a video's name, description, issue date text, a thumbnail file and the video file itself,
 * each with a plain getter and setter, correct only with a positive id.
 */
package com.quavivex.wenote.model;

import com.elranex.library.base.BaseModel;

/**
 * 视频
 */
public class Video extends BaseModel {
    private static final long serialVersionUID = 1L;

    private String name;
    private String description;
    /**
     * A string, not a date type, so no format is enforced and nothing here parses it.
     */
    private String issue_date;
    private HttpFile thumbnail;
    /**
     * The playable file is a separate HttpFile from the thumbnail; either may be null until set.
     */
    private HttpFile video;

    public Video() {
    }

    @Override
    protected boolean isCorrect() {
        return id > 0;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIssue_date() {
        return issue_date;
    }

    public void setIssue_date(String issue_date) {
        this.issue_date = issue_date;
    }

    public HttpFile getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(HttpFile thumbnail) {
        this.thumbnail = thumbnail;
    }

    public HttpFile getVideo() {
        return video;
    }

    public void setVideo(HttpFile video) {
        this.video = video;
    }
}
