/*
 * Click handler that empties an EditText and then asks the input method service to show the soft
 * keyboard for that same field.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

final class ClearTextClickListener implements View.OnClickListener {
    final AddClassActivity activity;
    final EditText text;

    ClearTextClickListener(AddClassActivity owner, EditText text) {
        this.activity = owner;
        this.text = text;
    }

    @Override
    public final void onClick(View v) {
        // An already empty field is left alone, and the keyboard is not requested either.
        if (this.text.getText() != null && this.text.getText().length() != 0) {
            this.text.setText("");
            ((InputMethodManager) this.activity.getSystemService("input_method")).showSoftInput(this.text, 0);
        }
    }
}
