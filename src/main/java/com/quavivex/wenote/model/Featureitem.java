/*
 * Wraps a single Assessment. It is not a BaseModel, so it has no id or validity check.
 */
package com.quavivex.wenote.model;

/**
 * 特色项
 */
public class Featureitem {
    private Assessment assessment;

    public Featureitem() {
    }

    public Assessment getAssessment() {
        return assessment;
    }

    public void setAssessment(Assessment assessment) {
        this.assessment = assessment;
    }
}
