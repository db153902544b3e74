/*
 * Calls getDialogContext on NoteDetailsActivity for each click on the bound view, with no other
 * checks.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class EditClickListener implements View.OnClickListener {
    final NoteDetailsActivity activity;

    EditClickListener(NoteDetailsActivity noteDetailsActivity) {
        this.activity = noteDetailsActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.getDialogContext();
    }
}
