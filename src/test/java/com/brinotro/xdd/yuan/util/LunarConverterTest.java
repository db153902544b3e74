package com.brinotro.xdd.yuan.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

/** Solar and lunar dates, as the birthday and date pickers convert them. */
public class LunarConverterTest {

    private static LunarConverter.LunarDate lunarOf(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return LunarConverter.fromCalendar(calendar);
    }

    private static LunarConverter.LunarDate lunar(int year, int month, int day, boolean leap) {
        LunarConverter.LunarDate date = new LunarConverter.LunarDate();
        date.year = year;
        date.month = month;
        date.day = day;
        date.leap = leap;
        return date;
    }

    private static void assertDate(int year, int month, int day, boolean leap,
            LunarConverter.LunarDate date) {
        assertEquals(year + "-" + month + "-" + day + (leap ? " leap" : ""),
                date.year + "-" + date.month + "-" + date.day + (date.leap ? " leap" : ""));
    }

    @Test
    public void newYearOfJiaChen() {
        assertDate(2024, 1, 1, false, lunarOf(2024, Calendar.FEBRUARY, 10));
        assertDate(2024, Calendar.FEBRUARY, 10, false, LunarConverter.toSolar(lunar(2024, 1, 1, false)));

        // The date picker dialog hands over its fields in GMT: the fields count, not the zone.
        Calendar gmt = Calendar.getInstance();
        gmt.set(2024, Calendar.FEBRUARY, 10);
        gmt.setTimeZone(TimeZone.getTimeZone("GMT-12:00"));
        assertDate(2024, 1, 1, false, LunarConverter.fromCalendar(gmt));
    }

    @Test
    public void leapSecondMonthOf2023() {
        assertEquals(2, LunarConverter.getLeapMonth(2023));
        assertEquals(0, LunarConverter.getLeapMonth(2024));
        assertDate(2023, 2, 30, false, lunarOf(2023, Calendar.MARCH, 21));
        assertDate(2023, 2, 1, true, lunarOf(2023, Calendar.MARCH, 22));
        assertDate(2023, 3, 1, false, lunarOf(2023, Calendar.APRIL, 20));

        assertDate(2023, Calendar.MARCH, 22, false, LunarConverter.toSolar(lunar(2023, 2, 1, true)));
        // A leap flag on a month that has no leap copy that year is the plain month.
        assertDate(2023, Calendar.APRIL, 20, false, LunarConverter.toSolar(lunar(2023, 3, 1, true)));
    }

    @Test
    public void yearBoundary() {
        assertDate(2023, 12, 30, false, lunarOf(2024, Calendar.FEBRUARY, 9));
        assertDate(2024, Calendar.FEBRUARY, 9, false, LunarConverter.toSolar(lunar(2023, 12, 30, false)));
        // The last month of 2025 has 29 days: its day 30 runs on into the new year, which is how
        // the date picker tells a month's length.
        LunarConverter.LunarDate solar = LunarConverter.toSolar(lunar(2025, 12, 30, false));
        assertDate(2026, Calendar.FEBRUARY, 17, false, solar);
        assertDate(2026, 1, 1, false, lunarOf(solar.year, solar.month, solar.day));
    }
}
