/*
 * Formats dates for display through fixed-pattern formatters, a relative label chosen from how far
 * a Calendar lies from now, and Chinese lunar date text. The labels and lunar text come from
 * string resources read through the application context. The lunar helpers index resource arrays
 * by position, so the order of entries in those arrays is part of the contract.
 * getChineseCalendarTitle joins the month and day helpers into one title.
 */
package com.brinotro.xdd.yuan.util;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class DateUtil {
    /**
     * Each call returns a new formatter, so callers never share a SimpleDateFormat, which is not
     * thread-safe.
     */
    public static DateFormat getDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd");
    }

    public static DateFormat getDateTimeFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    public static DateFormat getDateTimeMinuteFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }

    /**
     * Picks the label from the gap to now in milliseconds. More than five minutes in the future
     * shows a full year-date, and anything under one minute, including up to five minutes ahead,
     * shows the now string. Up to an hour shows whole minutes, and older times compare calendar
     * fields. Example: a gap of 150000 ms gives 150000/60000 = 2 minutes with the plural suffix,
     * and 60000 ms gives 1 with the singular one.
     */
    public static String formatRelativeTime(Calendar c) {
        Calendar now = Calendar.getInstance();
        long n = now.getTime().getTime();
        long a = c.getTime().getTime();
        long delta = n - a;
        String result = "";
        String format = "";
        if (delta <= -5 * 60 * 1000) {
            format = XddApp.appContext.getString(R.string.datetime_format_year_date);
            SimpleDateFormat dateFormat = new SimpleDateFormat(format);
            result = dateFormat.format(c.getTime());
        } else if (delta < 1 * 60 * 1000) {
            // less than 1 min
            result = XddApp.appContext.getString(R.string.datetime_now);
        } else if (delta <= 60 * 60 * 1000) {
            // less than 1 hour
            long len = delta / (60 * 1000);
            StringBuilder sb = new StringBuilder();
            sb.append(len).append(" ").append(XddApp.appContext.getText(len == 1 ? R.string.datetime_less_than_one_hour_min : R.string.datetime_less_than_one_hour_mins));
            result = sb.toString();
        } else {
            int nowd = now.get(Calendar.DAY_OF_MONTH);
            int ad = c.get(Calendar.DAY_OF_MONTH);
            Date date = c.getTime();
            if (now.get(Calendar.YEAR) == c.get(Calendar.YEAR)) {                
                // Yesterday is recognised only within the same month and year, so a time on the
                // last day of the previous month falls through to the plain date format.
                if (now.get(Calendar.MONTH) == c.get(Calendar.MONTH)
                        && ad >= nowd - 1) {
                    if (ad == nowd - 1) {
                        // yesterday
                        String result_format = XddApp.appContext.getString(R.string.datetime_format_time);
                        SimpleDateFormat df = new SimpleDateFormat(result_format);
                        result = XddApp.appContext.getString(R.string.yesterday) + " " + df.format(date);
                    } else if (ad == nowd) {
                        // today
                        String resultFormat = XddApp.appContext.getString(R.string.datetime_format_time);
                        SimpleDateFormat df = new SimpleDateFormat(resultFormat);
                        result = df.format(date);
                    } else {
                        String resultFormat1 = XddApp.appContext.getString(R.string.datetime_format_date);
                        SimpleDateFormat sdf1 = new SimpleDateFormat(resultFormat1);
                        result = sdf1.format(date);
                    }
                } else {
                    String resultFormat = XddApp.appContext.getString(R.string.datetime_format_date);
                    SimpleDateFormat sdf = new SimpleDateFormat(resultFormat);
                    result = sdf.format(date);
                }
            } else {
                String resultFormat3 = XddApp.appContext.getString(R.string.datetime_format_year_date);
                SimpleDateFormat df3 = new SimpleDateFormat(resultFormat3);
                result = df3.format(date);
            }
        }
        return result;
    }

    /**
     * Expects a day of 1 or more, since day 0 would index -1. Days up to 10 are the fixed prefix
     * at index 11 plus the entry at day-1. Larger days take a tens entry (index 9 for tens 1, 10
     * for tens 2, 2 for tens 3) followed by the units entry, or entry 9 when the units digit is 0.
     * Example: day 25 gives entries 10 then 4, and day 20 gives 10 then 9.
     */
    public static String toChineseDay(int day) {
        String pureChars[] = XddApp.appContext.getResources().getStringArray(R.array.chinese_days_num);
        StringBuilder sb = new StringBuilder();
        if (day <= 10) {
            sb.append(pureChars[11]).append(pureChars[day - 1]);
        } else {
            String daychar;
            if (day % 10 == 0) {
                daychar = pureChars[9];
            } else {
                int part = day % 10;
                daychar = pureChars[part - 1];
            }
            int part2 = day / 10;
            String part2char = "";
            switch (part2) {
            case 1: // day > 10 && < 20
                part2char = pureChars[9];
                break;
            case 2: // day >= 20 && < 30
                part2char = pureChars[10];
                break;
            case 3: // day >= 30
                part2char = pureChars[2];
            default:
                break;
            }
            sb.append(part2char).append(daychar);
        }
        return sb.toString();
    }

    /**
     * Month runs from 1 to 12 and indexes the array at month-1. A leap month is prefixed with
     * entry 12, so the array needs at least 13 entries.
     */
    public static String toChineseMonth(int month, boolean isLeap) {
        String pureChars[] = XddApp.appContext.getResources().getStringArray(R.array.chinese_months);
        String monthStr = pureChars[month - 1];
        if (isLeap) {
            monthStr = pureChars[12] + monthStr;
        }
        return monthStr;
    }

    /**
     * The template takes the lunar year as its first argument and the joined month and day text as
     * its second.
     */
    public static String getChineseCalendarTitle(LunarConverter.LunarDate ld) {
        String template = XddApp.appContext.getResources().getString(R.string.chinese_cal_control_title);
        String m = toChineseMonth(ld.month, ld.leap);
        String d = toChineseDay((int) ld.day);
        return String.format(template, String.valueOf(ld.year), m + d);
    }
}
