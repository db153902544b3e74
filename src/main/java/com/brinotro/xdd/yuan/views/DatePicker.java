package com.brinotro.xdd.yuan.views;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.LinearLayout;

import com.brinotro.xdd.yuan.util.LunarConverter;

import java.util.Calendar;

/**
 * Year, month and day pickers in a row, for a solar or a lunar date, no later than today.
 * Solar months count from 0 and the month picker shows them from 1; lunar months count from 1,
 * and a leap month is the same number with leapMonth set. Lunar pickers are read-only and show
 * Chinese month and day names; the month picker steps through the year's leap month.
 */
public class DatePicker extends LinearLayout {

    public interface DatePickerChangeListener {
        void onDateChanged(int year, int monthOfYear, int dayOfMonth, boolean isLeapMonth);
    }

    /** The earliest year offered. */
    private static final int FIRST_YEAR = 1901;

    /** The latest lunar date allowed: today. */
    static final class MaxDate {
        int year;
        int month;
        long day;
        boolean leapMonth;
    }

    /** Tells the month picker the lunar year (for its leap month) and whether a leap month shows. */
    final class LunarHelper {
        void setYear(int lunarYear) {
            monthPicker.setColumnIndex(lunarYear);
        }

        void setLeap(boolean leap) {
            monthPicker.setLeapMonth(leap);
        }
    }

    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;

    int year;
    int month;
    int day;
    boolean leapMonth;
    /** True for a lunar date, which is limited by maxDate; a solar one is limited by min*. */
    boolean useMaxDate;
    /** The latest solar date allowed: today, month from 0. */
    int minYear;
    int minMonth;
    int minDay;
    final MaxDate maxDate = new MaxDate();
    final LunarHelper lunarHelper = new LunarHelper();
    private DatePickerChangeListener listener;

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
        yearPicker = new NumberPicker(context);
        monthPicker = new NumberPicker(context);
        dayPicker = new NumberPicker(context);
        // The modes pick how read-only pickers show their value, and stop the year after today.
        yearPicker.setMode(2);
        monthPicker.setMode(1);
        dayPicker.setMode(0);
        // Wide enough for the longest lunar month name, e.g. a leap twelfth month.
        int pickerWidth = (int) (88 * getResources().getDisplayMetrics().density);
        addView(yearPicker, new LinearLayout.LayoutParams(pickerWidth, LayoutParams.WRAP_CONTENT));
        addView(monthPicker, new LinearLayout.LayoutParams(pickerWidth, LayoutParams.WRAP_CONTENT));
        addView(dayPicker, new LinearLayout.LayoutParams(pickerWidth, LayoutParams.WRAP_CONTENT));
        yearPicker.setOnValueChangeListener(new DatePickerYearListener(this));
        monthPicker.setOnValueChangeListener(new DatePickerMonthListener(this));
        dayPicker.setOnValueChangeListener(new DatePickerDayListener(this));

        Calendar today = Calendar.getInstance();
        minYear = today.get(Calendar.YEAR);
        minMonth = today.get(Calendar.MONTH);
        minDay = today.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Shows the given date, in the lunar calendar when lunar is set (month from 1, leap flag from
     * lunarDate). A date after today shows as today.
     */
    public final void init(int year, int month, int day, DatePickerChangeListener listener,
            boolean lunar, LunarConverter.LunarDate lunarDate) {
        this.listener = listener;
        useMaxDate = lunar;
        if (lunar) {
            LunarConverter.LunarDate today = LunarConverter.fromCalendar(Calendar.getInstance());
            maxDate.year = today.year;
            maxDate.month = today.month;
            maxDate.day = today.day;
            maxDate.leapMonth = today.leap;
            yearPicker.setReadOnly();
            monthPicker.setReadOnly();
            dayPicker.setReadOnly();
            yearPicker.setRange(FIRST_YEAR, maxDate.year);
            leapMonth = lunarDate != null && lunarDate.leap;
        } else {
            yearPicker.setRange(FIRST_YEAR, minYear);
            leapMonth = false;
        }
        monthPicker.setRange(1, 12);
        this.year = year;
        this.month = month;
        this.day = day;
        clampDate();
        lunarHelper.setYear(this.year);
        updateMonthPicker();
        updateDayPicker();
        updateDisplay();
    }

