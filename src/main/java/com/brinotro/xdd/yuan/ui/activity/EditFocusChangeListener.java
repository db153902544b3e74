/*
 * Calls getDialogContext on NoteDetailsActivity when the view gains focus while no reply is
 * pending.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class EditFocusChangeListener implements View.OnFocusChangeListener {
    final NoteDetailsActivity activity;

    EditFocusChangeListener(NoteDetailsActivity noteDetailsActivity) {
        this.activity = noteDetailsActivity;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        // Checks view.isFocused() rather than the passed flag; losing focus does nothing.
        if (!this.activity.replyPending && view.isFocused()) {
            this.activity.getDialogContext();
        }
    }
}
