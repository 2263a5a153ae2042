/*
 * Groups grade, subject and level as public strings, with no accessors or checks.
 */
package com.quavivex.wenote.model;

public class CategoryData {
    /**
     * 年级
     */
    public String grade;
    /**
     * 科目
     */
    public String subject;
    /**
     * 水平
     */
    public String level;
}
