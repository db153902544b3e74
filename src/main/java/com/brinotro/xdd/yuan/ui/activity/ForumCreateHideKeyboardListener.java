package com.brinotro.xdd.yuan.ui.activity;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard from the name field, then clears that field's focus.
 */
final class ForumCreateHideKeyboardListener implements View.OnClickListener {
    
    final ForumCreateActivity activity;
    
    ForumCreateHideKeyboardListener(ForumCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        InputMethodManager imeManager = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the input method is active, but the member picker opens
        // either way.
        if (imeManager.isActive()) {
            imeManager.hideSoftInputFromWindow(activity.nameEdit.getWindowToken(), 0);
        }
        ForumCreateActivity.addMembers(activity);
    }
}
