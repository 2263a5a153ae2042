/*
 * Carries the option lists for a set of assessment criteria, one list of OptionBean per criterion
 * such as education, English level or target country, each exposed by a getter and setter.
 * OptionBean pairs an int value with a display text and, like the outer class, counts itself
 * correct only when its id is positive. The outer isCorrect checks only the outer id, never the
 * lists or their options.
 */
package com.quavivex.wenote.model;

import com.elranex.library.base.BaseModel;

import java.util.List;

public class Assessment extends BaseModel {
    private static final long serialVersionUID = 1L;
    private List<OptionBean> academic_score;

    private List<OptionBean> current_assets_score;

    private List<OptionBean> education;

    private List<OptionBean> english_level;

    private List<OptionBean> financial_plan;

    private List<OptionBean> fixed_assets_score;

    private List<OptionBean> schedule_time;

    private List<OptionBean> target_college_level;

    private List<OptionBean> target_country;

    private List<OptionBean> target_major;

    public Assessment() {
    }

    public Assessment(long id) {
        this();
        this.id = id;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes options changes this
     * Assessment; the same holds for every getter below, and each setter keeps the passed list
     * without copying it.
     */
    public List<OptionBean> getAcademic_score() {
        return academic_score;
    }

    public void setAcademic_score(List<OptionBean> academic_score) {
        this.academic_score = academic_score;
    }

    public List<OptionBean> getCurrent_assets_score() {
        return current_assets_score;
    }

    public void setCurrent_assets_score(List<OptionBean> current_assets_score) {
        this.current_assets_score = current_assets_score;
    }

    public List<OptionBean> getEducation() {
        return education;
    }

    public void setEducation(List<OptionBean> education) {
        this.education = education;
    }

    public List<OptionBean> getEnglish_level() {
        return english_level;
    }

    public void setEnglish_level(List<OptionBean> english_level) {
        this.english_level = english_level;
    }

    public List<OptionBean> getFinancial_plan() {
        return financial_plan;
    }

    public void setFinancial_plan(List<OptionBean> financial_plan) {
        this.financial_plan = financial_plan;
    }

    public List<OptionBean> getFixed_assets_score() {
        return fixed_assets_score;
    }

    public void setFixed_assets_score(List<OptionBean> fixed_assets_score) {
        this.fixed_assets_score = fixed_assets_score;
    }

    public List<OptionBean> getSchedule_time() {
        return schedule_time;
    }

    public void setSchedule_time(List<OptionBean> schedule_time) {
        this.schedule_time = schedule_time;
    }

    public List<OptionBean> getTarget_college_level() {
        return target_college_level;
    }

    public void setTarget_college_level(List<OptionBean> target_college_level) {
        this.target_college_level = target_college_level;
    }

    public List<OptionBean> getTarget_country() {
        return target_country;
    }

    public void setTarget_country(List<OptionBean> target_country) {
        this.target_country = target_country;
    }

    public List<OptionBean> getTarget_major() {
        return target_major;
    }

    public void setTarget_major(List<OptionBean> target_major) {
        this.target_major = target_major;
    }

    @Override
    protected boolean isCorrect() {
        return this.id > 0;
    }


    /**
     * Non-static inner class, so creating one from outside needs an existing Assessment, as in
     * assessment.new OptionBean(); its value is an int, the same type as the matching field of
     * AssessmentValue.
     */
    public class OptionBean extends BaseModel {
        private int value;

        /**
         * Starts the id at 1 so a bare OptionBean passes isCorrect; OptionBean(0) first sets 1
         * here, then overwrites it with 0, and isCorrect turns false.
         */
        public OptionBean() {
            this.id = 1;
        }

        public OptionBean(long id) {
            this();
            this.id = id;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        private String text;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }


        @Override
        protected boolean isCorrect() {
            return this.id > 0;
        }
    }
}
