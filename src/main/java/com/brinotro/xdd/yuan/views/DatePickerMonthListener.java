/*
 * Handles a month-picker change: it may flip the leap-month flag, clamps the selection to the min
 * or max date, stores the month, then refreshes the day picker, notifies the listener and redraws.
 * The min rule applies when useMaxDate is off and the max rule when it is on.
 */
package com.brinotro.xdd.yuan.views;

final class DatePickerMonthListener implements NumberPicker.OnValueChangeListener {
        final DatePicker picker;
        DatePickerMonthListener(final DatePicker picker) {
            this.picker = picker;
        }
        @Override
		public final void onValueChange(final int oldVal, int newVal) {
            int newIndex = newVal - 1;
            // In max-date mode, the same value reported again with leapMonth off turns leapMonth
            // on; any other change turns it off.
            if (this.picker.useMaxDate) {
                if (oldVal == newVal && this.picker.leapMonth == false) {
                    this.picker.leapMonth = true;
                }
                else {
                    this.picker.leapMonth = false;
                }
            }
            // Example: minMonth 4, year equal to minYear, newVal 7 gives newIndex 6 > 4, so month,
            // day and newVal reset to 4, minDay and 5.
            if (!this.picker.useMaxDate
                && this.picker.year == this.picker.minYear
                    && (newIndex > this.picker.minMonth
                        || (newIndex == this.picker.minMonth && this.picker.day > this.picker.minDay))) {
                this.picker.year = this.picker.minYear;
                this.picker.month = this.picker.minMonth;
                newVal = this.picker.month + 1;
                this.picker.day = this.picker.minDay;
            }
            else if (this.picker.useMaxDate
                     && this.picker.year == this.picker.maxDate.year
                         && (newVal > this.picker.maxDate.month
                             || (newVal == this.picker.maxDate.month
                                 && this.picker.leapMonth == true
                                 && this.picker.maxDate.leapMonth == false)
                             || (newVal == this.picker.maxDate.month
                                 && this.picker.leapMonth == this.picker.maxDate.leapMonth && this.picker.day > this.picker.maxDate.day))) {
                this.picker.year = this.picker.maxDate.year;
                this.picker.month = this.picker.maxDate.month;
                newVal = this.picker.month;
                this.picker.day = (int)this.picker.maxDate.day;
                this.picker.leapMonth = this.picker.maxDate.leapMonth;
            }
            // Without a max date, month is kept zero-based; with one, the picker value is stored
            // as is.
            if (!this.picker.useMaxDate) {
                this.picker.month = newVal - 1;
            } else {
                this.picker.month = newVal;
            }
            this.picker.updateDayPicker();
            this.picker.notifyListener();
            this.picker.updateDisplay();
        }
    }
