/*
 * Turns a Date into a label relative to now: just now, minutes, hours or days ago, or a calendar
 * date once more than seven days have passed.
 */
package com.quavivex.wenote.util;

import java.util.Date;

/**
 * 处理时间的工具类
 */
public class TimeUtil {

    private static final long day = 24 * 60 * 60 * 1000;
    private static final long hour = 60 * 60 * 1000;
    private static final long minute = 60 * 1000;
    private static final long month = 31 * day;
    private static final long year = 12 * month;

    public static String getTimeFormatText(Date date) {
        if (date == null) {
            return null;
        }
        // A future date gives a negative diff, which falls through to "刚刚".
        long diff = new Date().getTime() - date.getTime();

        long r;
        if (diff > 7 * day) {
            // Compares calendar years, so a date from a previous year also shows the year.
            if (new Date().getYear() != date.getYear()) {
                return AppUtil.parseDateStr(date, "yyyy-MM-dd");
            } else {
                return AppUtil.parseDateStr(date, "MM-dd");
            }
        }

        // Comparisons are strict and division floors, so exactly 24 hours gives "24个小时前", 50 hours
        // gives "2天前" and exactly 7 days gives "7天前".
        if (diff > day) {
            r = (diff / day);
            return r + "天前";
        }

        if (diff > hour) {
            r = (diff / hour);
            return r + "个小时前";
        }

        if (diff > minute) {
            r = (diff / minute);
            return r + "分钟前";
        }

        return "刚刚";
    }
}
