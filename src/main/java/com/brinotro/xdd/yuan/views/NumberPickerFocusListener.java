/*
 * Validates the picker's typed value when the field loses focus, unless the picker is read-only;
 * gaining focus does nothing.
 */
package com.brinotro.xdd.yuan.views;

import android.view.View;

final class NumberPickerFocusListener implements View.OnFocusChangeListener {
        final NumberPicker picker;
        NumberPickerFocusListener(final NumberPicker picker) {
            this.picker = picker;
        }
        @Override
		public final void onFocusChange(final View v, final boolean hasFocus) {
            if (! picker.readOnly && ! hasFocus) {
                // v is the view losing focus.
                NumberPicker.validateInput(picker, v);
            }
        }
    }
