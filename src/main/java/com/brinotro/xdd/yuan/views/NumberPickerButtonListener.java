package com.brinotro.xdd.yuan.views;

import android.view.View;

import com.brinotro.xdd.yuan.R;

final class NumberPickerButtonListener implements View.OnClickListener {
        final NumberPicker picker;
        NumberPickerButtonListener(final NumberPicker picker) {
            this.picker = picker;
        }
        @Override
		public final void onClick(final View v) {
            // When input is not locked, the edit field goes through handleFocus and gets focus
            // before the step.
            if (! picker.inputLocked) {
                picker.handleFocus(picker.editText);
                if (! picker.editText.hasFocus()) {
                    picker.editText.requestFocus();
                }
            }
            // The step happens even when input is locked. Views with any other id change nothing.
            if (R.id.increment == v.getId()) {
                picker.setValue(picker.value + 1);
            } else if (R.id.decrement == v.getId()) {
                picker.setValue(picker.value - 1);
            }
        }
    }
