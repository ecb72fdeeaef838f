package com.evnenia.superbean.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formatting of millisecond timestamps in the device's time zone.
 */
public class TimeUtil {

    /**
     * Whether both times fall on the same calendar day; false when either is 0 (never set).
     */
    public static boolean isSameDayOfMillis(long millis1, long millis2) {
        // Zero or negative times never count as the same day.
        if (millis1 <= 0 || millis2 <= 0) {
            return false;
        }
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(millis1);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(millis2);
        // Both the year and the day of the year must match: the same day of the year in different
        // years is a different day.
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
                && calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss"
     */
    public static String getDateTimeFromMillisecond(long millisecond) {
        return format("yyyy-MM-dd HH:mm:ss", millisecond);
    }

    /**
     * "yyyy-MM-dd"
     */
    public static String getDateTimeThreeFromMillisecond(long millisecond) {
        return format("yyyy-MM-dd", millisecond);
    }

    /**
     * "MM-dd HH:mm"
     */
    public static String getDateTimeFourFromMillisecond(long millisecond) {
        return format("MM-dd HH:mm", millisecond);
    }

    private static String format(String pattern, long millisecond) {
        // A new formatter on every call, because SimpleDateFormat is not thread-safe. The device's
        // default time zone applies.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millisecond));
    }
}
