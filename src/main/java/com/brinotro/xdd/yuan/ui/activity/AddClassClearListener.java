/*
 * Clears one text field of the add-class screen, re-enables the title bar's right button if a
 * second field still has text, and shows the soft keyboard on the cleared field again.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

final class AddClassClearListener implements View.OnClickListener {

    final AddClassActivity activity;

    final EditText clearInput;

    final EditText checkInput;

    AddClassClearListener(AddClassActivity activity, EditText clearInput, EditText checkInput) {
        this.activity = activity;
        this.clearInput = clearInput;
        this.checkInput = checkInput;
    }

    @Override
    public final void onClick(View view) {
        // If the field is null or already empty, the method returns early and the title bar and
        // keyboard stay as they are.
        if (null == clearInput.getText() || clearInput.getText().length() == 0) {
            return;
        }

        clearInput.setText("");
        // This only ever enables the button; an empty check field leaves its state unchanged.
        if (checkInput.getText().length() != 0) {
            activity.titleBar.setRightEnabled(true);
        }
        InputMethodManager inputMgr = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.showSoftInput(clearInput, 0);
    }

}
