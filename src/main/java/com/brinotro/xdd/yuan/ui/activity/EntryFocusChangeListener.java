/*
 * Notifies the activity's panel toggle with true once the entry field has focus.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

/**
 * Focus change listener for entry edit text.
 */
final class EntryFocusChangeListener implements View.OnFocusChangeListener {
    final ChatEntryActivity activity;

    EntryFocusChangeListener(ChatEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        // The view's current focus is checked instead of hasFocus, so a focus loss does nothing.
        if (v.isFocused()) {
            activity.onPanelToggled(true);
        }
    }
}
