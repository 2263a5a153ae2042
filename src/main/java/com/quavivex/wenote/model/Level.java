/*
 * Holds one string value with an inherited id; isCorrect accepts it only when the id is positive,
 * so Level(0) fails.
 */
package com.quavivex.wenote.model;

import com.elranex.library.base.BaseModel;

/**
 * 级别
 */
public class Level extends BaseModel {

    public Level() {
    }

    public Level(long id) {
        this();
        this.id = id;
    }

    @Override
    protected boolean isCorrect() {
        return this.id > 0;
    }

    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
