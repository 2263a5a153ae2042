package com.elranex.library.util;

import java.util.Calendar;

public class TimeUtil {

    /**
     * {year, month (0-11), day of month} of the given time in the default zone.
     */
    public static int[] getDateDetail(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)};
    }
}
