package com.brinotro.xdd.yuan.util;

import java.util.Calendar;

/**
 * Converts dates between the Gregorian (solar) calendar and the Chinese lunar calendar, for the
 * lunar years 1900 to 2100 (solar 1900-01-31 to 2101-01-28). Lunar months count from 1; a leap
 * month has the number of the month it follows and the leap flag set. Solar months count from 0,
 * as in Calendar.
 */
public final class LunarConverter {

    /**
     * A date in either calendar, as the conversion gives it: lunar from fromCalendar and
     * solarToLunar, solar (month from 0) from toSolar.
     */
    public static final class LunarDate {
        public int year;
        public int month;
        public int day;
        public boolean leap;
    }

    /**
     * One entry a lunar year from 1900. Bits 15 to 4 tell months 1 to 12 long (30 days) or short
     * (29); bits 3 to 0 give the leap month, 0 for none; bit 16 tells the leap month long.
     */
    private static final int[] LUNAR_INFO = {
            0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2, // 1900
            0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977, // 1910
            0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970, // 1920
            0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950, // 1930
            0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557, // 1940
            0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0, // 1950
            0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0, // 1960
            0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6, // 1970
            0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570, // 1980
            0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0, // 1990
            0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5, // 2000
            0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930, // 2010
            0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530, // 2020
            0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45, // 2030
            0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0, // 2040
            0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0, // 2050
            0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4, // 2060
            0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0, // 2070
            0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160, // 2080
            0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252, // 2090
            0x0d520 }; // 2100

    private static final int FIRST_YEAR = 1900;

    /** The Julian day number of solar 1900-01-31, lunar 1900-01-01. */
    private static final long FIRST_DAY = 2415051L;

    private LunarConverter() {
    }

    /**
     * The leap month of a lunar year, 0 when it has none: 2023 gives 2.
     */
    public static int getLeapMonth(int year) {
        return info(year) & 0xf;
    }

    private static int info(int year) {
        if (year < FIRST_YEAR || year >= FIRST_YEAR + LUNAR_INFO.length) {
            throw new IllegalArgumentException("Lunar year out of range: " + year);
        }
        return LUNAR_INFO[year - FIRST_YEAR];
    }

    private static int leapDays(int year) {
        if (getLeapMonth(year) == 0) {
            return 0;
        }
        return (info(year) & 0x10000) != 0 ? 30 : 29;
    }

    private static int monthDays(int year, int month) {
        return (info(year) & (0x10000 >> month)) != 0 ? 30 : 29;
    }

    private static int yearDays(int year) {
        int days = 0;
        for (int month = 1; month <= 12; month++) {
            days += monthDays(year, month);
        }
        return days + leapDays(year);
    }

    /**
     * The Julian day number of the calendar's year, month and day fields, whatever its time zone
     * and time of day: 2000-01-01 gives 2451545.
     */
    public static long toJulianDay(Calendar calendar) {
        return julianDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    /** month from 1. */
    private static long julianDay(int year, int month, int day) {
        int a = (14 - month) / 12;
        long y = year + 4800 - a;
        int m = month + 12 * a - 3;
        return day + (153 * m + 2) / 5 + 365 * y + y / 4 - y / 100 + y / 400 - 32045;
    }

    /**
     * The lunar date of a Julian day number.
     */
    public static LunarDate solarToLunar(long julianDay) {
        long offset = julianDay - FIRST_DAY;
        if (offset < 0) {
            throw new IllegalArgumentException("Date before 1900-01-31");
        }
        int year = FIRST_YEAR;
        for (int days = yearDays(year); offset >= days; days = yearDays(year)) {
            offset -= days;
            year++;
        }
        int leapMonth = getLeapMonth(year);
        LunarDate date = new LunarDate();
        date.year = year;
        for (int month = 1; month <= 12; month++) {
            int days = monthDays(year, month);
            if (offset < days) {
                date.month = month;
                break;
            }
            offset -= days;
            // The leap month comes right after the month whose number it shares.
            if (month == leapMonth) {
                days = leapDays(year);
                if (offset < days) {
                    date.month = month;
                    date.leap = true;
                    break;
                }
                offset -= days;
            }
        }
        date.day = (int) offset + 1;
        return date;
    }

    /**
     * The lunar date of the calendar's day: solar 2024-02-10 gives lunar 2024-01-01.
     */
    public static LunarDate fromCalendar(Calendar calendar) {
        return solarToLunar(toJulianDay(calendar));
    }

    /**
     * The solar date (month from 0) of a lunar date. A leap flag in a year whose leap month is
     * another is ignored; a day past the end of its month runs on into the next, so day 30 of a
     * 29-day month gives the first day of the following month.
     */
    public static LunarDate toSolar(LunarDate lunar) {
        long offset = 0;
        for (int year = FIRST_YEAR; year < lunar.year; year++) {
            offset += yearDays(year);
        }
        int leapMonth = getLeapMonth(lunar.year);
        for (int month = 1; month < lunar.month; month++) {
            offset += monthDays(lunar.year, month);
            if (month == leapMonth) {
                offset += leapDays(lunar.year);
            }
        }
        if (lunar.leap && lunar.month == leapMonth) {
            offset += monthDays(lunar.year, lunar.month);
        }
        offset += lunar.day - 1;

        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(1900, Calendar.JANUARY, 31);
        calendar.add(Calendar.DAY_OF_MONTH, (int) offset);
        LunarDate solar = new LunarDate();
        solar.year = calendar.get(Calendar.YEAR);
        solar.month = calendar.get(Calendar.MONTH);
        solar.day = calendar.get(Calendar.DAY_OF_MONTH);
        return solar;
    }
}
