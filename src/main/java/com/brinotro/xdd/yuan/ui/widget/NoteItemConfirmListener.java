package com.brinotro.xdd.yuan.ui.widget;

import android.content.DialogInterface;

/**
 * Dialog button handler that cancels the note view's survey, whatever button was pressed.
 */
final class NoteItemConfirmListener implements DialogInterface.OnClickListener {
    final NoteItemView view;

    NoteItemConfirmListener(NoteItemView noteItemView) {
        this.view = noteItemView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.view.cancelSurvey();
    }
}
