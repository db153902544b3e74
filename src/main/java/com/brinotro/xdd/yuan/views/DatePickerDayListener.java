/*
 * Stores the day picker's new value in the DatePicker's day field, then notifies the picker's
 * listener; no range check or display refresh happens here.
 */
package com.brinotro.xdd.yuan.views;

final class DatePickerDayListener implements NumberPicker.OnValueChangeListener {
        final DatePicker picker;
        DatePickerDayListener(final DatePicker picker) {
            this.picker = picker;
        }
        @Override
		public final void onValueChange(final int oldVal, final int newVal) {
            this.picker.day = newVal;
            this.picker.notifyListener();
        }
    }
