/*
 * Holds one entry as an integer type and a content string, set through setters after the
 * no-argument constructor.
 */
package com.quavivex.wenote.bean;

/**
 * 我的动态
 */
public class MineDynamicBean {
    private int type;
    private String content;

    public MineDynamicBean() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