    private void clampDate() {
        if (year < FIRST_YEAR) {
            year = FIRST_YEAR;
        }
        if (useMaxDate) {
            if (year > maxDate.year || (year == maxDate.year && (month > maxDate.month
                    || (month == maxDate.month && ((leapMonth && !maxDate.leapMonth)
                            || (leapMonth == maxDate.leapMonth && day > maxDate.day)))))) {
                year = maxDate.year;
                month = maxDate.month;
                day = (int) maxDate.day;
                leapMonth = maxDate.leapMonth;
            }
        } else if (year > minYear || (year == minYear
                && (month > minMonth || (month == minMonth && day > minDay)))) {
            year = minYear;
            month = minMonth;
            day = minDay;
        }
    }

    /** A lunar leap month holds only in a year whose leap month it is. */
    final void updateMonthPicker() {
        if (useMaxDate && leapMonth && (int) LunarConverter.getLeapMonth(year) != month) {
            leapMonth = false;
        }
    }

    /** Gives the day picker the days of the current month, moving the day into them. */
    final void updateDayPicker() {
        int days = useMaxDate ? lunarMonthDays(year, month, leapMonth) : solarMonthDays(year, month);
        if (day > days) {
            day = days;
        } else if (day < 1) {
            day = 1;
        }
        dayPicker.setRange(1, days);
        dayPicker.setCurrent(day);
    }

    final void updateDisplay() {
        yearPicker.setCurrent(year);
        lunarHelper.setLeap(leapMonth);
        monthPicker.setCurrent(useMaxDate ? month : month + 1);
        dayPicker.setCurrent(day);
    }

    final void notifyListener() {
        if (listener != null) {
            listener.onDateChanged(year, month, day, leapMonth);
        }
    }

    private static int solarMonthDays(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 29 or 30. Day 30 of a 29-day month converts to the first day of the next month, so the
     * round trip through the solar calendar tells the two apart.
     */
    private static int lunarMonthDays(int year, int month, boolean leap) {
        LunarConverter.LunarDate last = new LunarConverter.LunarDate();
        last.year = year;
        last.month = month;
        last.day = 30;
        last.leap = leap;
        LunarConverter.LunarDate solar = LunarConverter.toSolar(last);
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(solar.year, solar.month, (int) solar.day);
        return (int) LunarConverter.fromCalendar(calendar).day == 30 ? 30 : 29;
    }

    public final int getYear() {
        return year;
    }

    public final int getMonth() {
        return month;
    }

    public final int getDay() {
        return day;
    }

    /**
     * Whether the picked lunar month is a leap month; always false for a solar date. The dialog
     * hands it on as the picked date's leap flag.
     */
    public final boolean isLunar() {
        return leapMonth;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        yearPicker.setEnabled(enabled);
        monthPicker.setEnabled(enabled);
        dayPicker.setEnabled(enabled);
    }

    public final void setPickerEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    /**
     * The three pickers hold fields with the same ids, so only this view's own state is saved and
     * the pickers are redrawn from it.
     */
    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return new SavedState(super.onSaveInstanceState(), year, month, day, leapMonth);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState saved = (SavedState) state;
        super.onRestoreInstanceState(saved.getSuperState());
        year = saved.year;
        month = saved.month;
        day = saved.day;
        leapMonth = saved.leapMonth;
        lunarHelper.setYear(year);
        updateDayPicker();
        updateDisplay();
    }

    public static class SavedState extends BaseSavedState {
        final int year;
        final int month;
        final int day;
        final boolean leapMonth;

        public static final Parcelable.Creator CREATOR = new DatePickerSavedStateCreator();

        SavedState(Parcelable superState, int year, int month, int day, boolean leapMonth) {
            super(superState);
            this.year = year;
            this.month = month;
            this.day = day;
            this.leapMonth = leapMonth;
        }

        SavedState(Parcel in) {
            super(in);
            year = in.readInt();
            month = in.readInt();
            day = in.readInt();
            leapMonth = in.readInt() != 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(year);
            out.writeInt(month);
            out.writeInt(day);
            out.writeInt(leapMonth ? 1 : 0);
        }
    }
}
