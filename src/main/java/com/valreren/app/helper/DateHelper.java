package com.valreren.app.helper;

import android.content.Context;
import android.text.format.DateUtils;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.App;
import com.valreren.app.model.AppEvent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date formatting in the event's time zone. The event zone is the current event's "timezone",
 * else the App's "timezone", else the device's own zone (the same order NotificationManager uses).
 */
public class DateHelper {

    private static final String STORE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    /**
     * Formats with a SimpleDateFormat pattern, in the event zone when inEventTimezone is true and
     * in the device zone otherwise. A null date gives "".
     */
    public static String formatDate(Context context, Date date, String pattern, boolean inEventTimezone) {
        return formatDate2(date, pattern, inEventTimezone);
    }

    public static String formatDate2(Date date, String pattern, boolean inEventTimezone) {
        if (date == null) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(getTimeZone(inEventTimezone));
        return format.format(date);
    }

    /**
     * Formats with android.text.format.DateUtils flags (e.g. FORMAT_SHOW_DATE).
     */
    public static String formatDate2(Context context, Date date, int flags, boolean inEventTimezone) {
        if (date == null) {
            return "";
        }
        long time = date.getTime();
        return DateUtils.formatDateRange(context, new Formatter(new StringBuilder(), Locale.getDefault()),
                time, time, flags, getTimeZone(inEventTimezone).getID()).toString();
    }

    /**
     * Milliseconds to add to an instant so that, shown in the device zone, it reads the wall-clock
     * time of the event zone at that instant.
     */
    public static long getOffsetBetweenAppAndMobile(Date date) {
        long time = date.getTime();
        return getTimeZone(true).getOffset(time) - TimeZone.getDefault().getOffset(time);
    }

    /**
     * A new date the given number of calendar days later (device zone); the argument is unchanged.
     */
    public static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /**
     * Text form for saved state; stringToDate reads it back exactly.
     */
    public static String dateToString(Date date) {
        return new SimpleDateFormat(STORE_PATTERN, Locale.US).format(date);
    }

    /**
     * Null for null or unreadable text.
     */
    public static Date stringToDate(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(STORE_PATTERN, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    private static TimeZone getTimeZone(boolean inEventTimezone) {
        String id = null;
        ValrerenContext valrerenContext = ValrerenContext.getInstance();
        if (inEventTimezone && valrerenContext != null) {
            App app = valrerenContext.getApp();
            if (app != null) {
                AppEvent appEvent = valrerenContext.getCurrentAppEvent();
                id = appEvent != null && appEvent.timezone != null ? appEvent.timezone : app.timezone;
            }
        }
        return id != null ? TimeZone.getTimeZone(id) : TimeZone.getDefault();
    }
}
