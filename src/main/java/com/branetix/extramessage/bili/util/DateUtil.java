/*
 * Formats and parses times in the device's default time zone and locale. The other formatters
 * funnel into timestampToStr. getDescriptionTimeFromTimestamp compares calendar days to choose
 * between a bare time, "昨天" plus a time, a month-day date or a full date.
 */
package com.branetix.extramessage.bili.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time formatting and parsing.
 */
public class DateUtil {

    public static String timestampToStr(long millis, String pattern) {
        // A new SimpleDateFormat is made on each call because that class keeps state and cannot be
        // shared between threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static String transferLongToDate(long millis, String pattern) {
        return timestampToStr(millis, pattern);
    }

    public static String formatLongToTimeStr(long millis) {
        return timestampToStr(millis, "yyyy-MM-dd HH:mm:ss");
    }

    /** Parses "yyyy-MM-dd HH:mm:ss"; 0 when the text does not parse. */
    public static long strToTimestamp(String text) {
        try {
            // A null text throws NullPointerException here, and that is caught below just like bad
            // text.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(text).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /** The chat's time line: the time today, with "昨天" yesterday, with the date before. */
    public static String getDescriptionTimeFromTimestamp(long millis) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        Calendar now = Calendar.getInstance();
        // "Yesterday" is worked out by stepping the calendar back, so it also crosses a year
        // boundary.
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        // This is checked before the year test so that, on 1 January, a time from 31 December
        // still reads "昨天 HH:mm" rather than as a full date.
        if (then.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
            return "昨天 " + timestampToStr(millis, "HH:mm");
        }
        if (then.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            return timestampToStr(millis, "yyyy年M月d日 HH:mm");
        }
        // Here both times fall in the same year, so the difference of day-of-year gives the day
        // gap. A future time gives a negative gap and falls through to the month-day form.
        int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
        if (days == 0) {
            return timestampToStr(millis, "HH:mm");
        }
        // For example, 3 March 14:05 seen on 10 March gives "3月3日 14:05".
        return days == 1 ? "昨天 " + timestampToStr(millis, "HH:mm") : timestampToStr(millis, "M月d日 HH:mm");
    }
}
