/*
 * Records a favorite by question id; the id is a String here while Question keeps a long id, so
 * matching the two needs a conversion.
 */
package com.quavivex.wenote.model;

import com.elranex.library.base.BaseModel;

/**
 * 问题收藏
 */
public class QuestionFav extends BaseModel {
    private static final long serialVersionUID = 1L;

    private String question_id;

    public QuestionFav() {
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
}
