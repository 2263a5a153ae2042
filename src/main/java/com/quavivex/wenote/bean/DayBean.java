/*
 * Holds one calendar day as year, month and day numbers plus currentDay and currentMonth flags.
 * Callers set the values through setters after the no-argument constructor, and day is the only
 * value with a getter.
 */
package com.quavivex.wenote.bean;

/**
 * 日历中的一天
 */
public class DayBean {
    private int year;
    private int month;
    private int day;
    private boolean currentDay;
    private boolean currentMonth;

    public DayBean() {
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setCurrentDay(boolean currentDay) {
        this.currentDay = currentDay;
    }

    public void setCurrentMonth(boolean currentMonth) {
        this.currentMonth = currentMonth;
    }
}
