/*
 * Starts repeated stepping on a long press: it clears the field's focus, sets the direction for
 * the increment or decrement button, then posts the picker's repeat runnable to its handler.
 */
package com.brinotro.xdd.yuan.views;

import android.view.View;

import com.brinotro.xdd.yuan.R;

final class NumberPickerLongClickListener implements View.OnLongClickListener {
        final NumberPicker picker;
        NumberPickerLongClickListener(final NumberPicker picker) {
            this.picker = picker;
        }
        @Override
		public final boolean onLongClick(final View v) {
            picker.inputText.clearFocus();
            if (R.id.increment == v.getId()) {
                NumberPicker.startIncrement(picker);
                picker.handler.post(picker.repeatRunnable);
            } else if (R.id.decrement == v.getId()) {
                NumberPicker.startDecrement(picker);
                picker.handler.post(picker.repeatRunnable);
            }
            // Returning true for any view consumes the long press.
            return true;
        }
    }
