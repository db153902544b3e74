package com.brinotro.xdd.yuan.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches the forum name field on the create screen. After every edit it recomputes whether the
 * title bar's right button is enabled.
 */
final class ForumCreateTextWatcher implements TextWatcher {

    final ForumCreateActivity activity;
    
    ForumCreateTextWatcher(ForumCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // The enabled state comes from activity.getDialogContext(), evaluated again after each
        // change, including a change to empty text.
        activity.titleBar.setRightEnabled(activity.getDialogContext());
    }
}
