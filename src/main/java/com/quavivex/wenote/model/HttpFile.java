/*
 * An uploaded file's name, url and size, with the BaseModel id that isCorrect needs to be
 * positive.
 */
package com.quavivex.wenote.model;

import com.elranex.library.base.BaseModel;

/**
 * 上传的文件
 */
public class HttpFile extends BaseModel {
    private static final long serialVersionUID = 1L;

    private String name;
    /**
     * Kept as given; nothing here checks its form.
     */
    private String url;
    /**
     * Held as a String, not a number, so size arithmetic needs parsing first.
     */
    private String size;

    public HttpFile() {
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
