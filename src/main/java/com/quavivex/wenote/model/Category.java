/*
 * A level's category, with its int id, its name and the grades and subjects under it. GradesBean
 * and SubjectsBean are id-and-name pairs with int ids. OLD_SUBJECT is a static table, shared
 * across the app, that maps old subject ids to names.
 */
package com.quavivex.wenote.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分类：一个水平（level）和它的年级、科目
 * Not a BaseModel: its ids are ints.
 */
public class Category {

    /**
     * 旧版科目名称，按科目 id 查找；当前分类里找不到笔记本的科目时使用
     */
    public static final Map<Integer, String> OLD_SUBJECT = new HashMap<>();

    static {
        // Filled once, when the class is first loaded. Keys run from 1 to 9, so get returns null
        // for any other id, 0 included.
        OLD_SUBJECT.put(1, "语文");
        OLD_SUBJECT.put(2, "数学");
        OLD_SUBJECT.put(3, "英语");
        OLD_SUBJECT.put(4, "物理");
        OLD_SUBJECT.put(5, "化学");
        OLD_SUBJECT.put(6, "生物");
        OLD_SUBJECT.put(7, "历史");
        OLD_SUBJECT.put(8, "地理");
        OLD_SUBJECT.put(9, "政治");
    }

    /**
     * An int, unlike BaseModel's long id, so the two kinds of id cannot be mixed without a cast.
     */
    private int id;
    private String value;
    /**
     * Null until set. It lists the grades offered under this level.
     */
    private List<GradesBean> grades;
    /**
     * Null until set. Its ids are the ones looked up in OLD_SUBJECT when no match is found here.
     */
    private List<SubjectsBean> subjects;

    public Category() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public List<GradesBean> getGrades() {
        return grades;
    }

    public void setGrades(List<GradesBean> grades) {
        this.grades = grades;
    }

    public List<SubjectsBean> getSubjects() {
        return subjects;
    }

    public void setSubjects(List<SubjectsBean> subjects) {
        this.subjects = subjects;
    }

    /**
     * 年级
     */
    public static class GradesBean {
        /**
         * Unique only within its category's list, as far as this class shows.
         */
        private int id;
        private String value;

        public GradesBean() {
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * 科目
     */
    public static class SubjectsBean {
        /**
         * Compared against a notebook's subject id. OLD_SUBJECT covers ids this list lacks.
         */
        private int id;
        private String value;

        public SubjectsBean() {
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
