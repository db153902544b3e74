/*
 * Handles a year-picker change: it stores the year, clamps month and day to the min or max date
 * when that year is reached, then pushes the year and leap flag into lunarHelper and rebuilds the
 * month and day pickers before notifying and redrawing.
 */
package com.brinotro.xdd.yuan.views;

final class DatePickerYearListener implements NumberPicker.OnValueChangeListener {
        final DatePicker picker;
        DatePickerYearListener(final DatePicker picker) {
            this.picker = picker;
        }
        @Override
		public final void onValueChange(final int oldVal, final int newVal) {
            int newYear = newVal;
            this.picker.year = newYear;
            // Without a max date, a month past minMonth, or minMonth with a day past minDay, in
            // minYear resets to the min date.
            if (!this.picker.useMaxDate
                && this.picker.year == this.picker.minYear
                    && (this.picker.month > this.picker.minMonth
                        || (this.picker.month == this.picker.minMonth && this.picker.day > this.picker.minDay))) {
                this.picker.year = this.picker.minYear;
                newYear = this.picker.year;
                this.picker.month = this.picker.minMonth;
                this.picker.day = this.picker.minDay;
            }
            else if (this.picker.useMaxDate
                     && this.picker.year == this.picker.maxDate.year
                         && (this.picker.month > this.picker.maxDate.month
                             || (this.picker.month == this.picker.maxDate.month
                                 && this.picker.leapMonth
                                 && !this.picker.maxDate.leapMonth)
                             || (this.picker.month == this.picker.maxDate.month && this.picker.leapMonth == this.picker.maxDate.leapMonth && this.picker.day > this.picker.maxDate.day))) {
                // Clamping copies every part of the max date, including its leap flag.
                this.picker.year = this.picker.maxDate.year;
                newYear = this.picker.year;
                this.picker.month = this.picker.maxDate.month;
                this.picker.day = (int)this.picker.maxDate.day;
                this.picker.leapMonth = this.picker.maxDate.leapMonth;
            }
            // newYear carries any clamped year, and setLeap runs after clamping so it sees the max
            // date's leap flag when that was applied.
            this.picker.lunarHelper.setYear(newYear);
            this.picker.updateMonthPicker();
            this.picker.updateDayPicker();
            this.picker.lunarHelper.setLeap(this.picker.leapMonth);
            this.picker.notifyListener();
            this.picker.updateDisplay();
        }
    }
