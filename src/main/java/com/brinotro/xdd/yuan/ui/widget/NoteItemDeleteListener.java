package com.brinotro.xdd.yuan.ui.widget;

import android.content.DialogInterface;

/**
 * Dialog button handler that cancels the note view's meeting, whatever button was pressed.
 */
final class NoteItemDeleteListener implements DialogInterface.OnClickListener {
    final NoteItemView view;

    NoteItemDeleteListener(NoteItemView noteItemView) {
        this.view = noteItemView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.view.cancelMeeting();
    }
}
