/*
 * Holds one hour slot as year, month, day and hour numbers with a status code, and toDateString
 * formats the slot as text. The values are set one by one through setters after the no-argument
 * constructor.
 */
package com.quavivex.wenote.bean;

import java.util.Locale;

/**
 * 可预约的一个小时
 */
public class HourBean {
    private int year;
    private int month;
    private int day;
    private int hour;
    /**
     * 0 可预约，1、2 已约满，其他为休息
     */
    private int status;

    public HourBean() {
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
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

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The slot as "yyyy-MM-dd HH:00", for example "2019-05-06 14:00".
     */
    public String toDateString() {
        // Locale.US keeps ASCII digits whatever the device locale is; the month is printed as
        // stored, with no offset, and %02d pads 9 to 09.
        return String.format(Locale.US, "%04d-%02d-%02d %02d:00", year, month, day, hour);
    }
}
