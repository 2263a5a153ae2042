/*
 * Holds a university's name, brief, content text, one thumbnail file and a list of image files,
 * with plain accessors and correctness resting on a positive id.
 */
package com.quavivex.wenote.model;

import com.elranex.library.base.BaseModel;

import java.util.List;

/**
 * 大学
 */
public class University extends BaseModel {
    private static final long serialVersionUID = 1L;

    private String name;
    private String brief;
    private String content;
    private HttpFile thumbnail;
    /**
     * Null until setImages is called; the setter keeps the caller's list and getImages returns
     * that same list, so edits through either reference change this object.
     */
    private List<HttpFile> images;

    public University() {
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

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public HttpFile getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(HttpFile thumbnail) {
        this.thumbnail = thumbnail;
    }

    public List<HttpFile> getImages() {
        return images;
    }

    public void setImages(List<HttpFile> images) {
        this.images = images;
    }
}
