/*
 * Steps the number picker by one when its increment or decrement button is clicked, after
 * validating and focusing the text field if the picker is editable.
 */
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
            // When input is not locked, the edit field goes through validateInput and gets focus
            // before the step.
            if (! picker.readOnly) {
                NumberPicker.validateInput(picker, picker.inputText);
                if (! picker.inputText.hasFocus()) {
                    picker.inputText.requestFocus();
                }
            }
            // The button is told apart by view id; other ids get only the validation. Stepping
            // goes through changeValue from currentValue, leaving range handling to it.
            if (R.id.increment == v.getId()) {
                picker.changeValue(picker.currentValue + 1);
            } else if (R.id.decrement == v.getId()) {
                picker.changeValue(picker.currentValue - 1);
            }
        }
    }
